/*
 * Single-method callback whose only argument is an int index.
 */
package com.dortatec.callback;

public interface onUserIconChangeListener {

	/**
	 * 用户修改头像后的回调。
	 * */
	public void onUserIconChange(int index);
}
