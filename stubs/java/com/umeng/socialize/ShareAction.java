/*
 * Stand-in for the Umeng share SDK's ShareAction (no registry serves the SDK, and the share
 * platforms are outside servers). Build it like
 *   new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ)
 *       .withText(text).withMedia(new UMWeb(url)).setCallback(listener).open();
 * open() shows a plain list of the platforms; the one picked gets the share. Nothing leaves the
 * device: the share is written to logcat under the tag "ShareAction" and the listener hears
 * onStart, then onResult (onError when no keys were set for that platform in PlatformConfig), on
 * the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private String text;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        if (list != null && list.length > 0) {
            this.displayList = list;
        }
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the platforms of the display list; a pick shares there, backing out cancels. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(displayList[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel(null);
                        }
                    }
                })
                .show();
    }

    private void share(final SHARE_MEDIA target) {
        Log.i("ShareAction", "share to " + target + ": text=" + text + ", media=" + media);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                if (PlatformConfig.isConfigured(target)) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, new IllegalStateException("no keys set for " + target));
                }
            }
        });
    }
}
