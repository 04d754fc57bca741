/*
 * Binds arbitrary values to views by type: setViewValue inspects both the view and the value to
 * decide whether to set text, an image, a click listener, visibility, progress or an adapter, and
 * it reports whether it handled the pair. Images from URLs go through the Universal Image Loader
 * singleton with App.DefaultImgOpt, a global that setViewValue switches between plain and
 * rounded-corner options on each call. The other helpers load network images as circular avatars,
 * as a blurred background, as a small bitmap for a callback, or as an animated GIF read back from
 * the loader's disk cache.
 */
package com.dortatec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.callback.SimpleCallback;
import com.dortatec.callback.WKBitmapCallback;
import com.dortatec.utils.img.ImageOptHelper;

import pl.droidsonroids.gif.GifDrawable;

public class ViewHelper {

    /**
     * Radius 0 selects the plain options with square corners.
     */
    public static boolean setViewValue(Context ctx, View v, Object value) {
        return setViewValue(ctx, v, value, 0, null);
    }

    public static boolean setViewValue(Context ctx, View v, Object value, int cornerRadiusPixels) {
        return setViewValue(ctx, v, value, cornerRadiusPixels, null);

    }

    /**
     * context2 is only passed along; this overload asks for 28-pixel rounded corners.
     */
    public static boolean setViewValue(Context ctx, View v, Object value, Context context2) {
        return setViewValue(ctx, v, value, 28, context2);
    }

