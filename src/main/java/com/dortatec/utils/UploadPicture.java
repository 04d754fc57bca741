/*
 * Lets the user pick an image from the gallery or take one with the camera, optionally sends it
 * through CutPictureAty for cropping, compresses it, and hands the decoded Bitmap to a
 * SimpleCallback. start shows a three-button dialog whose buttons launch the picker or the camera.
 * The host Activity must forward its own onActivityResult to this object's onActivityResult, which
 * routes by request code. The fields tempFile, tempUri and photoPath carry state between these
 * steps: the camera and gallery paths both write the same uploadFile.png, and photoPath holds the
 * latest compressed or cropped file.
 */
package com.dortatec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.callback.SimpleCallback;
import com.dortatec.ui.CutPictureAty;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class UploadPicture{
	Dialog dialog;
	/**
	 * Request codes that onActivityResult matches on; the host must pass them back unchanged, and
	 * they must not clash with the host's own request codes.
	 */
	public int CAPTURE_CODE = 11;
	public int IMAGE_CODE = 12;
	public int CUT_CODE = 13;
	// The camera's file is known from the start, so a result that comes back to a new picker (the
	// screen made again meanwhile) still finds it.
	public File tempFile = new File(App.PICTURE_PATH + "/uploadFile.png");
	public Uri tempUri = Uri.fromFile(tempFile);
	public String photoPath = null;
	/**
	 * Set when a crop is started from a camera shot; the CUT_CODE branch then applies the 200x200
	 * compression to the cropped file.
	 */
	boolean isFirstTakePhoto = false;

	/**
	 * Each call builds a fresh dialog; btn1 opens the gallery, btn2 the camera, and btn3 only
	 * closes the dialog.
	 */
	public void start(final Activity act) {
		if (dialog != null) {
			dialog = null;
		}
		dialog = new Dialog(act,R.style.Mydialog);
		dialog.setContentView(R.layout.dialog_uploadphoto);
		dialog.setCancelable(true);
		dialog.show();

		TextView btn1 = (TextView) dialog.findViewById(R.id.btn1);
		TextView btn2 = (TextView) dialog.findViewById(R.id.btn2);
		TextView btn3 = (TextView) dialog.findViewById(R.id.btn3);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				camera_look_photo(act);
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startCamera(act);
			}
		});

		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void startCamera(Activity act) {
		// The camera writes into tempFile on external storage, so nothing is launched when that
		// storage isn't mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// setTempFile deletes any earlier uploadFile.png, so an old picture is never left
			// behind for the result handler to read.
			setTempFile();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
			act.startActivityForResult(intent, CAPTURE_CODE);
			
			L.i("执行拍照："+tempUri.toString());
		} else {
			T.toast("请确认已经插入SD卡");
		}
	}

	public void camera_look_photo(Activity act) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		act.startActivityForResult(intent, IMAGE_CODE);
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled camera, picker or crop never reaches the callback.
	 * isCrop must match between launch and result, since it decides whether a second round through
	 * CUT_CODE follows.
	 */
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data, boolean isCrop,SimpleCallback call) {
		System.out.println("回调------------");
		if (resultCode == Activity.RESULT_OK) {
			System.out.println("上传图片回调的code="+requestCode);
			if (requestCode == CAPTURE_CODE) {
				L.i("拍照的回调："+tempUri.toString());
				if (isCrop) {
					isFirstTakePhoto = true;
					startPhotoZoom(act,tempFile.getAbsolutePath());
				} else {
					System.out.println(tempFile.getAbsolutePath().toString());
					photoPath = App.PICTURE_PATH + "/uploadFile.png";
					Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
					// Scales to a width of 300 keeping the aspect ratio, with a size cap of
					// 500000; a 4000x3000 shot gives 300 x 3000*300/4000 = 225. The callback still
					// receives the uncompressed decoded bitmap, while photoPath points at the
					// compressed file.
					photoPath = LGImgCompressor.getInstance().compressImage(photoPath, 300,bitmap.getHeight() * 300 / bitmap.getWidth(), 500000);
					call.onCall(bitmap);
				}
			} else if (requestCode == CUT_CODE) {
				L.i("裁剪的回调："+tempUri.toString());
				// CutPictureAty reports the cropped file in the "path" extra; decodeFile gives
				// null if that file can't be read, and then no callback follows.
				photoPath = data.getStringExtra("path");
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
					if (isCrop && isFirstTakePhoto) {
						photoPath = LGImgCompressor.getInstance().compressImage(photoPath,200, 200, 20000);
					}
				
				System.out.println("图片路径：" + photoPath);
				if (bitmap != null) {
					call.onCall(bitmap);
				}
			} else if (requestCode == IMAGE_CODE) {
				// The picked image's Uri replaces tempUri, so later log lines show the content Uri
				// rather than the temp file.
				tempUri = data.getData();
				L.i("相册的回调："+tempUri.toString());
				if (isCrop) {
					// With cropping, the picked image is first saved and compressed to 20000, and
					// photoPath, set inside compressBitmapFromGallery, becomes the crop's input. A
					// null result (unreadable image) ends the flow without a callback.
					if (compressBitmapFromGallery(act,data,20000) != null) {
						startPhotoZoom(act , photoPath);
					}
				} else {
					Bitmap bitmap = compressBitmapFromGallery(act,data,800000);
					if (bitmap != null) {
						call.onCall(bitmap);
					}
				}
			}
		}
	}

	/**
	 * Loads the full image through the ContentResolver, writes it as JPEG to tempFile, and
	 * compresses that file into photoPath. Returns the full-size loaded bitmap, not the compressed
	 * one, or null when loading failed.
	 */
	public Bitmap compressBitmapFromGallery(Activity act, Intent data, int size) {
		Uri uri = data.getData();
		ContentResolver cr = act.getContentResolver();
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return null;
		}

		saveFile(bitmap);

		L.e("w=" + bitmap.getWidth() + ",h=" + bitmap.getHeight());
		// Example: a 2048x1536 image becomes 1024 x 1536*1024/2048 = 768; images 1024 wide or
		// narrower keep their size.
		if (bitmap.getWidth() > 1024) {
			int ww = 1024;
			// 按宽度缩放到1024时保持宽高比
			int hh = bitmap.getHeight() * 1024 / bitmap.getWidth();
			L.e("ww=" + ww + ",hh=" + hh);
			photoPath = LGImgCompressor.getInstance().compressImage(tempFile.getAbsolutePath(), ww,hh, size);
		} else {
			photoPath = LGImgCompressor.getInstance()
					.compressImage(tempFile.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight(), size);
		}
		L.e("上传图片的大小="+T.getSize(new File(photoPath).length()));
		return bitmap;
	}

	private void startPhotoZoom(Activity act, String path) {
		Intent intent = new Intent(act, CutPictureAty.class);
		intent.putExtra("path", path);
		act.startActivityForResult(intent, CUT_CODE);
	}

	/**
	 * Replaces uploadFile.png with the bitmap as JPEG data at quality 100, under the .png name.
	 * Failures are only printed, leaving tempFile missing or partly written.
	 */
	public void saveFile(Bitmap bm) {
		setTempFile();
		try {
			tempFile.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds tempFile and tempUri for the same fixed path and deletes any existing file, so the
	 * next writer starts with an absent file.
	 */
	public void setTempFile() {
		String PhotoPath = App.PICTURE_PATH + "/uploadFile.png";
		tempFile = new File(PhotoPath);
		try {
			if (tempFile.exists()) {
				tempFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tempUri = Uri.fromFile(tempFile);
	}
}
