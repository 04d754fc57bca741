/*
 * Static helpers that build an explicit Intent for one target screen, put the arguments in under
 * fixed extra keys and start it from the given Context. Each method opens one screen, and
 * overloads differ only in which extras they add. adJump does not navigate at once: it attaches a
 * click listener that later calls game or cardDetail. The extra keys used here are what each
 * target screen is handed.
 */
package com.dortatec.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dortatec.ui.CardDetailActivity;
import com.dortatec.ui.CardNumActivity;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.NewsInfoActivity;
import com.dortatec.ui.PictureDetailActivity;
import com.dortatec.ui.PrefectureNumActivity;
import com.dortatec.ui.StrategyNumActivity;
import com.dortatec.ui.VideoNumActivity;
import com.dortatec.ui.WebViewActivity;

public class Jump {

    /**
     * A null client_id is logged and the method returns without starting anything.
     */
    public static void game(Context ctx, String client_id) {
        if (client_id == null) {
            L.e("client_id不能为空");
            return;
        }
        Intent i = new Intent();
        i.putExtra("client_id", client_id);
        i.setClass(ctx, GameDetailActivity.class);
        ctx.startActivity(i);
    }

    /**
     * The whole URL array goes under "list" and the starting index under "pos". No bounds check is
     * made here.
     */
    public static void gamePhoto(Context ctx, String[] url, int pos, boolean isLandScape) {
        Intent i = new Intent();
        i.putExtra("pos", pos);
        i.putExtra("isLandScape", isLandScape);
        i.putExtra("list", url);
        i.setClass(ctx, PictureDetailActivity.class);
        ctx.startActivity(i);
    }

    /**
     * The type extra is added only when it is non-null. FLAG_ACTIVITY_NEW_TASK lets this start
     * from a Context that is not an Activity.
     */
    public static void newsInfo(Context ctx, String id, String title, boolean isShowAbout, String type) {
        Intent i = new Intent();
        i.putExtra("id", id);
        i.putExtra("title", title);
        i.putExtra("isShowAbout", isShowAbout);
        if (type != null) {
            i.putExtra("type", type);
        }
        i.setClass(ctx, NewsInfoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    /**
     * Always sends isShowAbout as true, sends no type and sets no new-task flag, so ctx should be
     * an Activity.
     */
    public static void newsInfo(Context ctx, String id, String title) {
        Intent i = new Intent();
        i.putExtra("id", id);
        i.putExtra("title", title);
        i.putExtra("isShowAbout", true);
        i.setClass(ctx, NewsInfoActivity.class);
        ctx.startActivity(i);
    }

    /**
     * Opens StrategyNumActivity with the game's client_id and a title.
     */
    public static void newsNum(Context ctx, String client_id, String title) {
        Intent i = new Intent();
        i.putExtra("client_id", client_id);
        i.putExtra("title", title);
        i.setClass(ctx, StrategyNumActivity.class);
        ctx.startActivity(i);
    }

    public static void prefectureNum(Context ctx, String type, String title) {
        Intent i = new Intent();
        i.putExtra("type", type);
        i.putExtra("title", title);
        i.setClass(ctx, PrefectureNumActivity.class);
        ctx.startActivity(i);
    }

    public static void VideoNum(Context ctx, String type, String title) {
        Intent i = new Intent();
        i.putExtra("type", type);
        i.putExtra("title", title);
        i.setClass(ctx, VideoNumActivity.class);
        ctx.startActivity(i);
    }

    /**
     * Delegates with a null client_id and name, and both extras are still put in as null.
     */
    public static void card(Context ctx, int type) {
        card(ctx, type, null, null);
    }

    /**
     * type is put as an int, unlike the String type used by prefectureNum and VideoNum.
     */
    public static void card(Context ctx, int type, String client_id, String name) {
        Intent i = new Intent();
        i.putExtra("type", type);
        i.putExtra("client_id", client_id);
        i.putExtra("name", name);
        i.setClass(ctx, CardNumActivity.class);
        ctx.startActivity(i);
    }

    /**
     * Sends no cacheMode extra at all; the other overloads add it.
     */
    public static void web(Context ctx, String url, String title) {
        Intent i = new Intent();
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.setClass(ctx, WebViewActivity.class);
        ctx.startActivity(i);
    }

    public static void web(Context ctx, String url, String title, int cacheMode) {
        Intent i = new Intent();
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("cacheMode", cacheMode);
        i.setClass(ctx, WebViewActivity.class);
        ctx.startActivity(i);
    }

    /**
     * Adds a desc extra to the cacheMode overload.
     */
    public static void web(Context ctx, String url, String title, String desc, int cacheMode) {
        Intent i = new Intent();
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("desc", desc);
        i.putExtra("cacheMode", cacheMode);
        i.setClass(ctx, WebViewActivity.class);
        ctx.startActivity(i);
    }

    public static void cardDetail(Context ctx, String card_id) {
        Intent i = new Intent();
        i.putExtra("card_id", card_id);
        i.setClass(ctx, CardDetailActivity.class);
        ctx.startActivity(i);
    }

    /**
     * Only registers a listener, and id is captured for the later click. Matching ignores case, so
     * "GAME" opens the game screen. Any other type leaves the view's listener unchanged.
     */
    public static void adJump(final Context ctx, View v, String type, final String id, String title) {
        if (type.equalsIgnoreCase("game")) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.game(ctx, id);
                }
            });

        } else if (type.equalsIgnoreCase("card")) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.cardDetail(ctx, id);
                }
            });
        } else if (type.equalsIgnoreCase("news")) {

        } else if (type.equalsIgnoreCase("news")) {

        }
    }

}
