/*
 * Builds the app's views inside bare Robolectric activities, runs the main looper and checks what
 * the rows, tabs and buttons show and which listeners, activities or services were set off. Every
 * test builds its own activity and data, so no test depends on another. host attaches a view and
 * drains the looper so that layout has run before any child is read. idleFor moves the looper
 * clock forward so delayed posts fire at an exact time. drag fakes a finger gesture for the
 * pull-to-refresh tests.
 */
package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortatec.adapter.BannerAdapter;
import com.dortatec.adapter.DownListAdapter;
import com.dortatec.bean.DownloadBean;
import com.dortatec.fmt.BaseFragment;
import com.dortatec.service.DownloadService;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.adapter.QuickExpandableListAdapter;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.MyGameActivity;
import com.dortatec.utils.New;
import com.dortatec.view.ImageCycleView;
import com.dortatec.view.MyFloatView;
import com.dortatec.view.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's lists, pull-to-refresh and carousel under Robolectric (issue 6). Nothing here calls
 * the network.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * Sets the view as the full-size content of a fresh activity (-1 is MATCH_PARENT both ways),
     * then drains the main looper. A ListView has no child rows until its layout pass has run, so
     * the child counts asserted later depend on this idle.
     */
    private static Activity host(View content) {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        act.setContentView(content, new ViewGroup.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task posted to fall due by
     * then. This is how a delay can be hit exactly, as with 499 ms and then 1 ms.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Used only as a Context here; views built with it are shown only once passed to host.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Pairs alternate arguments as key and value, so ("a", 1, "b", 2) gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException at kv[i + 1], a non-String key throws
     * ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = New.map();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Throws ClassCastException when the view with that id is not a TextView, and
     * NullPointerException when no such view exists.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Rows fill from the maps; a binder binds what it claims and leaves the rest to the default. */
    @Test
    public void quickAdapterFillsAndBinds() {
        Activity act = activity();
        final List<Map<String, Object>> data = New.list();
        data.add(row("message", "第一条", "time", "2020-01-01"));
        // This row has no "time" entry; the third assertion below expects its time view to be
        // empty.
        data.add(row("message", "第二条"));
        ListView lv = new ListView(act);
        // The keys and ids pair by index: "message" goes to R.id.title and "time" goes to
        // R.id.time.
        QuickAdapter adapter = new QuickAdapter(act, data, R.layout.item_feedbacklist,
                new String[]{"message", "time"}, new int[]{R.id.title, R.id.time});
        lv.setAdapter(adapter);
        host(lv);
        // Both rows must be laid out in the activity's window for the count to be 2.
        assertEquals(2, lv.getChildCount());
        assertEquals("第一条", text(lv.getChildAt(0), R.id.title));
        assertEquals("2020-01-01", text(lv.getChildAt(0), R.id.time));
        assertEquals("", text(lv.getChildAt(1), R.id.time));

        final List<String> seen = new ArrayList<>();
        // The binder is set after the first layout, so it takes effect only for rows bound again,
        // which the notifyDataSetChanged below forces.
        adapter.setViewBinder(new QuickAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View parent, View view, Object value, int position) {
                seen.add(position + ":" + value);
                // Returning true claims the title view, so the adapter's default text is not used
                // for it. Returning false for the time view leaves that view to the default
                // binding, which is why row 2 still shows its date.
                if (view.getId() == R.id.title) {
                    ((TextView) view).setText("#" + position + " " + data.get(position).get("message"));
                    return true;
                }
                return false;
            }
        });
        data.add(row("message", "第三条", "time", "2020-03-03"));
        adapter.notifyDataSetChanged();
        // Runs the relayout that the data change posted; without it the third row would not exist
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, lv.getChildCount());
        assertEquals("#2 第三条", text(lv.getChildAt(2), R.id.title));
        assertEquals("2020-03-03", text(lv.getChildAt(2), R.id.time));
        // "1:null" shows that the binder is called for rows bound again after the change and for a
        // key the row lacks, with a null value. "2:第三条" shows the new row's title is passed in
        // before the binder replaces it.
        assertTrue(seen.contains("2:第三条") && seen.contains("2:2020-03-03") && seen.contains("1:null"));
    }

    /** Groups and their children bind through their own binders with the right positions. */
    @Test
    public void expandableAdapterBindsGroupsAndChildren() {
        Activity act = activity();
        List<Map<String, Object>> groups = New.list();
        List<List<Map<String, Object>>> children = New.list();
        for (int i = 0; i < 2; i++) {
            // Each group row carries an Integer progress for the ProgressBar and a text
            // percentage. For i = 1 that is progress 41 and "41%", which are checked on the second
            // group.
            groups.add(row("Title", "游戏" + i, "Size", i + "MB", "progress", 40 + i, "tv_progress", (40 + i) + "%"));
            List<Map<String, Object>> c = New.list();
            c.add(row("delete", "删除"));
            children.add(c);
        }
        // The fifth group key "down" is never put in a row, so v_download shows only what the
        // group binder writes into it.
        QuickExpandableListAdapter adapter = new QuickExpandableListAdapter(act, groups,
                R.layout.item_elis_downlod_group,
                new String[]{"Title", "Size", "progress", "tv_progress", "down"},
                new int[]{R.id.tv_name, R.id.tv_size, R.id.progressbar, R.id.tv_progress, R.id.v_download},
                children, R.layout.item_elis_downlod_child, new String[]{"delete"}, new int[]{R.id.tv_delete});
        // Claims only v_download and gives it the group position in its text. Name, size, progress
        // and percentage fall through to the default binding.
        adapter.setGroupViewBinder(new QuickExpandableListAdapter.GroupViewBinder() {
            @Override
            public boolean setViewValue(View view, Object value, int position) {
                if (view.getId() == R.id.v_download) {
                    ((TextView) view).setText("暂停" + position);
                    return true;
                }
                return false;
            }
        });
        final List<String> childCalls = new ArrayList<>();
        adapter.setChildViewBinder(new QuickExpandableListAdapter.ChildViewBinder() {
            @Override
            public boolean setViewValue(View view, Object value, int parentPosition, int childPosition) {
                childCalls.add(parentPosition + "/" + childPosition + ":" + value);
                // Returning false keeps the default binding, so tv_delete still shows the child's
                // "删除".
                return false;
            }
        });
        ExpandableListView elv = new ExpandableListView(act);
        elv.setAdapter(adapter);
        host(elv);
        // Groups start collapsed, so only the two group rows are laid out.
        assertEquals(2, elv.getChildCount());
        View g1 = elv.getChildAt(1);
        assertEquals("游戏1", text(g1, R.id.tv_name));
        assertEquals("1MB", text(g1, R.id.tv_size));
        assertEquals(41, ((ProgressBar) g1.findViewById(R.id.progressbar)).getProgress());
        assertEquals("41%", text(g1, R.id.tv_progress));
        assertEquals("暂停1", text(g1, R.id.v_download));

        // Expanding group 1 puts its single child right after it, at index 2, which gives 3 rows.
        // Group 0 stays collapsed, so childCalls records only 1/0.
        elv.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, elv.getChildCount());
        assertEquals("删除", text(elv.getChildAt(2), R.id.tv_delete));
        assertEquals("[1/0:删除]", childCalls.toString());
    }

    /**
     * One pointer at x = 100: a DOWN at fromY, then ten MOVEs 16 ms apart, each a tenth further,
     * then an UP at 160 ms. For 50 to 350 the MOVEs fall at 80, 110 and so on up to 350. The final
     * idle lets posted animations and callbacks finish before anything is asserted.
     */
    private static void drag(View v, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 160, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts how often each refresh callback ran, so the tests can check both that a call happened
     * and that it did not repeat.
     */
    private static class Calls implements PullToRefreshBase.OnRefreshListener<ListView> {
        int down, up;

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
            down++;
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
            up++;
        }
    }

    /**
     * Fills a list of the given number of rows inside a pull-to-refresh wrapper built with no
     * attributes. The listener is set before hosting, so gestures made right after already reach
     * it.
     */
    private static PullToRefreshListView pullList(int rows, Calls calls) {
        Activity act = activity();
        List<Map<String, Object>> data = New.list();
        for (int i = 0; i < rows; i++) {
            data.add(row("message", "行" + i));
        }
        PullToRefreshListView plv = new PullToRefreshListView(act, null);
        plv.setOnRefreshListener(calls);
        plv.getRefreshableView().setAdapter(new QuickAdapter(act, data, R.layout.item_feedbacklist,
                new String[]{"message"}, new int[]{R.id.title}));
        host(plv);
        return plv;
    }

    /** A finger drag down at the top refreshes, up at the end loads; each stays until completed. */
    @Test
    public void pullDownAndUpCallTheirListeners() {
        Calls calls = new Calls();
        PullToRefreshListView plv = pullList(3, calls);
        // The test treats child 0 of the wrapper as the header and child 2 as the footer. Their
        // heights show whether each one is open.
        TextView header = (TextView) plv.getChildAt(0);
        TextView footer = (TextView) plv.getChildAt(2);

        // A 40 px pull falls short of a refresh, so the header must stay at height 0.
        drag(plv, 50, 90);   // too short: springs back
        assertEquals(0, calls.down);
        assertEquals(0, header.getHeight());

        drag(plv, 50, 350);
        assertEquals(1, calls.down);
        assertEquals("正在刷新", header.getText().toString());
        assertTrue(header.getHeight() > 0);
        // A second full pull while the first refresh is still running must not call the listener
        // again.
        drag(plv, 50, 350);  // no second refresh while one runs
        assertEquals(1, calls.down);
        // Completing the refresh collapses the header, once the looper has run the posted change.
        plv.onPullDownRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, header.getHeight());

        // The three rows fit on screen, so dragging up from the end pulls the footer and starts a
        // load instead of scrolling.
        drag(plv, 300, 0);
        assertEquals(1, calls.up);
        assertEquals("正在加载", footer.getText().toString());
        plv.onPullUpRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, footer.getHeight());

        // With both pulls disabled, neither gesture reaches the listener, so both counts stay at
        // 1.
        plv.setPullRefreshEnabled(false);
        plv.setPullLoadEnabled(false);
        drag(plv, 50, 350);
        drag(plv, 300, 0);
        assertEquals(1, calls.down);
        assertEquals(1, calls.up);

        // Asks for a refresh that starts after 500 ms. At 499 ms the count is unchanged, and the
        // call lands exactly when the last millisecond passes.
        plv.doPullRefreshing(true, 500);
        idleFor(499);
        assertEquals(1, calls.down);
        idleFor(1);
        assertEquals(2, calls.down);
    }

    /** With scroll loading on, scrolling a long list to its end loads once, not before. */
    @Test
    public void scrollToEndLoads() {
        Calls calls = new Calls();
        // Sixty rows are more than one screen can show, so upward drags scroll the list before any
        // load can start.
        PullToRefreshListView plv = pullList(60, calls);
        plv.setScrollLoadEnabled(true);
        ListView lv = plv.getRefreshableView();
        drag(plv, 400, 100);   // scrolls the list a little
        assertTrue(lv.getFirstVisiblePosition() > 0);
        assertEquals(0, calls.up);
        // Each drag scrolls about 350 px. The loop stops as soon as a load fires, and 40 tries are
        // far more than enough to reach the end.
        for (int i = 0; i < 40 && calls.up == 0; i++) {
            drag(plv, 400, 50);
        }
        // 59 is the index of the last of the 60 rows, so the load must fire only once the end is
        // visible.
        assertEquals(59, lv.getLastVisiblePosition());
        assertEquals(1, calls.up);
        assertEquals(0, calls.down);
        // a load that brought nothing (failed, or no more pages) is not started again by itself
        plv.onPullUpRefreshComplete();
        // A full second with nothing added must not set off another load on its own.
        idleFor(1000);
        assertEquals(1, calls.up);
    }

    /** The carousel shows the banners, turns on by itself and a tap opens the banner it shows. */
    @Test
    public void carouselShowsBannersAndReportsTaps() throws Exception {
        Activity act = activity();
        ImageCycleView banner = new ImageCycleView(act, null);
        // The carousel is hosted before the banners arrive, so it already has a size when they are
        // set.
        host(banner);
        // A status-1 reply with three banners that differ in client_id, text and picture.
        // setBanner parses it and fills the pager.
        new BannerAdapter("news").setBanner(act, "{\"status\":1,\"data\":{\"banner\":["
                + "{\"client_id\":11,\"data\":\"一\",\"titlepic\":\"http://img.example/1.png\",\"type\":\"game\"},"
                + "{\"client_id\":22,\"data\":\"二\",\"titlepic\":\"http://img.example/2.png\",\"type\":\"game\"},"
                + "{\"client_id\":33,\"data\":\"三\",\"titlepic\":\"http://img.example/3.png\",\"type\":\"game\"}]}}",
                banner);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(AppHost.texts(banner).contains("一"));

        // Lets a timed turn of the carousel come due.
        idleFor(3200);
        // past the turn's animation (and half a second of real time: a quicker tap after any
        // earlier one is taken for a double tap), the frames drawn finish its scroll
        AppHost.idle(500);
        // The bitmap takes the banner's laid-out size; if the banner had zero width or height,
        // createBitmap would throw IllegalArgumentException.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                banner.getWidth(), banner.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        banner.draw(frame);
        banner.draw(frame);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppHost.texts(banner).contains("二"));

        // A tap at the centre, with DOWN and UP 50 ms apart, is meant to count as a click on the
        // page being shown. Page 1 is showing, so the expected client_id is "22", passed as a
        // String extra.
        long t = SystemClock.uptimeMillis();
        float x = banner.getWidth() / 2f, y = banner.getHeight() / 2f;
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("22", open.getStringExtra("client_id"));

        // new banners replace the old ones from the first on; none leaves a notice
        new BannerAdapter("news").setBanner(act, "{\"status\":1,\"data\":{\"banner\":["
                + "{\"client_id\":44,\"data\":\"四\",\"titlepic\":\"http://img.example/4.png\",\"type\":\"game\"}]}}",
                banner);
        shadowOf(Looper.getMainLooper()).idle();
        // A reply with one banner replaces all three: the count drops to 1 and the pager is back
        // on page 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppHost.texts(banner).contains("四"));
        // An empty banner array must raise the notice. It is asserted without idling the looper,
        // so the toast is expected to appear during setBanner itself.
        new BannerAdapter("news").setBanner(act, "{\"status\":1,\"data\":{\"banner\":[]}}", banner);
        assertEquals("服务器维护中，下次再来吧！", ShadowToast.getTextOfLatestToast());
    }

    /** The tab strip over the pager is labelled with the fragments' own titles. */
    @Test
    public void pagerTabsShowFragmentTitles() {
        // The real activity is built through setup so that its own creation code makes the pager
        // and the tab strip.
        MyGameActivity act = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        TabView tabs = act.getTab();
        ViewPager pager = act.getViewPager();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("游戏", pager.getAdapter().getPageTitle(0));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
        }
        // There must be exactly one RadioButton tab per page, in page order. The second label is
        // compared with the adapter's title instead of a fixed string.
        assertEquals("[游戏, " + pager.getAdapter().getPageTitle(1) + "]", labels.toString());
        // Clicking the second tab must move the pager to page 1 once the looper has run.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    /** A reused game row shows its own item: 下载 with no progress, and a failed download starts again on a tap. */
    @Test
    public void reusedDownloadRowsShowTheirOwnItem() {
        Activity act = activity();
        List<Map<String, Object>> data = New.list();
        // The row at index i is built with i as its last argument, and that value is read back as
        // getMgameid. The failed row is index 3, so the service intent must carry 3.
        int[] states = {DownloadBean.STATE_LOADING, DownloadBean.STATE_NORMAL, DownloadBean.STATE_SUCCESS, DownloadBean.STATE_FAILED};
        for (int i = 0; i < states.length; i++) {
            DownloadBean b = DownloadBean.create("游戏" + i, "", "1M", "0", "http://files.example/" + i + ".apk", i);
            b.setState(states[i]);
            // Every bean gets progress 0.5, so a row that shows 0 proves the adapter reset the
            // progress bar for a normal item.
            b.setProgress(0.5f);
            data.add(row("title", b.getTitle(), "packagename", "com.example.none", "versioncode", 1, "model", b));
        }
        DownListAdapter adapter = new DownListAdapter(act, data);
        // A null convertView makes a fresh row. The same view is then passed back for rows 1, 2
        // and 3, to check that nothing stale from the previous item stays on it.
        View v = adapter.getView(0, null, null);
        assertEquals("暂停", text(v, R.id.btn_anzhuang));
        adapter.getView(1, v, null);
        assertEquals("下载", text(v, R.id.btn_anzhuang));
        assertEquals(0, ((ProgressBar) v.findViewById(R.id.pb)).getProgress());
        // Rows 2 and 3 are bound into the same view in turn. Tapping the button on the failed row
        // must start DownloadService with FLAG_NEW_TASK and that row's bean.
        adapter.getView(3, adapter.getView(2, v, null), null).findViewById(R.id.btn_anzhuang).performClick();
        Intent again = shadowOf(act).getNextStartedService();
        assertEquals(DownloadService.FLAG_NEW_TASK, again.getIntExtra(DownloadService.KEY_FLAG, -1));
        assertEquals(3, ((DownloadBean) again.getSerializableExtra(DownloadService.KEY_MODEL)).getMgameid());
    }

    /** A fragment's title bar with a progress bar and a balance shows and hides them. */
    @Test
    public void titleBarProgressAndBalance() {
        Activity act = activity();
        // A title bar built by hand that carries only the ids the fragment looks up. The fragment
        // is never attached to an activity; onViewCreated receives the bar directly.
        LinearLayout bar = new LinearLayout(act), balance = new LinearLayout(act);
        ProgressBar progress = new ProgressBar(act);
        TextView right = new TextView(act), amount = new TextView(act);
        progress.setId(R.id.v_progress);
        right.setId(R.id.v_right);
        balance.setId(R.id.ll_balance);
        amount.setId(R.id.v_balance);
        balance.addView(amount);
        bar.addView(progress);
        bar.addView(right);
        bar.addView(balance);
        BaseFragment f = new BaseFragment();
        f.onViewCreated(bar, null);
        f.showPbar();
        // While the progress bar shows, the right-hand view must be gone.
        assertEquals(View.GONE, right.getVisibility());
        f.hidePbar();
        assertEquals(View.GONE, progress.getVisibility());
        f.setBalance("88");
        assertEquals("88", amount.getText().toString());
        f.hideBalance();
        assertEquals(View.GONE, amount.getVisibility());
    }

    /** The floating view shows its layout at its place near the bottom right. */
    @Test
    public void floatingViewShows() throws Exception {
        Activity act = activity();
        MyFloatView fv = new MyFloatView(act);
        // showSuspend and suspendView are reached by reflection because they are private. Renaming
        // either breaks this test when it runs, not when it compiles.
        java.lang.reflect.Method show = MyFloatView.class.getDeclaredMethod("showSuspend", Activity.class);
        show.setAccessible(true);
        show.invoke(fv, act);
        java.lang.reflect.Field view = MyFloatView.class.getDeclaredField("suspendView");
        view.setAccessible(true);
        // The shown view's window layout parameters must place it at y = 120.
        assertEquals(120, ((android.view.WindowManager.LayoutParams) ((View) view.get(fv)).getLayoutParams()).y);
    }
}
