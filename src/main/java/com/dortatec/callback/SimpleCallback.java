/*
 * Single-method callback taking an untyped Object, so implementers must cast it.
 */
package com.dortatec.callback;

public interface SimpleCallback 
{
	void onCall(Object obj);
}
