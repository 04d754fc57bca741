/*
 * Click callback that receives the clicked View plus an attached Object.
 */
package com.dortatec.callback;

import android.view.View;

public interface mClickCallback {
	void mOnClick(View v, Object obj);
}
