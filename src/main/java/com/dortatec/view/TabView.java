/*
 * A horizontal RadioGroup that acts as a tab strip for a ViewPager. setViewPager stores the pager,
 * hooks its page listener and builds one weighted RadioButton per adapter page, recording each
 * button id in mIds by page index. Checking a button moves the pager to that index, and selecting
 * a page checks the matching button. Scroll callbacks store the position and offset that onDraw
 * uses to slide an indicator bar between tabs over a full-width underline. setViewPager must run
 * before any tab is checked or notifyDataSetChanged is called, since both read the pager.
 */
package com.dortatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortatec.R;
import com.dortatec.utils.New;

import java.util.List;

public class TabView extends RadioGroup {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener listener;

	/**
	 * @see android.widget.RadioGroup#RadioGroup(android.content.Context)
	 */
	public TabView(Context context) {
		super(context);
	}

	/**
	 * @see android.widget.RadioGroup#RadioGroup(android.content.Context,
	 *      android.util.AttributeSet)
	 */
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default, and without this the indicator and underline would
		// never be painted.
		setWillNotDraw(false);

		setOrientation(HORIZONTAL);

		// A zero top or bottom padding becomes 10 pixels, while nonzero padding from the layout is
		// kept.
		if (getPaddingTop() == 0) {
			setPadding(getPaddingLeft(), 10, getPaddingRight(), getPaddingBottom());
		}
		if (getPaddingBottom() == 0) {
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 10);
		}

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		// Field initializers run before this constructor body, so the listener passed here is
		// already assigned.
		setOnCheckedChangeListener(onCheckedChangeListener);

		// In the layout editor both heights stay 0, and onDraw skips drawing there as well.
		if (!this.isInEditMode()) {
			indicatorHeight = 8;
			underlineHeight = 2;
		}
	}

	private int indicatorHeight = 0;
	private int underlineHeight = 0;
	private int RadioButtonColor = R.drawable.zwk_slt_check_text_color;
	private int TabsColor = R.color.theme_color;

	public void setRadioButtonColor(int color) {
		RadioButtonColor = color;
	}

	public void setTabsColor(int color) {
		TabsColor = color;
	}

	/**
	 * Button ids in page order: index i holds the id of child i, which is the tab for page i.
	 */
	private List<Integer> mIds = New.list();

	/**
	 * Pixels trimmed from each end of the indicator bar.
	 */
	public float shortTab = 0;

	public void setTabsShorter(float f) {
		shortTab = f;
	}

	public void setViewPager(ViewPager viewPager) {
		if ((viewPager == null) || (viewPager.getAdapter() == null)) {
			throw new RuntimeException("viewpager或者adapter不能为null");
		}

		this.mViewPager = viewPager;
		this.mViewPager.setOnPageChangeListener(this.innerListener);

		this.notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		this.listener = l;
	}

	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked button id back to its page index through mIds.
			int position = mIds.indexOf(checkedId);
			mViewPager.setCurrentItem(position);
		}
	};

	private View buildTab(CharSequence title) {
		RadioButton rb = new RadioButton(getContext());
		// An empty StateListDrawable hides the radio circle, so only the text shows.
		rb.setButtonDrawable(new StateListDrawable());
		rb.setPadding(0, 0, 0, 0);

		rb.setGravity(Gravity.CENTER);
		rb.setText(title);
		rb.setTextSize(16);
		rb.setTextColor(getResources().getColorStateList(RadioButtonColor));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 on every button splits the row width evenly across the tabs.
		params.weight = 1;
		rb.setLayoutParams(params);

		return rb;
	}

	private ViewPager.OnPageChangeListener innerListener = new ViewPager.OnPageChangeListener() {

		// Set while a selection is handled, so a nested onPageSelected call made during check or
		// the outer listener does nothing.
		private boolean mBroadcasting = false;

		@Override
		public void onPageSelected(int position) {
			if (!this.mBroadcasting) {
				this.mBroadcasting = true;

				int id = mIds.get(position);
				check(id);

				if (listener != null) {
					listener.onPageSelected(position);
				}

				this.mBroadcasting = false;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Stored for onDraw, and invalidate schedules the redraw that moves the indicator.
			currentPositionOffset = positionOffset;
			currentPosition = position;
			invalidate();

			if (listener != null) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	};

	private int currentPosition;
	private float currentPositionOffset;

	private int tabCount;
	private Paint rectPaint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if ((!this.isInEditMode()) && (this.tabCount != 0)) {
			rectPaint.setColor(getResources().getColor(TabsColor));

			// default: line below current tab
			View currentTab = getChildAt(currentPosition);
			float lineLeft = currentTab.getLeft();
			float lineRight = currentTab.getRight();

			// if there is an offset, start interpolating left and right coordinates between
			// current and next tab
			if ((currentPositionOffset > 0f) && (currentPosition < (tabCount - 1))) {
				View nextTab = getChildAt(currentPosition + 1);
				final float nextTabLeft = nextTab.getLeft();
				final float nextTabRight = nextTab.getRight();

				lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
				lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
			}

			// The bar fills the bottom indicatorHeight pixels, inset by shortTab on both sides.
			canvas.drawRect(lineLeft + shortTab, getHeight() - indicatorHeight, lineRight - shortTab, getHeight(), rectPaint);

			rectPaint.setColor(getResources().getColor(R.color.stroke));
			// Drawn after the bar, so the underline covers the bar's lowest underlineHeight
			// pixels.
			canvas.drawRect(0, getHeight() - underlineHeight, getWidth(), getHeight(), rectPaint);
		}
	}

	public void notifyDataSetChanged() {
		// Old buttons and ids are dropped so the new ones start again at index 0.
		this.removeAllViews();
		this.mIds.clear();
		this.tabCount = mViewPager.getAdapter().getCount();
		this.currentPosition = this.mViewPager.getCurrentItem();

		for (int i = 0; i < this.tabCount; i++) {

			View tabView = buildTab(this.mViewPager.getAdapter().getPageTitle(i));
			// The button's hashCode becomes its view id, and the same value goes into mIds, so
			// check and indexOf agree.
			tabView.setId(tabView.hashCode());

			this.mIds.add(i, tabView.getId());
			((RadioButton) tabView).setTextSize(16);
			this.addView(tabView, i);
		}

		// an empty adapter has no tab to check
		if (this.tabCount > 0) {
			// currentPosition came from the pager, so the checked tab matches the shown page, and
			// the resulting onCheckedChanged sets the pager to that same page.
			this.check(this.mIds.get(this.currentPosition));
		}
	}
}
