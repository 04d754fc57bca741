/*
 * Shows a full-screen, swipeable gallery built from the image addresses in the intent's "list"
 * extra, starting at the "pos" index, with a "current/total" counter. ImageAdapter creates one
 * zoomable photo view per page and loads each bitmap asynchronously; tapping a photo closes the
 * activity. A page transformer fades and shrinks the page that is leaving to the right, and
 * ImageListener updates the counter on each selection. A popup built in onCreate offers a save
 * action that downloads images[clickPos] into the camera folder and reports the saved path or a
 * failure.
 */
package com.dortatec.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dortatec.R;
import com.dortatec.photoview.MyPhotoView;
import com.dortatec.photoview.MyViewPager;
import com.dortatec.utils.L;
import com.dortatec.utils.PathUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.img.ImageOptHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureDetailActivity extends BaseActivity {
	private int pos = 0;
	private String[] images ;
	private MyViewPager mvp;
	private TextView page_text;
	private PictureDetailActivity instance;
	private PopupWindow pop;
	/**
	 * Index into images that the popup's save action downloads.
	 */
	private int clickPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scaleviewpager);
		instance = PictureDetailActivity.this;
		initPopuWindow();
		initView();
	}
	
	private void initView(){
		pos = getIntent().getIntExtra("pos", 0);
		boolean isLandScape = getIntent().getBooleanExtra("isLandScape", false);
		if (isLandScape) {
			L.i("横屏");
			// 强制横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// The counter and the adapter both read this array's length, so the "list" extra has to be
		// present.
		images = getIntent().getStringArrayExtra("list");

		System.out.println("----------");
		System.out.println(pos + 1);
		System.out.println("共" + images.length + "张图");
		page_text = (TextView) findViewById(R.id.page_text);
		// Counter is one-based: pos 0 in a 5-image list shows "1/5".
		page_text.setText((pos + 1) + "/" + images.length);
		// 设置viewpager
		mvp = (MyViewPager) findViewById(R.id.mvp);
		adapter = new ImageAdapter(images);
		mvp.setAdapter(adapter);
		mvp.setCurrentItem(pos);

		mvp.setPageTransformer(true, new ViewPager.PageTransformer() {
			private static final float MIN_SCALE = 0.75f;

			@Override
			public void transformPage(View view, float position) {
				int pageWidth = view.getWidth();
				// Position is the page's offset in page widths relative to the current page; 0
				// means centered.
				if (position < -1f) {
					// [-Infinity,-1)
					// This page is way off-screen to the left.
					view.setAlpha(0f);
				} else if (position <= 0f) {
					// [-1,0]
					// Use the default slide transition when moving to the left
					// page
					view.setAlpha(1f);
					view.setTranslationX(0f);
					view.setScaleX(1f);
					view.setScaleY(1f);
				} else if (position <= 1f) {
					// (0,1]
					// Fade the page out.
					view.setAlpha(1f - position);
					// Counteract the default slide transition
					view.setTranslationX((pageWidth) * -position);
					// Scale the page down (between MIN_SCALE and 1)
					float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
					view.setScaleX(scaleFactor);
					view.setScaleY(scaleFactor);
				} else {
					// (1,+Infinity]
					// This page is way off-screen to the right.
					view.setAlpha(0f);
				}
			}
		});
		mvp.setOnPageChangeListener(new ImageListener());
	}
	
	private void initPopuWindow(){
		View layout = LayoutInflater.from(this).inflate(R.layout.layout_popuwindow_bigimg, null);
		pop = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the download starts; the result is reported later
				// through a toast.
				pop.dismiss();
				System.out.println("保存游戏图片到相册");
				// Downloads into PathUtil.camarePath, using a file name built from the current
				// time with the given pattern plus ".jpg" (no colons, which shared storage refuses).
				OkHttpUtils.get().url(images[clickPos]).build().execute(new FileCallBack(PathUtil.camarePath, T.millisecondToTime(System.currentTimeMillis(), "yyyy-MM-dd HH-mm-ss")+".jpg") {
					@Override
					public void onResponse(File response, int id) {
						System.out.println(response.getAbsolutePath());
						T.toast_long("成功保存到："+response.getAbsolutePath());
					}
					@Override
					public void onError(Call call, Exception e, int id) {
						T.toast("保存失败");
						System.out.println("错误码:"+id);
					}
				});
			}
		});
	}

	/**
	 * Created in initView; ImageListener only builds a new one if this is still null.
	 */
	private ImageAdapter adapter = null;

	public class ImageAdapter extends PagerAdapter {
		private String[] paths;

		public ImageAdapter(String[] list) {
			paths = list;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Only the first page built sets the counter; after that, onPageSelected keeps the
			// counter current.
			if (!isInstantiateItem) {
				isInstantiateItem = true;
				page_text.setText((position + 1) + "/" + images.length);
			}
			
			MyPhotoView phtotView = null;
			// A null address adds no view, and null is returned as that page's key.
			if (paths[position] == null) {

			} else {
				phtotView = new MyPhotoView(container.getContext());
				// A final alias lets the async loading callback set the bitmap on this view once
				// it has loaded.
				final MyPhotoView photo = phtotView;
				
				// 设置图片
				ImageLoader.getInstance().loadImage(paths[position], ImageOptHelper.getImgOptions2(), new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						photo.setImageBitmap(loadedImage);
					}
				});
				// 设置监听器
				phtotView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						finish();
					}
				});
				// The page view is its own key, which is why isViewFromObject compares by
				// identity.
				container.addView(phtotView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			return phtotView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return paths.length;
		}
	}

	/**
	 * Set once by the first instantiateItem call so the counter is written only at that point.
	 */
	public boolean isInstantiateItem = false;

	public class ImageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			page_text.setText((position + 1) + "/" + images.length);
			if (adapter == null) {
				adapter = new ImageAdapter(images);
				mvp.setAdapter(adapter);
			} else {
				// getItemPosition keeps the default unchanged result, so this refresh keeps the
				// existing page views rather than rebuilding them.
				adapter.notifyDataSetChanged();
			}
		}

	}

}
