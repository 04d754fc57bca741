/*
 * Lets the user replace their avatar and upload it. The "•••" button opens a bottom dialog with
 * three choices: take a photo, pick one from the gallery, or save the image now shown to
 * AVATAR_PATH. A camera shot or gallery pick ends up at AVATAR_TEMP_PATH, and CutPictureAty is
 * then started with request code 100. When that screen returns result 100, requestChangeAvatar
 * uploads the file found at AVATAR_PATH with the token and gender. On status 1 the cached profile
 * is refreshed, result 100 is set and the screen closes.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.bean.User;
import com.dortatec.bean.UserAvartBean;
import com.dortatec.callback.LoadingCallback;
import com.dortatec.http.UpLoad;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.WKProgress;
import com.dortatec.view.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ChangeAvatarActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * AVATAR_PATH is both the file the save option writes and the file uploaded after cropping,
	 * while AVATAR_TEMP_PATH holds the uncropped camera or gallery image.
	 */
	public static final String AVATAR_PATH = App.getPictureDirectory()+File.separator+"avatar.png";
	public static final String AVATAR_TEMP_PATH = App.getPictureDirectory()+File.separator+"avatar_temp.png";
	public static final int IMAGE_SELECT_PHOTO = 4;
	public static final int IMAGE_CAPTURE = 5;
	public static final int IMAGE_CAPTURE_CROP = 8;
	/**
	 * Same value, -1, as the platform's Activity.RESULT_OK, so comparisons in onActivityResult
	 * match what the camera and gallery return.
	 */
	public static final int RESULT_OK = -1;
	private DialogHelper dh;
	private RoundedImageView iv_avatar;
	private String avatar;
	private Bitmap bmpAvar;
	/**
	 * Built once, when the instance is created; the camera writes its full-size output to this
	 * file because it is passed as EXTRA_OUTPUT.
	 */
	private Uri imageUri = Uri.fromFile(new File(AVATAR_TEMP_PATH));
	private int sex;
	private String nickname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_avatar);
		StatusBarCompat.compat(this);
		setTitle("个人头像");
		setLeft(R.drawable.ic_back_tran);
		setRight("•••");
		// Gender code from the caller, 0 when absent; it is sent as "gender" in the upload.
		sex = getIntent().getIntExtra("sex", 0);
		nickname = getIntent().getStringExtra("nickname");
		initView();
	}

	private void initView() {
		// When nobody is logged in, avatar stays null and the default drawable is shown below.
		if (User.isLogin()) {
			avatar = User.getUserInfo().getProfile().getAvatar();
		}
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		if (!TextUtils.isEmpty(avatar)){
			PictureUtils.setImgByUrl(avatar, iv_avatar, -1);
		} else {
			iv_avatar.setImageResource(R.drawable.ic_normal_avatar);
		}
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// A new dialog is built on every tap; this activity handles the camera, local and save
		// items, and tv_cancel just closes it.
		dh = new DialogHelper(this);
		dh.setCancel(true);
		dh.setGravity(Gravity.BOTTOM);
		dh.setAnimation(R.style.shareAnimationStyle);
		dh.setView(R.layout.dialog_upload_avatar);
		dh.setOnClickClose(R.id.tv_cancel);
		dh.setViewValue(this, R.id.tv_camera, this);
		dh.setViewValue(this, R.id.tv_local, this);
		dh.setViewValue(this, R.id.tv_save, this);
		dh.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_camera:
			// Capture starts only when external storage is present; otherwise a toast is shown,
			// and the dialog is dismissed in both branches.
			if (T.externalStorageExist()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, IMAGE_CAPTURE);
            }else{
                T.toast("不存在sd卡");
            }
			dh.dismiss();
			break;
		case R.id.tv_local:
			Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, IMAGE_SELECT_PHOTO);
			dh.dismiss();
			break;
		case R.id.tv_save:
			// Writes whatever bitmap the image view currently shows, the loaded avatar or the
			// default one.
			Bitmap bm = ((BitmapDrawable)iv_avatar.getDrawable()).getBitmap();
			PictureUtils.saveBitmap(bm, AVATAR_PATH);
			T.toast("保存图片成功");
			dh.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The captured photo is already at the temp file through EXTRA_OUTPUT, so cropping can
		// start at once.
		if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK) {
			goToClipPic();
		}
		if (requestCode == IMAGE_SELECT_PHOTO && resultCode == RESULT_OK) {
			final String path;
			if (data.getData().getPath().startsWith("/external")) {
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(data.getData(), proj, null, null,
						null);
				cursor.moveToFirst();
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				path = cursor.getString(column_index);
			} else {
				path = data.getData().getPath();
			}
			try {
				// The picked image is decoded and re-saved to the temp path, so the cropper gets
				// the same input as in the camera flow; on any exception the error is logged and
				// cropping is skipped.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(path)));
				PictureUtils.saveBitmap(bitmap, AVATAR_TEMP_PATH);
				goToClipPic();
			} catch (Exception e) {
				L.e(e.toString());
			}
		}
		// 100 is both the request code used for the cropper and the result code it must return
		// before uploading.
		if (requestCode == 100 && resultCode == 100) {
			requestChangeAvatar();
		}
	}

	private void goToClipPic() {
		Intent intent = new Intent();
		intent.setClass(this, CutPictureAty.class);
		// Crop side length of 300, passed to the cropper.
		intent.putExtra("side_length", 300);
		startActivityForResult(intent, 100);
	}
	private void requestChangeAvatar(){
		Map<String,String> map = New.map();
		map.put("access_token", T.getToken(this, ""));
		map.put("gender", sex+"");
		File upLoadFile = null;
		// If no file exists at AVATAR_PATH, upLoadFile stays null and is passed on as null.
		if (AVATAR_PATH != null) {
			if (new File(AVATAR_PATH).exists()) {
				upLoadFile = new File(AVATAR_PATH);
			}
		}
		// onProgress shows the spinner on the UI thread; onDismissProgress is empty, so the
		// spinner is hidden only in the response callbacks below.
		new UpLoad().setLoading(new LoadingCallback() {
			@Override
			public void onProgress() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WKProgress.getInstance().show(ChangeAvatarActivity.this);
					}
				});
			}
			@Override
			public void onDismissProgress() {
				
			}
		}).upLoadUserIcon(map, upLoadFile, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("request = "+call.request().url().toString());
				System.out.println("e.getLocalizedMessage() = "+e.getLocalizedMessage());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WKProgress.getInstance().dismiss();
						T.toast("提交失败!");
					}
				});
				
			}
			
			@Override
			public void onResponse(Call call, Response resp) throws IOException {
				// The body is read once as a string and parsed into UserAvartBean.
				String response = resp.body().string();
				UserAvartBean bean = New.parse(response, UserAvartBean.class);
				// Only status 1 updates the cached profile and closes the screen; either way the
				// progress is hidden.
				if (bean.status == 1) {
					// Copies avatar, nickname, age and gender from the response into the cached
					// profile, so the screens that read User see the new values.
					User.getUserInfo().getProfile().setAvatar(bean.getData().getAvatar());
					User.getUserInfo().getProfile().setNickname(bean.getData().getNickname());
					User.getUserInfo().getProfile().setAge(bean.getData().getAge());
					User.getUserInfo().getProfile().setGender(bean.getData().getGender());
					PictureUtils.setImgByUrl(bean.getData().getAvatar(), iv_avatar, -1);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WKProgress.getInstance().dismiss();
							T.toast("修改头像成功!");
							// Result 100 tells the calling screen that the avatar changed.
							setResult(100);
							finish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WKProgress.getInstance().dismiss();
							T.toast("提交失败!");
						}
					});
				}
			}
		});
	}
}
