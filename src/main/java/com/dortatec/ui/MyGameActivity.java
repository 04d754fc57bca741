package com.dortatec.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.dortatec.R;
import com.dortatec.fmt.MyCollectFragmentTz;
import com.dortatec.fmt.MyCollectionGameFragment;

/**
 * 我的收藏：游戏与帖子两个标签页
 */
public class MyGameActivity extends TabsActivity {

	/**
	 * Set only in the two-argument onCreate.
	 */
	public static MyGameActivity instance;

	private MyCollectionGameFragment mInstallFragment;
	private MyCollectFragmentTz mCollectFragment;

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

		// The window uses a translucent pixel format.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		instance = this;

	}

	/**
	 * Tab order follows the addTab calls: games first, posts second.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setTitle("我的收藏");
		setLeft(R.drawable.back);

		mInstallFragment = new MyCollectionGameFragment();
		mCollectFragment = new MyCollectFragmentTz();
		addTab("游戏", mInstallFragment);
		addTab("帖子", mCollectFragment);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

}
