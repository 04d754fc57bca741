/*
 * Displays the act_tz_detail layout and adds no data loading or behaviour of its own.
 */
package com.dortatec.ui;

import android.os.Bundle;

import com.dortatec.R;

public class TZDetailActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tz_detail);
		
	}
	
}
