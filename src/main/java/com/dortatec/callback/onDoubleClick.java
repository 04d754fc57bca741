/*
 * Turns ACTION_DOWN presses into single-click and double-click calls, using count and firClick,
 * which persist across touches. Every press that starts a pair fires singleClick, so a double
 * click reports a single click first and then a double. onTouch returns true for every event,
 * consuming them all.
 */
package com.dortatec.callback;

import android.view.MotionEvent;
import android.view.View;

public class onDoubleClick implements View.OnTouchListener {
	private int count = 0;
	private long firClick = 0;
	private long secClick = 0;
	private SingleClick singleClick;
	private DoubleClick doubleClick;

	public interface SingleClick {
		void onCall();
	}

	public interface DoubleClick {
		void onCall();
	}

	public onDoubleClick() {
	}

	public onDoubleClick(SingleClick singleClick, DoubleClick doubleClick) {
		this.singleClick = singleClick;
		this.doubleClick = doubleClick;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();
				singleClick.onCall();
			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				// two presses within one second count as a double click; a later press starts a new single click
				if (secClick - firClick < 1000) {
					doubleClick.onCall();
				} else {
					// With presses at 0 ms and 1500 ms, the second press becomes a new first
					// press, timed from 1500.
					count = 1;
					firClick = secClick;
					singleClick.onCall();
					return true;
				}
				count = 0;
				firClick = 0;
				secClick = 0;
			}
		}
		return true;
	}

}
