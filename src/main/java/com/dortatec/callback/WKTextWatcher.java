/*
 * Sets a clear button's visibility after every text change, so typing shows it and emptying the
 * field hides it.
 */
package com.dortatec.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the text is not empty, and hides it when it is.
 */
public class WKTextWatcher implements TextWatcher {

	/**
	 * The caller owns this view; the watcher only sets its visibility.
	 */
	private final View clearButton;

	public WKTextWatcher(View clearButton) {
		this.clearButton = clearButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The watcher runs only on changes, so the button's starting state must be set by the
		// caller. GONE frees its space, so deleting the last character collapses it.
		clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
