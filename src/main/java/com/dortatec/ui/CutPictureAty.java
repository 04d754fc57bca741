/*
 * Decodes a picture, cuts its largest centred square, optionally scales it and shows it, then
 * writes it out when the right button is pressed. Whether the intent has a path extra picks both
 * the source in onCreate and the output and result in onRightClick. square is the one bitmap the
 * two share.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import java.io.File;

/**
 * Crops a picture to its centre square. Two callers: ChangeAvatarActivity passes side_length and
 * leaves the picture at AVATAR_TEMP_PATH; it gets AVATAR_PATH and result 100. UploadPicture passes
 * the picture's path; it gets RESULT_OK with the cropped file's path.
 */
public class CutPictureAty extends BaseActivity {

    private Bitmap square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cut_picture);
        StatusBarCompat.compat(this);
        setTitle("裁剪图片");
        setLeft(R.drawable.back);
        setRight("确定");
        String path = getIntent().getStringExtra("path");
        Bitmap source = BitmapFactory.decodeFile(path != null ? path : ChangeAvatarActivity.AVATAR_TEMP_PATH);
        // A missing or unreadable file ends the screen before square is set.
        if (source == null) {
            T.toast("图片读取失败");
            finish();
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // Example: 800×600 gives side 600 and a cut starting at x 100, y 0; a square source is
        // kept whole.
        square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        int length = getIntent().getIntExtra("side_length", 0);
        // An absent or 0 side_length keeps the native size; a positive value scales to
        // length×length with filtering.
        if (length > 0) {
            square = Bitmap.createScaledBitmap(square, length, length, true);
        }
        ((ImageView) findViewById(R.id.iv_cut)).setImageBitmap(square);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        if (getIntent().hasExtra("path")) {
            // Each crop gets a new file under PICTURE_PATH, named by the current time in
            // milliseconds.
            String out = App.PICTURE_PATH + File.separator + "cut_" + System.currentTimeMillis() + ".png";
            PictureUtils.saveBitmap(square, out);
            setResult(RESULT_OK, new Intent().putExtra("path", out));
        } else {
            PictureUtils.saveBitmap(square, ChangeAvatarActivity.AVATAR_PATH);
            setResult(100);
        }
        finish();
    }
}
