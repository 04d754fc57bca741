package com.dortatec.callback;

import android.view.View;

public class mClickListener implements android.view.View.OnClickListener {
	mClickCallback l;
	Object obj;

	public mClickListener(Object o, mClickCallback callback) {
		l = callback;
		obj = o;
	}

	@Override
	public void onClick(View v) {
		l.mOnClick(v, obj);
	}

}
