/*
 * Runs the content screens under Robolectric at a fixed 360x640 xhdpi screen: the article page,
 * zone and strategy lists, the video grid, paged events, full-screen picture pagers and web pages
 * with their script bridge. Each test opens an activity through AppHost, waits for its
 * asynchronous load, then checks shown text, started intents, toasts, saved files and loaded
 * addresses. Gestures are made by dispatching MotionEvents (pullUp, touch). rows waits for a
 * laid-out list and page for the picture page in view. js calls bridge methods reflectively after
 * checking their @JavascriptInterface mark. loginFrom completes the login screen a page started
 * and returns its result code to the page's screen.
 */
package com.dortatec;

import static com.dortatec.AppHost.click;
import static com.dortatec.AppHost.open;
import static com.dortatec.AppHost.started;
import static com.dortatec.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortatec.photoview.MyPhotoView;
import com.dortatec.photoview.MyViewPager;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.ui.ActiveNumActivity;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.NewsInfoActivity;
import com.dortatec.ui.PictureDetailActivity;
import com.dortatec.ui.PictureDetailActivity2;
import com.dortatec.ui.PrefectureNumActivity;
import com.dortatec.ui.RegistActivity;
import com.dortatec.ui.StrategyNumActivity;
import com.dortatec.ui.UserAllowActivity;
import com.dortatec.ui.VideoNumActivity;
import com.dortatec.ui.WebViewActivity;
import com.dortatec.utils.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/** News, strategies, videos, events, pictures and web pages (jobs J26-J32), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentJobsTest extends AppHost {

    /** The list's rows as the screen shows them, once the app's call has filled it. */
    private static List<String> rows(AdapterView<?> list, int atLeast) throws Exception {
        // All four conditions are needed: an adapter, enough items, attached child views and no
        // pending layout. Together they make texts read rows the screen has actually laid out.
        AppHost.await(() -> list.getAdapter() != null && list.getCount() >= atLeast && list.getChildCount() > 0
                && !list.isLayoutRequested(), 10000);
        return AppHost.texts(list);
    }

    /** A finger drags the list up past its end and lets go; waits until the load has completed. */
    private static void pullUp(PullToRefreshBase<?> v) throws Exception {
        // Starts at 80% of the height and moves up in steps to 400 px above: down, moves to y-30,
        // y-200, y-400, then release, 30 ms apart. With a height of 600 that runs from 480 to 80.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f;
        float[] ys = {y, y - 30, y - 200, y - 400, y - 400};
        int[] act = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int k = 0; k < ys.length; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * k, act[k], x, ys[k], 0));
        }
        // The load is over when no row shows the loading text. The idle lets the list settle
        // afterwards.
        AppHost.await(() -> !AppHost.texts(v).contains("正在加载"), 10000);
        AppHost.idle(200);
    }

    // J26: the article with its game block, page, related list, game link and go-to-top
    @Test
    public void readArticle() throws Exception {
        NewsInfoActivity a = open(NewsInfoActivity.class, "id", "6", "title", "攻略详情");
        TextView title = a.findViewById(R.id.news_title);
        // The article's fields fill in asynchronously, so the title is awaited before anything is
        // read.
        AppHost.await(() -> title.getText().length() > 0, 10000);
        assertEquals("星辰传说新手攻略", title.getText().toString());
        assertEquals("2017-07-15 11:00:00", text(a, R.id.created_at));
        assertTrue(Integer.parseInt(text(a, R.id.onclick)) > 502);
        assertEquals("星辰传说", text(a, R.id.game_title));
        assertEquals("角色扮演 | 52300", text(a, R.id.game_content));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_the_gameinfo).getVisibility());
        WebView web = a.findViewById(R.id.webview);
        assertEquals("https://portal.example/news/6.html", shadowOf(web).getLastLoadedUrl());

        AdapterView<?> lv = a.findViewById(R.id.lv);
        assertTrue(rows(lv, 2).contains("星辰传说副本打法"));
        int pos = 0;
        // Items are maps with a title key. The loop finds the related article's adapter position
        // because click takes a position; row 531 already proved it is there.
        while (!"星辰传说副本打法".equals(((java.util.Map<?, ?>) lv.getItemAtPosition(pos)).get("title"))) {
            pos++;
        }
        click(lv, pos);
        Intent related = started(NewsInfoActivity.class);
        assertEquals("7", related.getStringExtra("id"));
        // A related article opened from here is started with isShowAbout false.
        assertFalse(related.getBooleanExtra("isShowAbout", true));

        a.findViewById(R.id.ll_game).performClick();
        Intent game = started(GameDetailActivity.class);
        assertEquals("1", game.getStringExtra("client_id"));

        // a long page: scrolled down past one screen the go-to-top button shows, and takes the reader back
        View gotop = a.findViewById(R.id.gotop);
        assertEquals(View.GONE, gotop.getVisibility());
        ScrollView sv = (ScrollView) ((PullToRefreshBase<?>) a.findViewById(R.id.scv)).getRefreshableView();
        // A 5000 px minimum height makes the page far longer than one screen, so scrolling to 3000
        // passes the point where the go-to-top button shows.
        web.setMinimumHeight(5000);
        web.requestLayout();
        AppHost.await(() -> !sv.isLayoutRequested(), 5000);
        sv.scrollTo(0, 3000);
        AppHost.await(() -> gotop.getVisibility() == View.VISIBLE, 5000);
        gotop.performClick();
        // the screen's frames run the smooth scroll
        Canvas frame = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        AppHost.await(() -> {
            ((View) sv.getParent()).draw(frame);
            return sv.getScrollY() == 0;
        }, 5000);
        assertEquals(View.GONE, gotop.getVisibility());
    }

    // J28 then J27: the game zones, one zone's strategies, one strategy opened; pulling up at the end completes
    @Test
    public void zonesOnToStrategies() throws Exception {
        PrefectureNumActivity zones = open(PrefectureNumActivity.class, "type", "gl_remen", "title", "热门专区");
        PullToRefreshBase<?> plv = zones.findViewById(R.id.plv);
        AbsListView zl = (AbsListView) plv.getRefreshableView();
        List<String> shown = rows(zl, 2);
        assertEquals("热门专区", text(zones, R.id.v_title));
        assertTrue(shown.indexOf("星辰传说") < shown.indexOf("王国守卫"));
        // The end marker already shows, so pulling up must add no rows.
        assertTrue(shown.contains("没有更多了~"));
        int before = zl.getCount();
        pullUp(plv);
        assertEquals(before, zl.getCount());
        click(zl, 0);
        Intent next = started(StrategyNumActivity.class);

        // The strategy screen opens with the intent the zone click started, taking its title from
        // the zone.
        StrategyNumActivity list = open(StrategyNumActivity.class, next);
        assertEquals("星辰传说", text(list, R.id.v_title));
        PullToRefreshBase<?> slv = list.findViewById(R.id.plv);
        AbsListView sl = (AbsListView) slv.getRefreshableView();
        shown = rows(sl, 2);
        assertTrue(shown.indexOf("星辰传说副本打法") < shown.indexOf("星辰传说新手攻略"));
        assertFalse(shown.contains("王国守卫第十关三星攻略"));
        pullUp(slv);
        assertEquals(3, sl.getCount()); // two rows and the footer
        click(sl, 1);
        Intent read = started(NewsInfoActivity.class);
        assertEquals("6", read.getStringExtra("id"));
        assertEquals("攻略详情", read.getStringExtra("title"));
        // The article is started with the literal string null as its type.
        assertEquals("null", read.getStringExtra("type"));
    }

    // J29: the video guides of one kind; a cell opens the video's article
    @Test
    public void videoGuides() throws Exception {
        // Only videos of the requested type are shown. Pulling up adds nothing because both fit on
        // one page.
        VideoNumActivity a = open(VideoNumActivity.class, "type", "video_preview");
        assertEquals("视频攻略", text(a, R.id.v_title));
        PullToRefreshBase<?> pgv = a.findViewById(R.id.pgv);
        AbsListView grid = (AbsListView) pgv.getRefreshableView();
        List<String> shown = rows(grid, 2);
        assertTrue(shown.contains("星辰传说2 首曝预告") && shown.contains("极速飞车 新赛道预告"));
        assertFalse(shown.contains("暗影猎手 首领速通视频"));
        pullUp(pgv);
        assertEquals(2, grid.getCount());
        click(grid, 0);
        Intent read = started(NewsInfoActivity.class);
        assertEquals("9", read.getStringExtra("id"));
        assertEquals("video", read.getStringExtra("type"));
        assertEquals("视频详情", read.getStringExtra("title"));
    }

    // J31: the events, ten a page; scrolling to the end loads the next page and marks the end; a row opens its page
    @Test
    public void eventsPage() throws Exception {
        ActiveNumActivity a = open(ActiveNumActivity.class);
        PullToRefreshBase<?> plv = a.findViewById(R.id.plv);
        AbsListView lv = (AbsListView) plv.getRefreshableView();
        rows(lv, 10);
        assertEquals(10, lv.getCount());
        // With a full first page of ten the no-more notice is hidden. Selecting row 9 loads the
        // next page, which holds one event, and then shows the notice.
        assertEquals(View.GONE, a.findViewById(R.id.ttvv_nomore).getVisibility());
        lv.setSelection(9);
        AppHost.await(() -> lv.getCount() == 11, 10000);
        AppHost.await(() -> !AppHost.texts(plv).contains("正在加载"), 5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ttvv_nomore).getVisibility());
        click(lv, 10);
        Intent web = started(WebViewActivity.class);
        assertEquals("活动详情", web.getStringExtra("title"));
        assertEquals("https://portal.example/events/11.html", web.getStringExtra("url"));
    }

    private static final String[] PICS = {"https://app.example/img/game/1/pic.png", "https://app.example/img/game/2/pic.png",
            "https://app.example/img/game/3/pic.png"};

    /**
     * pos is the index to start on. The counter shows pos plus one over the list's size, so 1 of
     * three shows 2/3.
     */
    private static Intent pictures(Class<?> cls, int pos) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("list", PICS).putExtra("pos", pos);
    }

    private static MyPhotoView page(MyViewPager mvp) throws Exception {
        return AppHost.await(() -> {
            for (int k = 0; k < mvp.getChildCount(); k++) {
                View c = mvp.getChildAt(k);
                // The page in view is the MyPhotoView whose left edge lines up with the pager's
                // scroll and whose picture has loaded. Returning null keeps await polling.
                if (c instanceof MyPhotoView && c.getLeft() - mvp.getScrollX() == 0 && ((MyPhotoView) c).getDrawable() != null) {
                    return (MyPhotoView) c;
                }
            }
            return null;
        }, 10000);
    }

    /**
     * Presses the view's centre, idles holdMs, then releases. 0 makes a tap, and 1500 makes a long
     * press.
     */
    private static void touch(View v, long holdMs) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppHost.idle(holdMs);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    // J30: full screen pictures: the counter follows the pages, a tap closes
    @Test
    public void picturesFullScreen() throws Exception {
        PictureDetailActivity a = open(PictureDetailActivity.class, pictures(PictureDetailActivity.class, 1));
        MyViewPager mvp = a.findViewById(R.id.mvp);
        TextView counter = a.findViewById(R.id.page_text);
        assertEquals(1, mvp.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        mvp.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        touch(page(mvp), 0);
        AppHost.await(a::isFinishing, 5000);
    }

    // J30: PictureDetailActivity2: a long press offers saving, which writes the picture to the camera folder
    @Test
    public void pictureSavedToFile() throws Exception {
        PictureDetailActivity2 a = open(PictureDetailActivity2.class, pictures(PictureDetailActivity2.class, 0));
        MyViewPager mvp = a.findViewById(R.id.mvp);
        assertEquals("1/3", text(a, R.id.page_text));
        mvp.setCurrentItem(1);
        // A long press on the picture shows a popup whose tv1 saves the picture. The success toast
        // carries the saved file's path after its fixed prefix.
        touch(page(mvp), 1500);
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pop);
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv1).performClick();
        String msg = AppHost.await(() -> {
            String m = ShadowToast.getTextOfLatestToast();
            return m != null && m.startsWith("成功保存到：") ? m : null;
        }, 10000);
        File saved = new File(msg.substring("成功保存到：".length()));
        assertEquals(new File(PathUtil.camarePath), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        byte[] b = java.nio.file.Files.readAllBytes(saved.toPath());
        assertEquals((byte) 0x89, b[0]);
        assertEquals('P', b[1]); // the server's picture of game 2
        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }

    // J30: a picture list with an empty entry opens; that page stays empty
    @Test
    public void picturesWithAnEmptyEntry() throws Exception {
        // The list is replaced by two entries, the second null. Opening at position 1 still shows
        // 2/2 with that page left empty.
        PictureDetailActivity2 a = open(PictureDetailActivity2.class,
                pictures(PictureDetailActivity2.class, 1).putExtra("list", new String[] {PICS[0], null}));
        AppHost.idle(300);
        assertEquals("2/2", text(a, R.id.page_text));
    }

    /** Calls a method of the page's bridge as the page's script would. */
    private static Object js(WebView web, String method) throws Exception {
        // The bridge is looked up under the name dortatec. getMethod finds public methods only,
        // and the annotation check ensures a page's script could reach the method.
        Object bridge = shadowOf(web).getJavascriptInterface("dortatec");
        Method m = bridge.getClass().getMethod(method);
        assertNotNull(m.getAnnotation(android.webkit.JavascriptInterface.class));
        return m.invoke(bridge);
    }

    /** Logs in on the login screen the web page opened, and hands its result back to the page's screen. */
    private static void loginFrom(Activity web, int requestCode, String account, String password) throws Exception {
        // AppHost.login completes the login screen from the started intent. Its result code is
        // then delivered to the web screen under the request code it used.
        org.robolectric.shadows.ShadowActivity.IntentForResult req = AppHost.startedForResult(web);
        assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(requestCode, req.requestCode);
        LoginActivity login = AppHost.login(req.intent, account, password);
        shadowOf(web).receiveResult(req.intent, shadowOf(login).getResultCode(), null);
    }

    private static final String EVENT = "https://portal.example/events/1.html";

    // J32: a guest's page asks the bridge for the token: the app asks for a login, then reloads the page with the token
    @Test
    public void webPageAsksGuestToLogIn() throws Exception {
        AppHost.mainScreen();
        // The controller is kept so the screen can be paused and resumed later in the test.
        org.robolectric.android.controller.ActivityController<WebViewActivity> c =
                Robolectric.buildActivity(WebViewActivity.class,
                        new Intent().putExtra("url", EVENT).putExtra("title", "活动详情")).setup();
        WebViewActivity a = c.get();
        assertEquals("活动详情", text(a, R.id.v_title));
        WebView web = a.findViewById(R.id.webView);
        assertEquals(EVENT, shadowOf(web).getLastLoadedUrl());
        // Starting the page lets the bridge answer. A guest gets an empty token, a toast asking
        // for login and a login screen for request 12.
        shadowOf(web).getWebViewClient().onPageStarted(web, EVENT, null); // the page is in
        assertEquals("android", js(web, "getPlatfrom"));
        assertEquals(App.Agent, js(web, "getAgent_id"));
        assertTrue(android.text.TextUtils.isEmpty((String) js(web, "getToken")));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        loginFrom(a, 12, "tester", "123456");
        String token = (String) js(web, "getToken");
        assertFalse(token.isEmpty());
        assertEquals("tester", js(web, "getPhone"));
        // After login the page reloads with platform and the new token appended. Pausing and
        // resuming loads the same address again.
        assertEquals(EVENT + "?platform=android&access_token=" + token, shadowOf(web).getLastLoadedUrl());
        c.pause().resume(); // back on the page, it loads again with the token
        assertEquals(EVENT + "?platform=android&access_token=" + token, shadowOf(web).getLastLoadedUrl());
    }

    // J32: a logged-in page carries the token; its login link and the bridge's Login log in again and reload once
    @Test
    public void webPageLoginLinkAndRelogin() throws Exception {
        AppHost.login("player2", "abc123");
        String first = com.dortatec.utils.T.getToken(null);
        WebViewActivity a = open(WebViewActivity.class, "url", EVENT, "title", "活动");
        WebView web = a.findViewById(R.id.webView);
        // A logged-in user gets the token appended from the first load.
        assertEquals(EVENT + "?platform=android&access_token=" + first, shadowOf(web).getLastLoadedUrl());

        // The login link is intercepted and asks for a login under request 200. Other links return
        // false, so the WebView loads them itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/mhdmx/log.html"));
        loginFrom(a, 200, "tester", "123456");
        String second = com.dortatec.utils.T.getToken(null);
        assertEquals(EVENT + "?platform=android&access_token=" + second, shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/events/2.html"));

        // The bridge's Login clears the token before asking for a login again, this time under
        // request 66.
        js(web, "Login");
        assertTrue(android.text.TextUtils.isEmpty(com.dortatec.utils.T.getToken(null)));
        loginFrom(a, 66, "player2", "abc123");
        String third = com.dortatec.utils.T.getToken(null);
        assertEquals(EVENT + "?platform=android&access_token=" + third, shadowOf(web).getLastLoadedUrl());

        a.findViewById(R.id.rl_left_aft).performClick();
        assertTrue(a.isFinishing());
    }

    // J32: the bridge gives the token and phone to the page's own https site only, not to where the page went on to
    @Test
    public void webPageBridgeOnItsOwnSiteOnly() throws Exception {
        AppHost.login("tester", "123456");
        WebViewActivity a = open(WebViewActivity.class, "url", EVENT, "title", "活动");
        WebView web = a.findViewById(R.id.webView);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The bridge answers with the token and phone only while the started page is on the
        // portal's https host. Another host, or plain http, gets empty strings.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(com.dortatec.utils.T.getToken(null), js(web, "getToken"));
        assertEquals("tester", js(web, "getPhone"));
        for (String other : new String[] {"https://www.partner.example/a.html", "http://portal.example/events/2.html"}) {
            client.onPageStarted(web, other, null);
            assertEquals("", js(web, "getToken"));
            assertEquals("", js(web, "getPhone"));
        }
    }

    // J32: the agreement from the register screen opens in its own web page; its links stay in it
    @Test
    public void agreementPage() throws Exception {
        RegistActivity reg = open(RegistActivity.class);
        reg.findViewById(R.id.tv_xy).performClick();
        Intent i = started(UserAllowActivity.class);
        UserAllowActivity a = open(UserAllowActivity.class, i);
        assertEquals("用户协议", text(a, R.id.v_title));
        WebView wb = a.findViewById(R.id.wb);
        assertEquals(i.getStringExtra("url"), shadowOf(wb).getLastLoadedUrl());
        assertTrue(i.getStringExtra("url").endsWith("/app/yonghuxieyi.html"));
        // Links in the agreement are intercepted and loaded into the same WebView, so they never
        // leave this screen.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, "https://portal.example/app/privacy.html"));
        assertEquals("https://portal.example/app/privacy.html", shadowOf(wb).getLastLoadedUrl());
        a.findViewById(R.id.rl_left).performClick();
        assertTrue(a.isFinishing());
    }
}
