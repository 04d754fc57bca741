/*
 * Banner carousel built from a ViewPager, whose CycleAdapter makes one ImageView per URL, and a
 * title bar that onPageSelected keeps in step with the page. mCycle, posted on a main-looper
 * Handler, advances one page and reposts itself. startImageCycle and stopImageCycle manage it
 * around attach, detach and touches. setImageResources swaps in copied lists, rebuilds every page
 * and restarts the cycle.
 */
package com.dortatec.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: one page per image URL with its title along the bottom. It turns to the next
 * page every few seconds while it is attached and not touched, and reports a tap with the page's
 * index in the lists it was given.
 */
public class ImageCycleView extends FrameLayout {

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }

    /**
     * Delay between page turns, in milliseconds.
     */
    private static final long CYCLE_DELAY = 3000;

    private final ViewPager mPager;
    private final TextView mTitle;
    /**
     * Bound to the main looper, so mCycle always touches the pager on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<String> mImageUrls = new ArrayList<String>();
    private List<String> mTitles = new ArrayList<String>();
    private ImageCycleViewListener mListener;

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            // The page wraps with modulo: with 3 images, page 2 is followed by page 0.
            int count = mImageUrls.size();
            // With zero or one image the runnable does not repost, so cycling stays off until
            // startImageCycle runs again.
            if (count > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
                mHandler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(new CycleAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(0xffffffff);
        mTitle.setBackgroundColor(0x66000000);
        mTitle.setSingleLine(true);
        // A 6dp padding converted to pixels: density 2 gives 12 px.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        mTitle.setPadding(pad, pad, pad, pad);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * Shows the images from the first one on. The lists are copied, so the caller may clear and
     * refill its own lists for the next call.
     */
    public void setImageResources(List<String> imageUrls, List<String> titles,
            ImageCycleViewListener listener) {
        // imageUrls must be non-null because the ArrayList copy constructor throws on null; titles
        // may be null.
        mImageUrls = new ArrayList<String>(imageUrls);
        mTitles = titles == null ? new ArrayList<String>() : new ArrayList<String>(titles);
        mListener = listener;
        // Together with POSITION_NONE in the adapter, this makes the pager drop and rebuild every
        // page.
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        // Called directly because setCurrentItem does not fire onPageSelected when the pager is
        // already on page 0.
        showTitle(0);
        startImageCycle();
    }

    private void showTitle(int position) {
        // Missing or null titles hide the bar: with 3 URLs and 2 titles, page 2 shows no bar.
        boolean has = position < mTitles.size() && mTitles.get(position) != null;
        mTitle.setText(has ? mTitles.get(position) : "");
        mTitle.setVisibility(has ? VISIBLE : GONE);
    }

    private void startImageCycle() {
        // Removing first leaves at most one pending mCycle, so repeated starts (attach plus
        // setImageResources) do not speed up the cycle.
        stopImageCycle();
        mHandler.postDelayed(mCycle, CYCLE_DELAY);
    }

    private void stopImageCycle() {
        mHandler.removeCallbacks(mCycle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees every event before the pager does, so the cycle pauses for the
        // whole touch even when the pager consumes it.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopImageCycle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Release restarts the full three-second wait.
            startImageCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startImageCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching so that no runnable keeps firing or holding the view
        // afterwards.
        stopImageCycle();
        super.onDetachedFromWindow();
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the current list at every call, which is why setImageResources must notify
            // after replacing it.
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /** Pages are rebuilt whenever new images are set. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(mImageUrls.get(position), iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(position, v);
                    }
                }
            });
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are plain ImageViews, which is also why isViewFromObject can compare by
            // identity.
            container.removeView((View) object);
        }
    }
}