    /**
     * Returns false only when v is null or of an unsupported type. Every other branch returns
     * true, even when the value's type matched nothing and the view was left unchanged.
     */
    public static boolean setViewValue(Context ctx, View v, Object value,
                                       int cornerRadiusPixels, Context context2) {
        // Options are rebuilt only when the requested radius differs from App.cornerRadiusPixels,
        // so calls that alternate radii rebuild them each time. This runs before the null check,
        // so even a null view changes the options used by later loads.
        int radius = cornerRadiusPixels;
        if (radius == 0) {
            if (App.cornerRadiusPixels != 0) {
                App.DefaultImgOpt = ImageOptHelper.getImgOptions();
                App.cornerRadiusPixels = 0;
            }
        } else {
            // 29 表示圆角28且gif不做动图处理
            if (cornerRadiusPixels == 29) {
                radius = 28;
            }

            if (App.cornerRadiusPixels != radius) {
                App.DefaultImgOpt = ImageOptHelper.getCornerOptions(radius);
                App.cornerRadiusPixels = radius;
            }
        }

        if (v == null) {
            return false;
        }


        if (value instanceof View.OnClickListener) {
            v.setOnClickListener((View.OnClickListener) value);
            return true;
        }


        // String.valueOf turns null into "null", so a null value falls through. Either marker
        // string, in any letter case, shows or hides the view instead of setting a value.
        if (String.valueOf(value).equalsIgnoreCase("zwk_showview")) {
            v.setVisibility(View.VISIBLE);
            return true;
        } else if (String.valueOf(value).equalsIgnoreCase("zwk_hideview")) {
            v.setVisibility(View.GONE);
            return true;
        }

        String text;
        if (value == null) {
            text = "";
        } else {
            text = value.toString();
        }

        // Checkable is tested before TextView because a CheckBox is both; a Boolean sets the check
        // state, and any other value becomes its label.
        if (v instanceof Checkable) {
            if (value instanceof Boolean) {
                ((Checkable) v).setChecked((Boolean) value);
            } else if (v instanceof TextView) {
                if (value instanceof CharSequence) {
                    ((TextView) v).setText((CharSequence) value);
                } else {
                    ((TextView) v).setText(text);
                }
            }
        } else if (v instanceof TextView) {
            final TextView tv = (TextView) v;
            if (value instanceof CharSequence) {
                CharSequence cs = (CharSequence) value;
                // A CharSequence that looks like a URL is loaded as the TextView's background
                // instead of being shown as text. The load is asynchronous, so the background
                // appears later.
                if (T.matchesUrl(cs.toString().trim())) {
                    ImageLoader.getInstance().loadImage(String.valueOf(cs), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            tv.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                        }

                    });
                } else {
                    tv.setText((CharSequence) value);
                }
            } else if (value instanceof Integer) {
                // An Integer is tried first as a string resource, then as a background drawable if
                // that lookup throws, and finally as its decimal text; 42 with no matching
                // resources ends up showing "42".
                Integer resId = (Integer) value;
                try {
                    tv.setText(resId.intValue());
                } catch (Exception e) {
                    try {
                        tv.setBackgroundResource(resId);
                    } catch (Exception ex) {
                        tv.setText(text);
                    }
                }
            } else {
                tv.setText(text);
            }
        } else if (v instanceof ImageView) {// 图片
            ImageView img = (ImageView) v;
            // Integers are drawable resources. A URL ending in .gif is played as an animation
            // unless the caller passed 29; with 29 it is loaded by displayImage with 28-pixel
            // corners.
            if (value instanceof Integer) {// 默认显示值
                img.setImageResource((Integer) value);
            } else if (value instanceof Drawable) {
                img.setImageDrawable((Drawable) value);
            } else if (T.matchesUrl(text.trim())) {
                if (text.trim().endsWith(".gif") && cornerRadiusPixels != 29) {
                    setGif(img, text.trim());
                } else {
                    ImageLoader.getInstance().displayImage(text, img, App.DefaultImgOpt);
                }
            } else if (value instanceof Uri) {
                img.setImageURI((Uri) value);
            } else {
                // As a last resort, a numeric string is taken as a drawable resource id.
                try {
                    img.setImageResource(Integer.parseInt(text));
                } catch (NumberFormatException e) {
                    // 非资源ID，忽略
                }
            }
        } else if (v instanceof ProgressBar) {// 进度条设置值
            ProgressBar progress = (ProgressBar) v;
            // RatingBar extends ProgressBar, so it is checked inside this branch and gets the
            // float value, while plain bars get the value truncated to int.
            if (value instanceof Number) {
                Number number = (Number) value;
                if (v instanceof RatingBar) {
                    ((RatingBar) v).setRating(number.floatValue());
                } else {
                    progress.setProgress(number.intValue());
                }
            }
        } else if (v instanceof Button) {// 按钮
            Button button = (Button) v;
            if (value instanceof String) {
                String string = (String) value;
                button.setText(string);
            }
        } else if (v instanceof GridView) {
            // GridView and ListView accept either an adapter or an item-click listener; any other
            // value leaves them unchanged but still counts as handled.
            GridView gv = (GridView) v;
            if (value instanceof BaseAdapter) {
                BaseAdapter adapter = (BaseAdapter) value;
                gv.setAdapter(adapter);
            } else if (value instanceof AdapterView.OnItemClickListener) {
                AdapterView.OnItemClickListener itemClick = (AdapterView.OnItemClickListener) value;
                gv.setOnItemClickListener(itemClick);
            }
        } else if (v instanceof ListView) {
            ListView lv = (ListView) v;
            if (value instanceof BaseAdapter) {
                BaseAdapter adapter = (BaseAdapter) value;
                lv.setAdapter(adapter);
            } else if (value instanceof AdapterView.OnItemClickListener) {
                AdapterView.OnItemClickListener itemClick = (AdapterView.OnItemClickListener) value;
                lv.setOnItemClickListener(itemClick);
            }
        } else if (v instanceof RelativeLayout) {
            // RelativeLayout only takes an Integer background resource; a failing lookup is logged
            // and still returns true.
            if (value instanceof Integer) {
                try {
                    v.setBackgroundResource((Integer) value);
                } catch (Exception e) {
                    L.e((v.getClass() + " 该id不被支持,value=" + value));
                }
            }
        } else {// ..其他
            L.e(v.getClass() + " 该类型不被支持,value=" + value);
            return false;
        }
        return true;
    }


    /**
     * 使用不缓存的圆形图片配置加载图片，失败时显示默认图片
     *
     * @param iv
     * @param imgurl
     */
    public static void NoCacheloadImg(Context ctx, ImageView iv, Object imgurl) {
        // Strings that aren't URLs, and values that are neither String nor Integer, show
        // timeline_image_failure. The catch covers only errors thrown while starting the load, not
        // failures reported later by the asynchronous download.
        if (imgurl instanceof String) {
            String u = (String) imgurl;
            if (T.matchesUrl(u)) {
                try {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(u, iv, ImageOptHelper.getCircleImgOptions_Nocache());
                } catch (Exception e) {
                    e.printStackTrace();
                    iv.setImageResource(R.drawable.timeline_image_failure);
                }
            } else {
                iv.setImageResource(R.drawable.timeline_image_failure);
            }
        } else if (imgurl instanceof Integer) {
            Integer u = (Integer) imgurl;
            iv.setImageResource(u);
        } else {
            iv.setImageResource(R.drawable.timeline_image_failure);
        }
    }

    /**
     * 圆形显示网络图片（头像），不缓存；url 无效时显示默认图片
     */
    public static void LoadCircleImg(Context ctx, ImageView iv, String url) {
        NoCacheloadImg(ctx, iv, url);
    }

    /**
     * 加载图片成功后，做成模糊图片显示
     *
     * @param ctx
     * @param iv
     * @param imgurl
     * @param call
     */
    public static void setBlur(Context ctx, final ImageView iv, String imgurl, final SimpleCallback call) {
        // After loading, the bitmap passed through T.Bitmap_split_center is blurred with radius 20
        // and set as the view's background, then handed to call if one was given.
        ImageLoader.getInstance().loadImage(imgurl.trim(), new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(new FastBlur().doBlur(T.Bitmap_split_center(bmp), 20, true));
                iv.setBackgroundDrawable(bitmapDrawable);

                if (call != null) {
                    call.onCall(bitmapDrawable);
                }
            }
        });
    }

    public static void getBitmap(String imgurl,final WKBitmapCallback call){
        // Requesting 100x100 makes the loader decode a scaled-down bitmap. call must be non-null,
        // since it is invoked without a check.
        ImageSize imageSize = new ImageSize(100,100);

        ImageLoader.getInstance().loadImage(imgurl.trim(), imageSize,new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                call.onCall(bmp);
            }
        });
    }

    public static void setGif(final ImageView giv, String imgurl) {
        // The load serves to make the loader download and cache the file; the decoded bitmap is
        // ignored and the GIF is built from the cached file's path. If that file isn't on disk,
        // GifDrawable throws and the error is only printed.
        ImageLoader.getInstance().loadImage(imgurl, ImageOptHelper.getImgOptions(),
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        String path = ImageLoader.getInstance().getDiscCache()
                                .get(imageUri).getPath();
                        try {
                            GifDrawable gifDrawable = new GifDrawable(path);
                            giv.setImageDrawable(gifDrawable);
                            gifDrawable.start();
                        } catch (Exception e) {
                            System.out.println("显示gif异常:" + e.toString());
                            e.printStackTrace();
                        }
                    }
                });
    }



}
