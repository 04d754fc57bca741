/*
 * Single-method callback receiving one boolean, named bIsFail, from its caller.
 */
package com.dortatec.callback;

public interface UpDataCallBack {
	void onCall(boolean bIsFail);
}
