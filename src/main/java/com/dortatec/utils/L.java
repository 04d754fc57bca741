/*
 * Thin wrappers over android.util.Log that write each message under one fixed tag and are gated by
 * a constant debug switch.
 */
package com.dortatec.utils;

import android.util.Log;

public class L {
	/**
	 * Because this is static final, setting it false turns every call into a no-op.
	 */
	private static final boolean debug = true;
	private static final String TAG = "zwk";

	public static void v(String msg) {
		if (debug) {
			Log.v(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (debug) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (debug) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (debug) {
			Log.e(TAG, msg);
		}
	}



}
