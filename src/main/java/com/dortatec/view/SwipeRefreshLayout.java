/*
 * Tracks a pull with three flags. dragging is set once a downward move past the touch slop starts
 * while the target is at its top and no refresh runs. loose is set while the offset is at or past
 * the trigger distance. refreshing is set after a release past that distance.
 * onInterceptTouchEvent decides when to take over from the child, onTouchEvent moves the target
 * and fires the listener on each crossing, and stopRefresh must be called to clear the refresh and
 * reset the target.
 */
package com.dortatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-down refresh for one content view: the last child slides down with the finger while it is
 * at its top, uncovering whatever lies behind it (such as a hint label). The listener hears each
 * pull state: onNormal below the trigger distance, onLoose past it, onRefresh on release past it.
 * The content stays open until stopRefresh.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onNormal();

        void onLoose();

        void onRefresh();
    }

    /** The content moves by half the finger's travel. */
    private static final float FRICTION = 2f;

    /**
     * 60dp in pixels: at density 2 this is 120 px, so with FRICTION the finger must travel 240 px.
     */
    private final int triggerDistance;
    /**
     * The platform's minimum travel before a move counts as a drag.
     */
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private boolean loose;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * true holds the content open at the trigger distance; false only clears the refreshing state.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        View target = getTarget();
        if (refreshing && target != null) {
            target.setTranslationY(triggerDistance);
        }
    }

    /**
     * Ends the refresh and slides the content back to the top.
     */
    public void stopRefresh() {
        refreshing = false;
        dragging = false;
        loose = false;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(0);
        }
    }

    private View getTarget() {
        // The last child is drawn above the others in a FrameLayout, so moving it uncovers the
        // views behind.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean canStartDrag(float dy) {
        View target = getTarget();
        // The target must be unable to scroll up, meaning it is at its top, and no refresh may be
        // running.
        return !refreshing && target != null && dy > touchSlop && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch measures from its own down position.
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev.getY() - downY)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent and the child
        // receives a cancel.
        return dragging;
    }

    private void startDrag() {
        dragging = true;
        loose = false;
        if (listener != null) {
            listener.onNormal();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // Claims the touch when no child did, so that later moves reach this method.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && canStartDrag(dy)) {
                    startDrag();
                }
                if (dragging) {
                    // An upward move clamps at 0; dy 300 gives offset 150, which is past a 120 px
                    // trigger.
                    float offset = Math.max(dy, 0) / FRICTION;
                    getTarget().setTranslationY(offset);
                    // The listener hears only crossings of the trigger, not every move.
                    if (offset >= triggerDistance && !loose) {
                        loose = true;
                        if (listener != null) {
                            listener.onLoose();
                        }
                    } else if (offset < triggerDistance && loose) {
                        loose = false;
                        if (listener != null) {
                            listener.onNormal();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancel never starts a refresh, even past the trigger.
                    if (loose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing(true);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        // Sets the target's translation straight to 0, with no animation.
                        stopRefresh();
                    }
                }
                return true;
            default:
                // Other actions, such as extra pointers, go to the default FrameLayout handling.
                return super.onTouchEvent(ev);
        }
    }
}
