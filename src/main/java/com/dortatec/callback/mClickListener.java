/*
 * Binds an Object at construction and hands it with the clicked View to the callback, letting one
 * callback serve many views.
 */
package com.dortatec.callback;

import android.view.View;

public class mClickListener implements android.view.View.OnClickListener {
	mClickCallback callback;
	Object obj;

	public mClickListener(Object o, mClickCallback callback) {
		this.callback = callback;
		obj = o;
	}

	@Override
	public void onClick(View v) {
		callback.mOnClick(v, obj);
	}

}
