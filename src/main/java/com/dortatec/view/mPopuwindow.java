/*
 * Shows a centered popup with a title, a message and one button, filled from the map's "s1" and
 * "s2" entries, and dims the host activity's window while it is open. Pressing the button
 * dismisses the popup and may run a BtnCallback. Any dismissal restores full window opacity, then
 * notifies the pwDismissCallback set through setOnMissCallback.
 */
package com.dortatec.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.callback.pwDismissCallback;

import java.util.Map;

public class mPopuwindow {


	pwDismissCallback missCallback;
	private Activity activity;
	private PopupWindow popuWindow;
	int tag = 0;
	BtnCallback btnCallback;

	public mPopuwindow(Activity act, int layout, View view, final Map<String, Object> map) {
		activity = act;
		// 一个自定义的布局，作为显示的内容
		View contentView = activity.getLayoutInflater().inflate(R.layout.layout_popuwindow, null);

		// Dims the whole activity window to half opacity, and poponDismissListener sets it back to
		// 1.
		backgroundAlpha(0.5f);

		popuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);


		popuWindow.setOutsideTouchable(true);
		((TextView) contentView.findViewById(R.id.title)).setText(String.valueOf(map.get("s1")));
		((TextView) contentView.findViewById(R.id.content)).setText(String.valueOf(map.get("s2")));
		// The button callback runs only when the "callback" entry is non-null, and it is taken
		// from the "tag" entry.
		if (map.get("callback") != null) {
			btnCallback = (BtnCallback) map.get("tag");
		}
		contentView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow.dismiss();
				if (map.get("callback") != null) {
					btnCallback.oncall();
				}
			}
		});

		popuWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		popuWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		popuWindow.setOnDismissListener(new poponDismissListener());
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
			if (missCallback != null) {
				missCallback.onDissmiss();
			}
		}

	}

	public interface BtnCallback {
		void oncall();
	}

	/**
	 * Read only at dismiss time, so it can be set after the constructor has already shown the
	 * popup.
	 */
	public void setOnMissCallback(pwDismissCallback callback) {
		missCallback = callback;
	}

}
