/*
 * Delivers messages on the given Looper's thread to a Handler.Callback held through a
 * WeakReference. The caller must keep its own strong reference to the callback, or messages are
 * silently dropped once it is collected.
 */
package com.dortatec.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes its messages to a callback it holds only weakly, so a pending message
 * does not keep the callback's owner alive. Messages arriving after the callback is gone are
 * dropped.
 */
public class WeakRefHandler extends Handler {

    private final WeakReference<Handler.Callback> callback;

    public WeakRefHandler(Handler.Callback callback, Looper looper) {
        super(looper);
        this.callback = new WeakReference<Handler.Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read into a local once so the referent cannot be cleared between the null check and the
        // call.
        Handler.Callback cb = callback.get();
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }
}
