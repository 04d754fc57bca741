/*
 * Shares a link through the Umeng share panel. setShareParams stores the url, title, text and
 * thumbnail in fields, and Share reads those fields later, on the UI thread, to build a
 * ShareAction. Because the fields are read only when that runnable runs, a setShareParams call
 * made before it runs changes what is shared. The shared listener answers success, failure and
 * cancel with one fixed message each. onActivityResult hands activity results to UMShareAPI.
 */
package com.dortatec.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Sharing a link through the share panel: set the parameters, then Share.
 */
public class UmengUtil {

    /**
     * Written only by setShareParams and read by Share, so each share uses the values set last.
     */
    private String url, title, content;
    private Bitmap img;

    /**
     * One listener is reused for every share; onStart deliberately does nothing.
     */
    private final UMShareListener listener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            T.toast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            T.toast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            T.toast("分享取消");
        }
    };

    /** url with its title, text and thumbnail (img may be null). */
    public UmengUtil setShareParams(Activity act, String url, String title, String content, Bitmap img) {
        this.url = url;
        this.title = title;
        this.content = content;
        this.img = img;
        return this;
    }

    /** url with its text and thumbnail, without a title. */
    public UmengUtil setShareParams(Activity act, String url, String content, Bitmap img) {
        return setShareParams(act, url, null, content, img);
    }

    /** Opens the share panel with the parameters set last. Any thread may call it. */
    public void Share(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareAction action = new ShareAction(act)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .withText(TextUtils.isEmpty(content) ? title : content)
                        .setCallback(listener);
                // With no url no web card is attached, so only the text is shared.
                if (!TextUtils.isEmpty(url)) {
                    UMWeb web = new UMWeb(url);
                    web.setTitle(title);
                    web.setDescription(content);
                    if (img != null) {
                        // Without a bitmap the card has no thumbnail.
                        web.setThumb(new UMImage(act, img));
                    }
                    action.withMedia(web);
                }
                action.open();
            }
        });
    }

    /**
     * The host Activity calls this from its own onActivityResult so the share API receives results
     * from the apps it opened.
     */
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(act).onActivityResult(requestCode, resultCode, data);
    }
}
