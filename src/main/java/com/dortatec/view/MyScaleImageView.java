/*
 * Displays an image that opens in a full-screen dialog on click and offers to save itself as a PNG
 * on long click. The dialog loads the url given through setUrl or the public field, while the
 * saved file is taken from the bitmap currently shown. Only the constructor that takes an
 * AttributeSet installs the listeners and the activity reference, so an instance built with the
 * single-argument constructor reacts to neither.
 */
package com.dortatec.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.T;
import com.dortatec.utils.ViewHelper;

import java.io.File;

public class MyScaleImageView extends ImageView implements View.OnLongClickListener {
    public String url;
    private Activity ctx;
    /**
     * Shared by all instances; each long press overwrites it with a new path.
     */
    public static String AVATAR_PATH;

    public MyScaleImageView(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MyScaleImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scale(context);
            }
        });
        setOnLongClickListener(this);
        // The context must be an Activity, because the long-press dialog is created with it; any
        // other context makes this cast throw.
        ctx = (Activity) context;
    }

    public void scale(Context ctx) {
        final Dialog d = new Dialog(ctx, R.style.Dialog_Fullscreen);
        d.setContentView(R.layout.dialog_image_big);
        d.setCancelable(true);
        ImageView iv = (ImageView) d.findViewById(R.id.iv);
        // With no url, nothing is loaded and the dialog is never shown.
        if (TextUtils.isEmpty(url)) {
            System.out.println("图片url不存在");
        } else {
            ViewHelper.setViewValue(getContext(), iv, url);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
        }
    }

    @Override
    public boolean onLongClick(View v) {

        final DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(ctx, "系统提示", "确定", "取消");
        // The path is fixed when the dialog opens, named with the current time in milliseconds.
        AVATAR_PATH = App.getPictureDirectory() + File.separator + System.currentTimeMillis() + ".png";
        d.setMessage("是否保存图片到手机？");
        d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (position == 0) {
                    // This works only while the drawable is a BitmapDrawable; any other drawable
                    // type makes the cast throw.
                    Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
                    PictureUtils.saveBitmap(bm, AVATAR_PATH);
                    T.toast("保存图片成功");
                }
                d.dismiss();
            }
        });
        d.show();
        // Returning true consumes the long press, so the click listener does not also open the
        // dialog.
        return true;
    }
}
