/*
 * Single-method callback reporting progress as an int through onPrograss.
 */
package com.dortatec.callback;

public interface PrograssListner {
	/**
	 * 当前进度
	 * @param i 
	 */
	void onPrograss(int i);
}
