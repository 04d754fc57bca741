/*
 * Favourites screen with two tabs, one holding a game-collection fragment and one a
 * post-collection fragment; both are created in init and handed to TabsActivity through addTab.
 */
package com.dortatec.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;

import com.dortatec.R;
import com.dortatec.fmt.MyCollectFragmentTz;
import com.dortatec.fmt.MyCollectionGameFragment;

/**
 * 我的收藏：游戏与帖子两个标签页
 */
public class MyGameActivity extends TabsActivity {

	/**
	 * Set in init, which TabsActivity's onCreate calls.
	 */
	public static MyGameActivity instance;

	private MyCollectionGameFragment mInstallFragment;
	private MyCollectFragmentTz mCollectFragment;

	@Override
	public void init(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		instance = this;
		setTitle("我的收藏");
		setLeft(R.drawable.back);

		mInstallFragment = new MyCollectionGameFragment();
		mCollectFragment = new MyCollectFragmentTz();
		// Tabs appear in the order they are added: games first, then posts.
		addTab("游戏", mInstallFragment);
		addTab("帖子", mCollectFragment);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

}
