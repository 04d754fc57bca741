/*
 * Runs its check on every global layout of its view tree and measures how much of the root view's
 * height lies below the window's visible frame. When that amount or the open/closed state changes,
 * it stores both and calls the listener.
 */
package com.dortatec.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A layout that tells its listener when the soft keyboard opens or closes, and how high it is in
 * px.
 */
public class KeyboardLayout extends FrameLayout {

    private KeyboardLayoutListener listener;
    private boolean isKeyboardActive = false;
    private int keyboardHeight = 0;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();
                // A 1920 px root with a visible bottom of 1100 gives 820, which is more than 480,
                // so the keyboard counts as open; a gap of 126 counts as closed, with height 0.
                int height = screenHeight - r.bottom;
                // Less than a quarter of the screen is taken to be the navigation bar.
                boolean active = height > screenHeight / 4;
                if (!active) {
                    height = 0;
                }
                // Layout passes come often, so the listener hears only of changes; a change seen
                // before a listener is set is recorded and not replayed later.
                if (active != isKeyboardActive || height != keyboardHeight) {
                    isKeyboardActive = active;
                    keyboardHeight = height;
                    if (listener != null) {
                        listener.onKeyboardStateChanged(active, height);
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}
