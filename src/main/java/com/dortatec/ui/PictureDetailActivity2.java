/*
 * Shows a swipeable full-screen gallery of the image paths passed in the launching intent's "list"
 * array, opening at the "pos" extra and optionally locked to sensor landscape. onCreate builds the
 * save popup first and then the pager. The adapter creates a MyPhotoView for each non-null path
 * and gives it a long-press listener that records its index in clickPos. The popup's save entry
 * downloads images[clickPos] with OkHttpUtils into PathUtil.camarePath. The page listener keeps
 * the "n/total" counter in step with the visible page.
 */
package com.dortatec.ui;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.photoview.MyPhotoView;
import com.dortatec.photoview.MyViewPager;
import com.dortatec.utils.L;
import com.dortatec.utils.PathUtil;
import com.dortatec.utils.T;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class PictureDetailActivity2 extends BaseActivity implements OnClickListener{
	
	private MyViewPager mvp;
	private TextView page_text;
	private PopupWindow pop;
	private ImageView close;
	/**
	 * pos is the starting index from the intent; clickPos is the index of the last long-pressed
	 * page, which the save action downloads.
	 */
	private int pos=0,clickPos=0;
	public boolean isInstantiateItem=false;//是否已实例化过页面
	private String[] images;
	private int curIndex=0;
	private PictureDetailActivity2 instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scaleviewpager);
		instance=this;
		
		// The popup is created before the pager so pop is already set when any page's long-press
		// listener shows it.
		initPopuWindow();
		initView();
	}

	private ImageAdapter adapter=null;
	private void initView(){
		pos=getIntent().getIntExtra("pos", 0);
		if(getIntent().getBooleanExtra("isLandScape", false)){
			L.i("横屏");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// A missing "list" extra leaves images null, and the length reads below would then throw
		// NullPointerException.
		images=getIntent().getStringArrayExtra("list");
		
		System.out.println("----------");
		System.out.println(pos+1);
		System.out.println("共"+images.length+"张图");
		
		page_text=(TextView) findViewById(R.id.page_text);
		// The counter is 1-based: pos 0 with 5 images shows "1/5".
		page_text.setText((pos+1)+"/"+images.length);
		
		close=(ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		mvp=(MyViewPager) findViewById(R.id.mvp);
		adapter=new ImageAdapter(images);
		mvp.setAdapter(adapter);
		// The starting page is selected only after the adapter is attached, so the index refers to
		// a page that exists.
		mvp.setCurrentItem(pos);
		mvp.setOnPageChangeListener(new ImageListener());
	}
	
	private void initPopuWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_popuwindow_bigimg, null);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// The background drawable lets touches outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				System.out.println("保存游戏图片到相册");
				
				// Naming the file with the current time in milliseconds keeps repeated saves from
				// overwriting each other.
				OkHttpUtils.get().url(images[clickPos]).build().execute(new FileCallBack(PathUtil.camarePath, System.currentTimeMillis()+".jpg") {
					@Override
					public void onResponse(File f, int code) {
						System.out.println(f.getAbsolutePath());
						T.toast_long("成功保存到："+f.getAbsolutePath());
					}
					@Override
					public void onError(Call call, Exception e, int code) {
						T.toast("保存失败");
						System.out.println("错误码:"+code);
					}
				});
			}
		});
	}

	public void setImgClick(MyPhotoView photoView) {
	}

	/**
	 * The pos parameter shadows the field; each listener keeps its own page index.
	 */
	public void setImgLongClick(final MyPhotoView photoView, final int pos) {
		photoView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				System.out.println("触发长按=" + pos);
				clickPos = pos;
				pop.showAtLocation(photoView, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
				// Returning false leaves the long press unconsumed, so other handlers on the view
				// can still receive it.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 图片适配器
	 *
	 */
	public class ImageAdapter extends PagerAdapter {

		private String [] paths;

		public ImageAdapter(String [] list) {
			this.paths = list;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {

			// Only the first call sets curIndex and the counter; after that, onPageSelected
			// updates them.
			if (!isInstantiateItem) {
				isInstantiateItem = true;
				curIndex = position;
				page_text.setText((position+1)+"/"+images.length);
			}

			MyPhotoView photoview = null;

			if (paths[position] != null) {
				photoview = new MyPhotoView(container.getContext());
				photoview.loadImage(paths[position]);
				setImgClick(photoview);
				setImgLongClick(photoview, position);
			}

			// A null path makes no view: the page stays empty.
			if (photoview != null) {
				container.addView(photoview, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
			// A null path returns null, so that page has no view for isViewFromObject to match.
			return photoview;
		}

		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		public boolean isViewFromObject(View view, Object obj) {
			// Each page uses its view as its key object, which lets destroyItem cast it straight
			// back to a View.
			return (view == obj);
		}

		public int getCount() {
			return paths.length;
		}

	}

	/**
	 * viewpager页面变化监听器
	 *
	 */
	public class ImageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			curIndex = position;
			page_text.setText((position+1)+"/"+images.length);
			// The adapter is already set in initView, so the else branch normally runs. The
			// inherited getItemPosition keeps the existing pages in place, so they are not
			// rebuilt.
			if (adapter == null) {
				adapter = new ImageAdapter(images);
				mvp.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}
	
}
