/*
 * Drives the game screens under Robolectric through the AppHost helpers. Each test opens an
 * activity with its intent extras and waits for the asynchronous load to fill views. It then
 * clicks and checks on-screen text, the next started intent, toasts or log output. The static
 * helpers game and share are reused across tests and by GiftJobsTest; game returns only a fully
 * loaded page. Tests that need a session call AppHost.login first, and several set the stored
 * "token" to "lapsed" and then back to "" to make one request fail, so the order of those puts
 * matters.
 */
package com.dortatec;

import static com.dortatec.AppHost.click;
import static com.dortatec.AppHost.list;
import static com.dortatec.AppHost.open;
import static com.dortatec.AppHost.opens;
import static com.dortatec.AppHost.row;
import static com.dortatec.AppHost.rowTexts;
import static com.dortatec.AppHost.rows;
import static com.dortatec.AppHost.started;
import static com.dortatec.AppHost.tap;
import static com.dortatec.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortatec.fmt.TypeBFragment;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.CardNumActivity;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.GameNumActivity;
import com.dortatec.ui.GameTypeActivity;
import com.dortatec.ui.GameTypeListActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.MyGameActivity;
import com.dortatec.ui.NewsInfoActivity;
import com.dortatec.ui.PictureDetailActivity;
import com.dortatec.ui.SpecialDetailActivity;
import com.dortatec.ui.SpecialsActivity;
import com.dortatec.ui.SqGameActivity;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.ui.WebViewActivity;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Game page (J14, J30), collect (J15, J21), share (J16), categories (J22), column (J23), specials (J24). */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends AppHost {

    /**
     * Opens the detail page for a client_id and returns only once the parameter grid holds its six
     * entries, the sign that the game's data has arrived. Callers can then read texts and click
     * without waiting themselves; item 0 is the size line and item 5 the date line, as
     * gamePageTabsAndScreenshots checks.
     */
    static GameDetailActivity game(String id) throws Exception {
        GameDetailActivity a = open(GameDetailActivity.class, "client_id", id);
        GridView params = a.findViewById(R.id.gv_game_params);
        AppHost.await(() -> params.getAdapter().getCount() == 6, 10000);
        return a;
    }

    @Test
    public void gamePageTabsAndScreenshots() throws Exception {
        // The texts, sizes and screenshot count asserted below are the data served for game "3".
        GameDetailActivity a = game("3");
        assertTrue(AppHost.texts(a.getWindow().getDecorView()).containsAll(List.of("暗影猎手", "黑夜中的猎杀")));
        GridView params = a.findViewById(R.id.gv_game_params);
        assertEquals("大小: 88.0M", params.getAdapter().getItem(0));
        assertEquals("时间: 2017-06-20", params.getAdapter().getItem(5));

        // J30: a screenshot opens full screen at its place
        LinearLayout shots = a.findViewById(R.id.ll_vp);
        // Screenshot views are added as children after the load, so all three must be present
        // before the middle one is clicked.
        AppHost.await(() -> shots.getChildCount() == 3, 10000);
        shots.getChildAt(1).performClick();
        // Child index 1 is zero-based and the viewer's counter is one-based, so the middle shot
        // must open at "2/3".
        assertEquals("2/3", text(opens(PictureDetailActivity.class), R.id.page_text));

        // tabs: gifts, then back to details; the community and all-gifts links
        a.findViewById(R.id.gift).performClick();
        // Checked right after the click, with no wait, so the tab switch must hide the details
        // pane synchronously.
        assertEquals(View.GONE, a.findViewById(R.id.game_detail).getVisibility());
        // this game has no gifts: the retry placeholder, and the refresh ends
        AppHost.await(() -> a.findViewById(R.id.gift_null).getVisibility() == View.VISIBLE, 10000);
        // Once the empty placeholder shows, the "正在刷新" label must be gone, so a load with no gifts
        // still ends the pull-to-refresh.
        assertFalse(AppHost.texts(a.findViewById(R.id.prl)).contains("正在刷新"));
        a.findViewById(R.id.rl_game).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.game_detail).getVisibility());
        a.findViewById(R.id.strategy).performClick();
        // The community link carries the game's name as the "name" extra.
        assertEquals("暗影猎手", started(SqGameActivity.class).getStringExtra("name"));
        a.findViewById(R.id.tv_others).performClick();
        // The all-gifts link opens the gift list with type 0; the default of -1 makes an absent
        // extra fail the check.
        assertEquals(0, started(CardNumActivity.class).getIntExtra("type", -1));

        // a game the server doesn't know: the message, and the page closes
        GameDetailActivity none = open(GameDetailActivity.class, "client_id", "999");
        // For the unknown id "999" the activity finishes itself, and the toast is read only after
        // that.
        AppHost.await(none::isFinishing, 10000);
        assertEquals("加载游戏有误，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectGamesAndSeeMyCollections() throws Exception {
        // a guest is sent to log in first
        GameDetailActivity guest = game("4");
        // As a guest, the collect button leads to LoginActivity instead of collecting.
        guest.findViewById(R.id.rl_right_bf).performClick();
        started(LoginActivity.class);

        // From here on a session exists, so the collect taps below succeed.
        AppHost.login(AppHost.user("gm", "pw4444"), "pw4444");
        for (String id : new String[]{"4", "6"}) {
            // Games 4 and 6 are collected through the page's button, each tap expecting the 收藏成功
            // toast.
            tap(game(id).findViewById(R.id.rl_right_bf), "收藏成功");
        }
        // two posts collected on their web pages (the page's 收藏 form)
        for (String tid : new String[]{"2", "4"}) {
            // Posts are collected through the server call itself with the access_token from
            // T.getToken, and a status of 1 means the call was accepted.
            assertEquals(1, AppHost.call("https://portal.example/testcomm/collect", "tid", tid,
                    "access_token", T.getToken("")).getInt("status"));
        }
        MyGameActivity mine = open(MyGameActivity.class);
        // MyGameActivity keeps itself in a static instance field, and that field must point to the
        // screen just opened.
        assertEquals(mine, MyGameActivity.instance);
        assertEquals("我的收藏", text(mine, R.id.v_title));
        ListView games = list(mine, R.id.lv);
        // Exactly what was collected above: two games here and two posts below.
        assertEquals(2, rows(games).size());
        assertTrue(rowTexts(games).containsAll(List.of("王国守卫", "跳跳小球")));
        // The row is found by its title, and 跳跳小球 must open the detail page for client_id "6".
        games.performItemClick(row(games, "跳跳小球"), 1, 1);
        assertEquals("6", started(GameDetailActivity.class).getStringExtra("client_id"));
        ListView posts = list(mine, R.id.plv);
        assertEquals(2, rows(posts).size());
        assertTrue(rowTexts(posts).containsAll(List.of("分享我的角色截图", "龙城争霸招收盟友")));
        // The first post row must be post 4, the later of the two posts collected.
        posts.performItemClick(rows(posts).get(0), 0, 0);
        assertEquals("4", started(SqWebViewActivity.class).getStringExtra("id"));

        // the page shows the game as collected; a second tap removes it
        tap(game("4").findViewById(R.id.rl_right_bf), "取消收藏成功");
        // A fresh MyGameActivity reloads the list, and only game 6 must remain.
        ListView after = list(open(MyGameActivity.class), R.id.lv);
        assertEquals(1, rows(after).size());
        assertFalse(rowTexts(after).contains("王国守卫"));
    }

    /** Taps share and picks the first platform; what the share carried. */
    static String share(Activity a) throws Exception {
        // Log and toast state are cleared first, so the log entry read at the end and the awaited
        // toast belong to this share only.
        ShadowLog.clear();
        ShadowToast.reset();
        a.findViewById(R.id.rl_right).performClick();
        // The dialog appears after the click, so the latest dialog is polled until it is showing;
        // returning null keeps await polling.
        AlertDialog d = AppHost.await(() -> {
            AlertDialog x = ShadowAlertDialog.getLatestAlertDialog();
            return x != null && x.isShowing() ? x : null;
        }, 10000);
        // Item 0 is the first platform in the share panel.
        shadowOf(d).clickOnItem(0);
        AppHost.toast("分享成功");
        // Resetting here keeps the next share's poll from picking up this dialog.
        ShadowAlertDialog.reset();
        // The share's content is read from the first "ShareAction" log entry, which carries the
        // link and, in brackets, the title.
        return ShadowLog.getLogsForTag("ShareAction").get(0).msg;
    }

    @Test
    public void shareGameCardNewsSpecialAndPage() throws Exception {
        // Each screen shares its own content. The game and gift pages share share/<id>.html with
        // the name, and news shares its page. The special shares its special_id with title and
        // description, and the web page shares its own URL with the query x=1 replaced by share=1.
        assertTrue(share(game("2")).contains("https://games.example/share/2.html [方块消消乐]"));
        assertTrue(share(GiftJobsTest.detail("1")).contains("https://gifts.example/share/1.html [星辰传说新手礼包]"));
        NewsInfoActivity news = open(NewsInfoActivity.class, "id", "1", "title", "新闻详情");
        // Share is tapped only once the article text is shown.
        AppHost.await(() -> AppHost.texts(news.getWindow().getDecorView()).contains("星辰传说开启新版本"), 10000);
        assertTrue(share(news).contains("https://portal.example/news/1.html"));
        SpecialDetailActivity sp = open(SpecialDetailActivity.class, "special_id", "2", "title", "角色扮演精选",
                "titlepic", "https://app.example/img/special/2.png");
        assertTrue(share(sp).contains("special_id=2 [角色扮演精选] 角色扮演精选游戏大合集"));
        WebViewActivity web = open(WebViewActivity.class, "url", "https://portal.example/events/1.html?x=1", "title", "活动详情");
        assertTrue(share(web).contains("https://portal.example/events/1.html?share=1 [活动详情]"));

        // backing out of the share panel cancels
        ShadowToast.reset();
        web.findViewById(R.id.rl_right).performClick();
        // Cancelling the dialog, rather than picking an item, must toast 分享取消.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppHost.toast("分享取消");
    }

    @Test
    public void categoriesNewAndHot() throws Exception {
        GameTypeActivity types = open(GameTypeActivity.class);
        LinearLayout genres = types.findViewById(R.id.ll_content);
        // Four genre blocks are added after the load, and the test does not rely on their order.
        AppHost.await(() -> genres.getChildCount() == 4, 10000);
        View rpg = genres.getChildAt(0);
        // Steps from child 0 until a block whose texts contain 角色扮演.
        for (int i = 1; !AppHost.texts(rpg).contains("角色扮演"); i++) rpg = genres.getChildAt(i);
        GridView grid = rpg.findViewById(R.id.gv_content);
        // The second cell (index 1) of the 角色扮演 grid is game 5.
        click(grid, 1);
        assertEquals("5", started(GameDetailActivity.class).getStringExtra("client_id"));
        rpg.findViewById(R.id.tv_new_more).performClick();
        Intent more = started(GameTypeListActivity.class);
        // The "more" link passes the genre's name as the title extra.
        assertEquals("角色扮演", more.getStringExtra("title"));

        // The captured intent is reused, so the list opens exactly as the link would open it.
        GameTypeListActivity genre = open(GameTypeListActivity.class, more);
        assertEquals("角色扮演", text(genre, R.id.v_title));
        ListView lv = list(genre, R.id.plv);
        assertEquals(2, rows(lv).size());
        lv.performItemClick(row(lv, "星辰传说"), 0, 0);
        assertEquals("1", started(GameDetailActivity.class).getStringExtra("client_id"));
        // past the last page a pull-up loads nothing more
        genre.onPullUpToRefresh(null);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(lv).size());

        // "new" and "hot" are list keys: the screen shows 本周新游 or 热门推荐 as its title and loads that
        // list.
        GameTypeListActivity fresh = open(GameTypeListActivity.class, "title", "new");
        assertEquals("本周新游", text(fresh, R.id.v_title));
        assertEquals("星辰传说2", AppHost.texts(rows(list(fresh, R.id.plv)).get(0)).get(0));
        GameTypeListActivity hot = open(GameTypeListActivity.class, "title", "hot");
        assertEquals("热门推荐", text(hot, R.id.v_title));
        ListView hl = list(hot, R.id.plv);
        assertEquals("方块消消乐", AppHost.texts(rows(hl).get(0)).get(0));
        // a load-more that fails (a lapsed session) ends, and the next pull-up asks for that page again
        SPUtil.putString("token", "lapsed");
        hl.setSelection(9);
        View plv = hot.findViewById(R.id.plv);
        // Waiting for the loading footer to appear and then vanish proves that the failed load ran
        // and ended.
        AppHost.await(() -> AppHost.texts(plv).contains("正在加载"), 10000);
        AppHost.await(() -> !AppHost.texts(plv).contains("正在加载"), 10000);
        SPUtil.putString("token", "");
        // With the token cleared, the pull-up must fetch page 2 again: 10 rows plus 4 makes 14, so
        // the failed page was not counted as loaded.
        hot.onPullUpToRefresh(null);
        AppHost.await(() -> rows(hl).size() == 14, 10000);
        ShadowToast.reset();
        // Pull-down reloads only page 1, back to 10 rows, and no 没有更多了 toast may show because a
        // second page exists.
        hot.onPullDownToRefresh(null);
        AppHost.await(() -> rows(hl).size() == 10, 10000);
        assertFalse(ShadowToast.showedToast("没有更多了")); // page 1 of 2: more to come
    }

    /** The feature list, a tab that no screen hosts: its pull-down refresh ends. */
    @Test
    public void featureTabEndsItsRefresh() throws Exception {
        // No screen hosts TypeBFragment, so a bare FragmentActivity holds it; commitNow attaches
        // it before its views are looked up.
        FragmentActivity b = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        b.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TypeBFragment()).commitNow();
        PullToRefreshListView lv = b.findViewById(R.id.lv);
        ListView rows = lv.getRefreshableView();
        // Rows exist only once the count exceeds the header and footer views.
        AppHost.await(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 10000); // the first load is in
        lv.doPullRefreshing(true, 0);
        // one task at a time, so the pull's own answer cannot end it before it is seen
        for (int i = 0; i < 100 && !AppHost.texts(lv).contains("正在刷新"); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertTrue(AppHost.texts(lv).contains("正在刷新"));
        // After being seen, the refresh must end by itself.
        AppHost.await(() -> !AppHost.texts(lv).contains("正在刷新"), 10000);
    }

    @Test
    public void gameColumnRowsAndEmptyColumn() throws Exception {
        // Column type 1 filtered by genre "xxyz", and the title extra is shown as given.
        GameNumActivity col = open(GameNumActivity.class, "type", 1, "genre", "xxyz", "title", "休闲益智");
        assertEquals("休闲益智", text(col, R.id.v_title));
        ListView lv = list(col, R.id.plv);
        assertEquals(2, rows(lv).size());
        View first = row(lv, "方块消消乐");
        // The row's info line joins size, genre and download count with "  |  ".
        assertTrue(AppHost.texts(first).contains("18.4M  |  休闲益智  |  12.1万下载"));
        // The hascard marker is visible on one row and hidden on the other, so it follows each
        // row's data.
        assertEquals(View.VISIBLE, first.findViewById(R.id.hascard).getVisibility());
        assertEquals(View.GONE, row(lv, "跳跳小球").findViewById(R.id.hascard).getVisibility());
        // Both rows sit on the last page, so the footer already reads 没有更多了~ without a pull.
        assertEquals("没有更多了~", text(col, R.id.tv_foot));
        lv.performItemClick(first, 0, 0);
        assertEquals("2", started(GameDetailActivity.class).getStringExtra("client_id"));

        // a load-more that fails (a lapsed session) is asked for again by the next pull-up
        GameNumActivity hot = open(GameNumActivity.class, "type", 0, "listType", "hot", "title", "热门游戏");
        ListView hl = list(hot, R.id.plv);
        SPUtil.putString("token", "lapsed");
        hot.onPullUpToRefresh(null);
        // A failed pull-up leaves page at 1, so the failed page is not counted.
        AppHost.await(() -> hot.page == 1, 10000);
        SPUtil.putString("token", "");
        hot.onPullUpToRefresh(null);
        // With the token cleared, the next pull-up loads page 2 again: 10 + 4 = 14 rows.
        AppHost.await(() -> rows(hl).size() == 14, 10000);

        // Type 4 looks up by name. With no match the empty layout shows, and with no title extra
        // the default 游戏列表 is the title.
        GameNumActivity none = open(GameNumActivity.class, "type", 4, "name", "没有这个游戏");
        AppHost.await(() -> none.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals("游戏列表", text(none, R.id.v_title));
    }

    @Test
    public void specialsAndTheirGames() throws Exception {
        SpecialsActivity all = open(SpecialsActivity.class);
        GridView grid = ((com.dortatec.pullrefresh.PullToRefreshGridView) all.findViewById(R.id.pgv)).getRefreshableView();
        // Three specials fill one page, and that page is also the last one.
        AppHost.await(() -> grid.getAdapter().getCount() == 3, 10000);
        AppHost.toast("没有更多了"); // its one page is its last
        click(grid, 0);
        SpecialDetailActivity sp = opens(SpecialDetailActivity.class);
        assertEquals("暑期必玩", text(sp, R.id.content));
        ListView lv = sp.findViewById(R.id.lv);
        // The special's three games load after the page opens; rowTexts spans all rows, so the
        // 88.0M size can be matched.
        AppHost.await(() -> lv.getAdapter().getCount() == 3, 10000);
        assertTrue(rowTexts(lv).containsAll(List.of("方块消消乐", "暗影猎手", "跳跳小球", "88.0M")));
        // The row's download button opens the game's detail page, here client_id "3".
        row(lv, "暗影猎手").findViewById(R.id.tv_download).performClick();
        assertEquals("3", started(GameDetailActivity.class).getStringExtra("client_id"));

        SpecialDetailActivity none = open(SpecialDetailActivity.class, "special_id", "99", "title", "无");
        // For an unknown special the tip layout shows and the list adapter stays empty.
        AppHost.await(() -> none.findViewById(R.id.ll_tip).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, none.<ListView>findViewById(R.id.lv).getAdapter().getCount());
    }
}
