/*
 * Keeps one shared loading dialog: show replaces any dialog still open with a new non-cancellable
 * WKProgressDialog, and dismiss closes it.
 */
package com.dortatec.utils;

import android.app.Activity;

public class WKProgress {
	private static WKProgress instance = null;
	private WKProgressDialog progressDialog;
	public static WKProgress getInstance() {
		if (instance == null) {
			instance = new WKProgress();
		}
		return instance;
	}
	public void show(Activity act){
		// -100 selects WKProgressDialog's default animation.
		show(act,-100);
	}


	public void show(Activity act,int anim){
		dismiss();
		progressDialog = new WKProgressDialog(act,anim);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Any exception from show is swallowed; progressDialog stays set, so the next dismiss
		// still tries to close it.
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
		
	}
	public void dismiss(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
