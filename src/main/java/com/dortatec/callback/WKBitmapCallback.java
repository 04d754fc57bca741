/*
 * Single-method callback that hands a Bitmap to its implementer through onCall.
 */
package com.dortatec.callback;

import android.graphics.Bitmap;

public interface WKBitmapCallback {
	public void onCall(Bitmap bmp);
}
