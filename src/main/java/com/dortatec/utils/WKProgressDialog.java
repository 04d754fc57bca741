/*
 * Transparent dialog that plays a frame animation in its pb ImageView, using either
 * progress_round_page or a drawable resource given by the caller.
 */
package com.dortatec.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.dortatec.R;

public class WKProgressDialog extends Dialog {
	public Context context;
	/**
	 * -100 means no custom animation, which is also what WKProgress passes by default.
	 */
	public int anim = -100;
	public WKProgressDialog(Context context) {
		super(context, R.style.transparentDialog);
		this.context = context;
	}

	public WKProgressDialog(Context context, int anim) {
		super(context, R.style.transparentDialog);
		this.context = context;
		this.anim = anim;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading_page);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.pb);
		if(anim == -100){
			imageView.setImageResource(R.anim.progress_round_page);
		}else{
			imageView.setImageResource(anim);	
		}
		

		// The cast requires anim to be an animation-list resource; any other drawable throws
		// ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
		animationDrawable.start();
	}

}
