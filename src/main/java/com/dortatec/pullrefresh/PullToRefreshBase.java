/*
 * Stacks a header label, the subclass's scrollable view and a footer label in a vertical
 * LinearLayout and drives pull-to-refresh from touch events. onInterceptTouchEvent and
 * onTouchEvent share mDownY and mDragging: once a move passes the touch slop at the top or end of
 * the content, the gesture is taken from the child and the label's height follows the finger.
 * Releasing at or past mTriggerHeight sets mRefreshing or mLoading and calls the listener. These
 * flags block new drags and scroll loads until the owner calls the matching complete method.
 * Scroll loading is fed separately by the view's scroll-change listener.
 */
package com.dortatec.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A column of header label, refreshable view and footer label. Dragging down while the view is at
 * its top pulls the header open, dragging up at its end pulls the footer open; letting go past
 * the trigger height starts a refresh or a load, which stays open until the matching complete
 * method is called. With scroll loading on, scrolling to the end of the content also starts a
 * load.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Both callbacks run on the main thread after the label shows its busy text. The owner must
     * later call onPullDownRefreshComplete or onPullUpRefreshComplete, or the busy state never
     * ends.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The same two callbacks, under the name used by the pages that also call setMode.
     */
    public interface OnRefreshListener2<V extends View> extends OnRefreshListener<V> {
    }

    /**
     * BOTH turns on pull-down refresh and pull-up loading.
     */
    public enum Mode {
        BOTH
    }

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    /** The label opens by half the finger's travel. */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * Serves as both the release threshold and the open height of a label while busy.
     */
    private final int mTriggerHeight;
    private final int mTouchSlop;
    /**
     * Bound to the main looper, so delayed refreshes run on the UI thread whichever thread calls
     * doPullRefreshing.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = true;
    private boolean mScrollLoadEnabled = false;
    /**
     * Busy flags are set by startRefreshing and startLoading and cleared only by the complete
     * methods. While either is set, no drag and no scroll load starts.
     */
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Records which label this gesture moves. It is decided once per gesture by startDragIfReady
     * and reset on each down.
     */
    private int mDragging = NONE;
    /**
     * Y of the last down event; every move measures its offset from here.
     */
    private float mDownY;
    /** At the end or not, and how much content, when last reported outside a refresh or load. */
    private String mLastEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 50dp in pixels, truncated; for example density 2.75 gives 137px.
        mTriggerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = createLabel(context, "下拉刷新");
        mFooter = createLabel(context, "加载更多");
        // Called from the base constructor, before a subclass's own fields are initialised, so
        // createRefreshableView can rely only on its argument.
        mRefreshableView = createRefreshableView(context);
        // Labels start at height 0, hidden until pulled or busy. The middle view has height 0 and
        // weight 1, so it fills whatever space the open labels leave.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Lists report every scroll and layout here, scroll views every scroll. A load starts when
        // the view comes to its end or its content changes there, not on each layout at the end
        // (closing the footer lays it out again).
        mRefreshableView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                // While busy, mLastEnd is left as it was, so the next report is compared with the
                // state seen before the refresh or load.
                if (mLoading || mRefreshing) {
                    return;
                }
                boolean atEnd = hasContent() && !canScroll(1);
                // Example: a list of 20 rows scrolled to its bottom gives "true/20" and starts a
                // load. If the load ends with no new rows, the key stays "true/20" and no second
                // load starts. If 10 new rows arrive and still fit on screen, the key becomes
                // "true/30" and loads again.
                String end = atEnd + "/" + contentSize();
                if (!end.equals(mLastEnd)) {
                    mLastEnd = end;
                    if (mScrollLoadEnabled && atEnd) {
                        startLoading();
                    }
                }
            }
        });
    }

    /**
     * Builds the view that is scrolled and refreshed; called from the constructor.
     */
    protected abstract T createRefreshableView(Context context);

    private static TextView createLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        label.setText(text);
        return label;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public void setMode(Mode mode) {
        // Any mode other than BOTH, which here can only be null, turns both pulls off; scroll
        // loading is left as it was.
        setPullRefreshEnabled(mode == Mode.BOTH);
        setPullLoadEnabled(mode == Mode.BOTH);
    }

    /**
     * Starts a pull-down refresh after the delay, as if the header had been pulled and let go.
     *
     * @param showHeader whether the header opens while it runs
     */
    public void doPullRefreshing(final boolean showHeader, long delayMillis) {
        // Runs after delayMillis; the check at run time skips it if a refresh is already running.
        // A running load or a disabled pull-down does not stop it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing) {
                    startRefreshing(showHeader);
                }
            }
        }, delayMillis);
    }

    /**
     * Also collapses a header that was dragged but released short of the trigger; when idle it
     * only resets the label.
     */
    public void onPullDownRefreshComplete() {
        mRefreshing = false;
        mHeader.setText("下拉刷新");
        setLabelHeight(mHeader, 0);
    }

    public void onPullUpRefreshComplete() {
        mLoading = false;
        mFooter.setText("加载更多");
        setLabelHeight(mFooter, 0);
    }

    public void onRefreshComplete() {
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    private void startRefreshing(boolean showHeader) {
        // The flag is set before the listener runs, so a listener that calls the complete method
        // at once leaves the header closed.
        mRefreshing = true;
        mHeader.setText("正在刷新");
        // With showHeader false the header stays closed, yet the refresh still counts as running
        // and blocks drags.
        setLabelHeight(mHeader, showHeader ? mTriggerHeight : 0);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void startLoading() {
        mLoading = true;
        mFooter.setText("正在加载");
        setLabelHeight(mFooter, mTriggerHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    private static void setLabelHeight(TextView label, int height) {
        // The cast holds because both labels were added with LinearLayout.LayoutParams in the
        // constructor.
        LayoutParams lp = (LayoutParams) label.getLayoutParams();
        // Skipping unchanged heights avoids a new layout on every move event that rounds to the
        // same height.
        if (lp.height != height) {
            lp.height = height;
            label.setLayoutParams(lp);
        }
    }

    private boolean hasContent() {
        // A view that is not a ViewGroup always counts as having content. An empty list or scroll
        // view is never treated as at its end, so it never scroll-loads.
        return !(mRefreshableView instanceof ViewGroup) || ((ViewGroup) mRefreshableView).getChildCount() > 0;
    }

    /** A list's row count, else the height of the scrolled content. */
    private int contentSize() {
        if (mRefreshableView instanceof AbsListView) {
            // getCount is the adapter's full row count, so appended rows change the key even when
            // they are off-screen.
            return ((AbsListView) mRefreshableView).getCount();
        }
        View content = mRefreshableView instanceof ViewGroup ? ((ViewGroup) mRefreshableView).getChildAt(0) : null;
        return content == null ? 0 : content.getHeight();
    }

    /**
     * Whether the refreshable view can still scroll that way (negative: up, positive: down).
     */
    private boolean canScroll(int direction) {
        if (mRefreshableView instanceof AbsListView) {
            return ((AbsListView) mRefreshableView).canScrollList(direction);
        }
        return mRefreshableView.canScrollVertically(direction);
    }

    private void startDragIfReady(float dy) {
        // The direction is fixed once per gesture. Nothing happens after a drag has started, while
        // busy, or before the finger has moved the touch slop from the down point.
        if (mDragging != NONE || mRefreshing || mLoading || Math.abs(dy) < mTouchSlop) {
            return;
        }
        // Example with a 16px slop: a dy of 10 does nothing, and a dy of 20 with the view at its
        // top starts PULL_DOWN. A dy of -20 in the middle of the content leaves NONE, and later
        // moves are checked again.
        if (dy > 0 && mPullRefreshEnabled && !canScroll(-1)) {
            mDragging = PULL_DOWN;
        } else if (dy < 0 && mPullLoadEnabled && !canScroll(1)) {
            mDragging = PULL_UP;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts afresh. A down is never intercepted, so children still
                // receive it.
                mDownY = ev.getY();
                mDragging = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfReady(ev.getY() - mDownY);
                break;
            default:
                break;
        }
        // Returning true once a drag is decided makes the system send the child a cancel and route
        // the rest of the gesture to onTouchEvent.
        return mDragging != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = NONE;
                // A down reaches here only if no child took it. Claiming it keeps later moves
                // coming while either pull is on.
                return mPullRefreshEnabled || mPullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                startDragIfReady(dy);
                if (mDragging == PULL_DOWN) {
                    // Pulling back past the start clamps the label at 0 rather than switching to
                    // the other label. Example: with a 100px trigger, a 250px pull gives 125px and
                    // the release text.
                    int h = (int) (Math.max(dy, 0) / FRICTION);
                    mHeader.setText(h >= mTriggerHeight ? "松开刷新" : "下拉刷新");
                    setLabelHeight(mHeader, h);
                } else if (mDragging == PULL_UP) {
                    int h = (int) (Math.max(-dy, 0) / FRICTION);
                    mFooter.setText(h >= mTriggerHeight ? "松开加载" : "加载更多");
                    setLabelHeight(mFooter, h);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDragging == PULL_DOWN) {
                    // Only a real lift past the trigger starts work; a cancel always closes the
                    // label. The open label height is compared, not the finger position.
                    if (up && mHeader.getLayoutParams().height >= mTriggerHeight) {
                        // Snaps the header from its dragged height to exactly mTriggerHeight while
                        // the refresh runs.
                        startRefreshing(true);
                    } else {
                        onPullDownRefreshComplete();
                    }
                } else if (mDragging == PULL_UP) {
                    if (up && mFooter.getLayoutParams().height >= mTriggerHeight) {
                        startLoading();
                    } else {
                        onPullUpRefreshComplete();
                    }
                }
                mDragging = NONE;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
