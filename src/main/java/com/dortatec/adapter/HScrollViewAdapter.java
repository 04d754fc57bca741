/*
 * Fills a horizontal LinearLayout with one ImageView per screenshot URL, all sized from the first
 * screenshot's orientation. The first image is loaded once to learn its shape, then every URL is
 * added and displayed. Tapping any image opens PictureDetailActivity with the full URL array, the
 * tapped index and the orientation flag.
 */
package com.dortatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dortatec.ui.PictureDetailActivity;
import com.dortatec.utils.T;

import java.util.List;

public class HScrollViewAdapter {

	public HScrollViewAdapter(final Context instance, final LinearLayout ll_vp,
			final List<String> screenshot) {
		// array[0] is read below, so an empty list throws ArrayIndexOutOfBoundsException.
		final String[] array = screenshot.toArray(new String[screenshot.size()]);

		System.out.println("图集总数=" + array.length);

		ImageLoader.getInstance().loadImage(array[0],
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bmp) {
						int h = bmp.getHeight();
						int w = bmp.getWidth();
						LinearLayout.LayoutParams lp;
						// 竖屏^_^...
						boolean isLandScape = false;
						// Height at least width counts as portrait: for example, 720x1280 gives a
						// 145x256 dp box, while 1280x720 gives 256x145 dp and sets isLandScape.
						if (h >= w) {
							lp = new LinearLayout.LayoutParams(T.dip2px(145),
									T.dip2px(256));
						} else {
							lp = new LinearLayout.LayoutParams(T.dip2px(256),
									T.dip2px(145));
							isLandScape = true;
						}
						// These margins are raw pixels, unlike the dp-converted size.
						lp.setMargins(10, 0, 10, 0);

						// Every ImageView shares the same lp, so images whose orientation differs
						// from the first are stretched by FIT_XY.
						for (int i = 0; i < array.length; i++) {
							final int pos = i;
							// Final copies for the click listener, which cannot capture the
							// changing loop index or the non-final flag.
							final boolean isLandScape2 = isLandScape;
							ImageView iv = new ImageView(instance);
							iv.setLayoutParams(lp);
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									T.Statistics("06", "click", "picture");
									Intent i = new Intent();
									i.putExtra("pos", pos);
									i.putExtra("isLandScape", isLandScape2);
									i.putExtra("list", array);
									i.setClass(instance,
											PictureDetailActivity.class);
									instance.startActivity(i);
								}
							});
							ll_vp.addView(iv);
							ImageLoader.getInstance().displayImage(array[pos],
									iv);
						}
					}
				});

	}

}
