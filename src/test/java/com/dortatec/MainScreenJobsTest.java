/*
 * Robolectric tests that drive MainActivity through its four bottom-bar tabs, and GuideActivity
 * through its single page, against a local server. Each test builds a fresh MainActivity and
 * switches tabs with tab(), which clicks a bottom radio button and then looks through the fragment
 * manager until that tab's fragment is visible. The tests wait with AppHost.await for lists loaded
 * over the network before checking rows, toasts and the intents of screens they start. Community
 * tests first create their own user and posts through AppHost.call, so rows can be found by the
 * "name 帖n" titles. Tests that change shared state, such as the stored token or the OkHttpUtils
 * client, put it back before they go on.
 */
package com.dortatec;

import static com.dortatec.AppHost.click;
import static com.dortatec.AppHost.shownRow;
import static com.dortatec.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.fmt.MsgFourFragment;
import com.dortatec.fmt.MsgOneFragment;
import com.dortatec.fmt.MsgThreeFragment;
import com.dortatec.fmt.OneFragment;
import com.dortatec.fmt.SQFragment;
import com.dortatec.fmt.ThreeFragment;
import com.dortatec.fmt.TwoFragment;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.GameTypeActivity;
import com.dortatec.ui.GameTypeListActivity;
import com.dortatec.ui.GuideActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.MainActivity;
import com.dortatec.ui.MoreSqActivity;
import com.dortatec.ui.NewsInfoActivity;
import com.dortatec.ui.SQMyFollowActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SpecialDetailActivity;
import com.dortatec.ui.SpecialsActivity;
import com.dortatec.ui.SqGameActivity;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The main screen (jobs-ui J1, jobs-fmt J1-J4): its four tabs and the guide, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenJobsTest extends AppHost {
    /**
     * Password shared by the users the community tests create and by posts() when it fetches their
     * token; it must match what AppHost.user was given.
     */
    private static final String PW = "ms1234";

    /**
     * MainActivity is built directly here, so App.screenWidth_px is set from the configured
     * qualifiers instead: 360dp at xhdpi (density 2.0) gives 720 px.
     */
    @Before
    public void measured() {
        // LogoActivity measures the screen before the main screen opens
        App.screenWidth_px = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Visits all four tabs and checks each fragment's heading text. It also checks that the first
     * tab is hidden once another is chosen, that returning to it gives back the same instance, and
     * that the footer bar stays visible throughout.
     */
    @Test
    public void bottomBarSwitchesTabs() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, MainActivity.rl_foot.getVisibility());
        OneFragment one = tab(m, R.id.rb00, OneFragment.class);
        assertTrue(AppHost.texts(one.getView()).contains("精品推荐"));
        assertTrue(AppHost.texts(tab(m, R.id.rb01, TwoFragment.class).getView()).contains("发现"));
        assertTrue(AppHost.texts(tab(m, R.id.rb02, ThreeFragment.class).getView()).containsAll(List.of("新闻", "评测", "攻略")));
        assertTrue(AppHost.texts(tab(m, R.id.rb03, SQFragment.class).getView()).contains("社区"));
        assertFalse(one.isVisible());
        // assertSame proves the fragment manager reuses the existing fragment instead of adding a
        // new one when the tab is chosen again.
        assertSame(one, tab(m, R.id.rb00, OneFragment.class));
        assertEquals(View.VISIBLE, MainActivity.rl_foot.getVisibility());
    }

    @Test
    public void featuredGamesPageRefreshAndOpen() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The featured tab is shown by default, so it is the first fragment in the manager and no
        // click is needed.
        OneFragment one = (OneFragment) m.getSupportFragmentManager().getFragments().get(0);
        ListView lv = ((PullToRefreshListView) one.getView().findViewById(R.id.plv)).getRefreshableView();
        // the tab loads page 1 on opening and once more from its delayed pull-down
        int[] loads = {rowCount(lv) > 0 ? 1 : 0};
        lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        AppHost.await(() -> loads[0] >= 2, 20000);
        // Page 1 holds 10 rows.
        assertEquals(10, rowCount(lv));
        assertEquals("星辰传说", title(lv, 0));
        // a load-more that fails (a lapsed session) ends, and the next pull-up asks for that page again
        SPUtil.putString("token", "lapsed");
        one.onPullUpToRefresh(null);
        // Reads the private page counter by reflection; after the failed load it must be back at
        // 1, so the next pull-up asks for page 2 again.
        Field page = OneFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        AppHost.await(() -> page.getInt(one) == 1, 20000);
        SPUtil.putString("token", "");
        // With the token restored, the retried page 2 brings one more row: 10 + 1 = 11.
        one.onPullUpToRefresh(null);
        AppHost.await(() -> rowCount(lv) == 11, 20000);
        assertEquals("城市建造师", title(lv, 10));
        ShadowToast.reset();
        // With no further page, this pull-up shows its toast straight away, which is why it is
        // asserted without waiting; the row count stays at 11.
        one.onPullUpToRefresh(null);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rowCount(lv));
        ShadowToast.reset();
        // A pull-down restarts from page 1, bringing back 10 rows. The no-more toast must not
        // appear, because a second page still follows.
        one.onPullDownToRefresh(null);
        AppHost.await(() -> rowCount(lv) == 10, 20000);
        assertFalse(ShadowToast.showedToast("没有更多了")); // page 1 of 2: more to come

        // The third row carries client_id "3".
        click(lv, 2);
        assertEquals("3", started(GameDetailActivity.class).getStringExtra("client_id"));
        // v_right is the title bar's right-hand action, which opens the search screen.
        TextView search = one.getView().findViewById(R.id.v_right);
        search.performClick();
        started(SearchGameActivity.class);
    }

    @Test
    public void discoverSectionsOpenTheirScreens() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        View v = tab(m, R.id.rb01, TwoFragment.class).getView();
        // ll_zt turning visible marks the discover data as loaded, and the checks below rely on it
        // without waiting again.
        AppHost.await(() -> v.findViewById(R.id.ll_zt).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_banner).getVisibility());
        assertTrue(AppHost.texts(v.findViewById(R.id.banner)).contains("星辰传说2 全新上线"));
        // bannerPage returns the banner's first page view; tapping it opens game 5.
        bannerPage(v).performClick();
        assertEquals("5", started(GameDetailActivity.class).getStringExtra("client_id"));

        AdapterView<?> gvNew = v.findViewById(R.id.gv_new), gvHot = v.findViewById(R.id.gv_hot);
        // Renders the first cell of the new-games grid directly through its adapter and reads its
        // first text.
        assertEquals("星辰传说2", AppHost.texts(gvNew.getAdapter().getView(0, null, gvNew)).get(0));
        click(gvNew, 0);
        assertEquals("5", started(GameDetailActivity.class).getStringExtra("client_id"));
        click(gvHot, 0);
        assertEquals("2", started(GameDetailActivity.class).getStringExtra("client_id"));
        // The two "more" links open the same list screen, told apart only by the title extra:
        // "new" or "hot".
        v.findViewById(R.id.tv_new_more).performClick();
        assertEquals("new", started(GameTypeListActivity.class).getStringExtra("title"));
        v.findViewById(R.id.tv_hot_more).performClick();
        assertEquals("hot", started(GameTypeListActivity.class).getStringExtra("title"));

        // morezhuanti opens the topic list, and rl_tj opens the featured topic 1. The mgv grid's
        // second cell opens topic 2 and passes its title.
        v.findViewById(R.id.morezhuanti).performClick();
        started(SpecialsActivity.class);
        v.findViewById(R.id.rl_tj).performClick();
        assertEquals("1", started(SpecialDetailActivity.class).getStringExtra("special_id"));
        click(v.findViewById(R.id.mgv), 1);
        Intent sp = started(SpecialDetailActivity.class);
        assertEquals("2", sp.getStringExtra("special_id"));
        assertEquals("角色扮演精选", sp.getStringExtra("title"));

        // Left action opens game types; right action opens search.
        TextView types = v.findViewById(R.id.v_left), search = v.findViewById(R.id.v_right);
        types.performClick();
        started(GameTypeActivity.class);
        search.performClick();
        started(SearchGameActivity.class);
    }

    @Test
    public void newsTabsListPageAndOpen() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThreeFragment three = tab(m, R.id.rb02, ThreeFragment.class);
        // child() waits until the pager's child fragment has a view, since its list is read at
        // once.
        View news = child(three, MsgOneFragment.class).getView();
        ListView lv = news.findViewById(R.id.lv);
        AppHost.await(() -> rowCount(lv) == 10, 20000);
        assertEquals("星辰传说开启新版本", AppHost.texts(lv.getAdapter().getView(0, null, lv)).get(0));
        MsgOneFragment one = child(three, MsgOneFragment.class);
        // offline, a reload fails and page 1 stays listed; back online the pull-up asks for page 2, not page 1 again
        java.lang.reflect.Field client = com.zhy.http.okhttp.OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        boolean[] asked = {false};
        client.set(null, new okhttp3.OkHttpClient.Builder().addInterceptor(c -> {
            asked[0] = true;
            throw new java.io.IOException("offline");
        }).build());
        try {
            one.onPullDownToRefresh(null);
            // The wait ensures the request was really attempted; the idle then lets the failure be
            // handled on the main thread.
            AppHost.await(() -> asked[0], 10000);
            AppHost.idle(300);
        } finally {
            client.set(null, null);
        }
        // After the failed reload, page 1's 10 rows are still listed, so this pull-up must fetch
        // page 2 and bring the total to 11.
        one.onPullUpToRefresh(null);
        AppHost.await(() -> rowCount(lv) == 11, 20000);
        assertEquals("海岛大亨周年庆", AppHost.texts(lv.getAdapter().getView(10, null, lv)).get(0));
        // The no-more footer stays hidden until a pull-up finds no further page; the next pull-up
        // shows it without waiting.
        assertEquals(View.GONE, news.findViewById(R.id.tv_foot_nomore).getVisibility());
        one.onPullUpToRefresh(null);
        assertEquals(View.VISIBLE, news.findViewById(R.id.tv_foot_nomore).getVisibility());
        assertEquals(11, rowCount(lv));
        // Opening a news row passes its id together with the detail screen's title text.
        click(lv, 0);
        Intent info = started(NewsInfoActivity.class);
        assertEquals("1", info.getStringExtra("id"));
        assertEquals("新闻详情", info.getStringExtra("title"));
        AppHost.await(() -> AppHost.texts(news.findViewById(R.id.banner)).contains("星辰传说开启新版本"), 20000);
        AppHost.idle(600); // a person taps again later than the double-tap guard (T.isFastClick)
        bannerPage(news).performClick();
        assertEquals("1", started(NewsInfoActivity.class).getStringExtra("id"));

        // Finds the evaluation tab by its label instead of its position; clicking it selects pager
        // page 1, the second page.
        for (int i = 0; i < three.getTab().getChildCount(); i++) {
            TextView t = (TextView) three.getTab().getChildAt(i);
            if ("评测".equals(t.getText().toString())) t.performClick();
        }
        assertEquals(1, three.getViewPager().getCurrentItem());
        // The evaluation list has 2 rows, with the first opening id 4. The guide list has 3 rows,
        // with the first opening id 7.
        ListView eval = child(three, MsgThreeFragment.class).getView().findViewById(R.id.lv);
        AppHost.await(() -> rowCount(eval) == 2, 20000);
        click(eval, 0);
        info = started(NewsInfoActivity.class);
        assertEquals("4", info.getStringExtra("id"));
        assertEquals("评测详情", info.getStringExtra("title"));
        // child() only needs the fragment to have a view, so the guide page is reached without
        // selecting its tab.
        ListView guide = child(three, MsgFourFragment.class).getView().findViewById(R.id.lv);
        AppHost.await(() -> rowCount(guide) == 3, 20000);
        click(guide, 0);
        info = started(NewsInfoActivity.class);
        assertEquals("7", info.getStringExtra("id"));
        assertEquals("攻略详情", info.getStringExtra("title"));
    }

    @Test
    public void communityFeedPagesAndGuestLikes() throws Exception {
        // Creates a user and 11 posts before the screen opens. tids keep post order, so
        // tids.get(10) is post 11, the newest.
        String name = AppHost.user("ms", PW);
        List<String> tids = posts(name, 11);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        SQFragment sq = tab(m, R.id.rb03, SQFragment.class);
        ListView lv = sq.getView().findViewById(R.id.mListView);
        // shownRow finds the newest post's row; page 1 holds 10 rows.
        shownRow(lv, name + " 帖11");
        assertEquals(10, rowCount(lv));
        View banner = sq.getView().findViewById(R.id.banner);
        assertTrue(AppHost.texts(banner).contains("社区发帖有奖"));
        bannerPage(sq.getView()).performClick();
        // The banner opens the web view with type "banner" and the banner's link.
        Intent web = started(SqWebViewActivity.class);
        assertEquals("banner", web.getStringExtra("type"));
        assertEquals("https://portal.example/testcomm/act.html?id=1", web.getStringExtra("url"));

        // pull-up pages on until the last page, which ends paging
        ShadowToast.reset();
        // Pulls up until the no-more toast appears, at most 30 times. Each pass waits for the row
        // count to grow, so a pull-up that adds nothing fails in await instead of looping.
        for (int k = 0; k < 30 && !ShadowToast.showedToast("没有更多了"); k++) {
            int before = rowCount(lv);
            sq.onPullUpToRefresh(null);
            AppHost.await(() -> rowCount(lv) > before, 20000);
        }
        // The full post count is read straight from the server's list endpoint, and the feed must
        // list exactly that many after paging.
        int all = AppHost.call("https://app.example/api/postget").getJSONObject("data").getJSONArray("data").length();
        assertEquals(all, rowCount(lv));
        shownRow(lv, name + " 帖1");
        assertFalse(ShadowToast.showedToast("获取数据失败"));
        ShadowToast.reset();
        // One more pull-up after the end toasts again without a request and adds no rows.
        sq.onPullUpToRefresh(null);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(all, rowCount(lv));

        // a guest's like counts on the server and is kept on the device; a second one is refused
        TextView zan = shownRow(lv, name + " 帖11").findViewById(R.id.tv_zan_num);
        assertEquals("赞 0", zan.getText().toString());
        zan.performClick();
        AppHost.await(() -> "已赞".equals(zan.getText().toString()), 20000);
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        sq.onPullDownToRefresh(null);
        AppHost.await(() -> rowCount(lv) == 10, 20000);
        TextView again = shownRow(lv, name + " 帖11").findViewById(R.id.tv_zan_num);
        assertEquals("已赞", again.getText().toString());
        again.performClick();
        assertEquals("您已经赞过了，不能重复赞!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", likes(tids.get(10)));

        // a post opened from the feed comes back with its tid: the row shows its new counters
        View post = shownRow(lv, name + " 帖10");
        // Opening post 10 starts the detail screen for a result, with the post's tid as "id".
        lv.performItemClick(post, lv.getPositionForView(post), 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(tids.get(9), open.intent.getStringExtra("id"));
        // Adds a like on the server directly, as the detail screen would have done.
        AppHost.call("https://community.example/api/fabulous", "tid", tids.get(9), "type", "0");
        // The returned extras ("tz" plus the tid) make the feed refresh that row, which then shows
        // "赞 1"; the result code passed is 99.
        shadowOf(m).receiveResult(open.intent, 99, new Intent().putExtra("type", "tz").putExtra("id", tids.get(9)));
        AppHost.await(() -> AppHost.texts(shownRow(lv, name + " 帖10")).contains("赞 1"), 20000);
    }

    @Test
    public void communityFollowedStripMoreAndLoginLike() throws Exception {
        String name = AppHost.user("ms", PW);
        List<String> tids = posts(name, 1);
        // Follows community 13 through the server with the user's token and then logs in, so the
        // strip loads this follow.
        AppHost.call("https://community.example/api/follow", "game_id", "13", "on", "1", "access_token", AppHost.token(name, PW));
        AppHost.login(name, PW);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        SQFragment sq = tab(m, R.id.rb03, SQFragment.class);
        View v = sq.getView();
        AdapterView<?> gv = v.findViewById(R.id.gv);
        // The strip holds two cells: the followed community, followed by a trailing "more
        // communities" cell.
        AppHost.await(() -> v.findViewById(R.id.ll_new).getVisibility() == View.VISIBLE && gv.getCount() == 2, 20000);
        assertEquals(List.of("梦幻花园"), AppHost.texts(gv.getAdapter().getView(0, null, gv)));
        assertEquals(List.of("更多社区"), AppHost.texts(gv.getAdapter().getView(1, null, gv)));
        // Cell 1 opens MoreSqActivity. Cell 0 opens SqGameActivity with the community's name and
        // id 13. tv_more opens the follow list while logged in.
        click(gv, 1);
        started(MoreSqActivity.class);
        click(gv, 0);
        Intent game = started(SqGameActivity.class);
        assertEquals("梦幻花园", game.getStringExtra("name"));
        assertEquals("13", game.getStringExtra("id"));
        v.findViewById(R.id.tv_more).performClick();
        started(SQMyFollowActivity.class);

        // a user's like is kept by the server: after a reload the row still shows it
        ListView lv = v.findViewById(R.id.mListView);
        // A logged-in like is counted on the server, and after a reload the row still shows it as
        // liked.
        TextView zan = shownRow(lv, name + " 帖1").findViewById(R.id.tv_zan_num);
        zan.performClick();
        AppHost.await(() -> "已赞".equals(zan.getText().toString()), 20000);
        assertEquals("1", likes(tids.get(0)));
        sq.onPullDownToRefresh(null);
        AppHost.await(() -> "已赞".equals(((TextView) shownRow(lv, name + " 帖1").findViewById(R.id.tv_zan_num)).getText().toString()), 20000);

        // logged out elsewhere while the strip still shows: 更多 asks for a login
        T.toLogout();
        v.findViewById(R.id.tv_more).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void guideButtonSavesVersionAndGoesOn() throws Exception {
        // Starts the guide with isGetRedBag 2. The guide must show one page with its button
        // visible. The button must pass the extra on to MainActivity, store the app's version code
        // as "VersionCode" in the shared preferences, and finish the guide.
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("isGetRedBag", 2)).setup().get();
        View go = g.findViewById(R.id.guide_bottom_btn);
        assertEquals(1, ((android.support.v4.view.ViewPager) g.findViewById(R.id.guide_activity_vp)).getAdapter().getCount());
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(2, started(MainActivity.class).getIntExtra("isGetRedBag", 0));
        assertEquals(App.getVersionCode(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("dortatec", 0).getInt("VersionCode", -1));
        assertTrue(g.isFinishing());
    }

    // ---- helpers ----

    private static <F extends Fragment> F tab(MainActivity m, int rb, Class<F> c) throws Exception {
        // Clicks the bottom radio button, then asks AppHost.await (limit 5000 ms) for a visible
        // fragment of the requested class, returning null from the lambda until one appears.
        m.findViewById(rb).performClick();
        return AppHost.await(() -> {
            for (Fragment f : m.getSupportFragmentManager().getFragments()) {
                if (c.isInstance(f) && f.isVisible()) return c.cast(f);
            }
            return null;
        }, 5000);
    }

    private static <F extends Fragment> F child(Fragment parent, Class<F> c) throws Exception {
        return AppHost.await(() -> {
            // Looks only in the parent's child fragment manager, and requires a view because
            // callers use getView() at once.
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (c.isInstance(f) && f.getView() != null) return c.cast(f);
            }
            return null;
        }, 5000);
    }

    private static int rowCount(ListView lv) {
        // The list's count includes header and footer views: for example, 10 rows plus one header
        // and one footer give getCount 12 and a result of 10. A null adapter counts as 0, so this
        // can be polled before the list is set up.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static String title(ListView lv, int i) {
        // Renders row i fresh through the adapter, whether or not it is on screen, and returns its
        // first text.
        return AppHost.texts(lv.getAdapter().getView(i, null, lv)).get(0);
    }

    /** The banner's first page, as the user taps it. */
    private static View bannerPage(View root) throws Exception {
        // The banner's first child is its pager; its first page appears only after loading, hence
        // the wait.
        ViewGroup pager = (ViewGroup) ((ViewGroup) root.findViewById(R.id.banner)).getChildAt(0);
        return AppHost.await(() -> pager.getChildCount() > 0 ? pager.getChildAt(0) : null, 5000);
    }

    /** Posts of this user in the community of 梦幻花园 (13), as its post page writes them; their tids. */
    private static List<String> posts(String name, int n) throws Exception {
        // The token is fetched once. The "name 帖i" titles make rows findable, and each call's
        // data.tid is kept in post order.
        String tok = AppHost.token(name, PW);
        List<String> tids = new java.util.ArrayList<>();
        for (int i = 1; i <= n; i++) {
            tids.add(AppHost.call("https://community.example/testcomm/post_add", "gameid", "13", "title", name + " 帖" + i,
                    "content", "<p>第" + i + "帖</p>", "images", "", "access_token", tok).getJSONObject("data").getString("tid"));
        }
        return tids;
    }

    private static String likes(String tid) throws Exception {
        // Reads a post's like count, fabulous_num, as a string from the server.
        JSONObject p = AppHost.call("https://community.example/api/postinfo", "tid", tid);
        return p.getJSONObject("data").getString("fabulous_num");
    }
}
