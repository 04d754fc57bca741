/*
 * Single-method callback with a no-argument onDissmiss hook for implementers.
 */
package com.dortatec.callback;

public interface pwDismissCallback {
	void onDissmiss();
}
