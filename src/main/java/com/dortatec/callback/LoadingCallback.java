/*
 * Two no-argument hooks, onProgress and onDismissProgress, for an implementer to supply.
 */
package com.dortatec.callback;

public interface LoadingCallback {
	void onProgress();
	void onDismissProgress();
}
