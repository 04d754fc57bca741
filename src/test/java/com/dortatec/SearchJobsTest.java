/*
 * Drives the search screen under Robolectric: open builds the activity and focuses the search
 * field, type and enter feed it text, and listOf and tab wait until a list or a result tab's list
 * has content before any rows are read. The first test walks the hot keywords, the typed
 * suggestions, and the history that picks leave behind, including deleting one entry and clearing
 * it all. The second searches and checks the three result tabs, following and unfollowing a
 * community after login, and the empty views when a keyword matches only posts. The history is
 * stored through FileHelper and outlives a single activity, so the first test clears it before
 * asserting on it.
 */
package com.dortatec;

import static com.dortatec.AppHost.row;
import static com.dortatec.AppHost.rowTexts;
import static com.dortatec.AppHost.rows;
import static com.dortatec.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SqGameActivity;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Search (J25): hot keywords, suggestions, history, and the games / communities / posts results. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppHost {

    /**
     * Builds a fresh activity each time it is called, so a test can start over without the results
     * panel left open by an earlier search.
     */
    static SearchGameActivity open() {
        SearchGameActivity a = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
        // Focus is set the way a tap would set it, because the screen reacts to the field's focus.
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.etSearch));
        return a;
    }

    static void type(SearchGameActivity a, String text) {
        ((EditText) a.findViewById(R.id.etSearch)).setText(text);
    }

    /**
     * Only the ACTION_DOWN of Enter is dispatched, and these tests treat that event alone as
     * submitting the search.
     */
    static void enter(SearchGameActivity a, String text) {
        type(a, text);
        a.findViewById(R.id.etSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static ListView listOf(SearchGameActivity a, int id) throws Exception {
        ListView lv = a.findViewById(id);
        // Waits up to 10000 ms until the adapter reports at least one item, and only then returns
        // the list.
        AppHost.await(() -> lv.getAdapter().getCount() > 0, 10000);
        return lv;
    }

    /** The list of result tab 0 games, 1 communities, 2 posts, once it has loaded. */
    static ListView tab(SearchGameActivity a, int pos, boolean empty) throws Exception {
        // A fragment pager tags each page's fragment "android:switcher:<pager id>:<position>", so
        // the tab at pos is found by that tag. Returning null until the fragment and its view
        // exist keeps await polling.
        return AppHost.await(() -> {
            android.support.v4.app.Fragment f = a.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pos);
            if (f == null || f.getView() == null) return null;
            View lv = f.getView().findViewById(R.id.lv);
            // The id lv may be a plain ListView or a pull-to-refresh wrapper, in which case the
            // inner refreshable list is used.
            ListView l = lv instanceof ListView ? (ListView) lv
                    : ((com.dortatec.pullrefresh.PullToRefreshListView) lv).getRefreshableView();
            boolean none = f.getView().findViewById(R.id.null_layout).getVisibility() == View.VISIBLE;
            // With empty true, this succeeds only once the tab's null_layout is visible; otherwise
            // it needs an adapter and at least one row. For example, tab(a, 0, true) after a
            // posts-only keyword waits for the games tab's no-data view.
            return empty ? (none ? l : null) : (l.getAdapter() != null && rows(l).size() > 0 ? l : null);
        }, 10000);
    }

    static String gz(View row) {
        // Reads the follow label of one community row.
        return ((TextView) row.findViewById(R.id.tv_gz)).getText().toString();
    }

    @Test
    public void hotKeywordsSuggestionsAndHistory() throws Exception {
        SearchGameActivity a = open();
        // Clearing first removes history left by other tests, so the home list and the later
        // history checks start from nothing.
        a.findViewById(R.id.tv_cancel_history).performClick();
        assertEquals(List.of("星辰传说", "方块消消乐", "暗影猎手", "龙城争霸"), rowTexts(listOf(a, R.id.lv_serch_home)));

        // suggestions while typing (spaces dropped); a pick is kept in the history and searched
        type(a, "星 辰");
        ListView lv = listOf(a, R.id.lv);
        // The two-row wait guards against reading a suggestion list that is still filling.
        AppHost.await(() -> rows(lv).size() == 2, 10000);
        // Picking a suggestion fills the field, shows the results panel and searches, so the games
        // tab leads with the picked title.
        lv.performItemClick(row(lv, "星辰传说2"), 1, 1);
        assertEquals("星辰传说2", ((EditText) a.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(List.of("星辰传说2"), rowTexts(tab(a, 0, false)).subList(0, 1));
        type(a, "方块");
        AppHost.await(() -> rowTexts(lv).equals(List.of("方块消消乐")), 10000);
        // This second pick is added to the history after the first.
        lv.performItemClick(rows(lv).get(0), 0, 0);

        // the empty field shows the history; one entry deleted, then all cleared
        a.findViewById(R.id.iv_delete_edit).performClick();
        ListView history = a.findViewById(R.id.lv_serch_history);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_cache).getVisibility());
        // History rows keep pick order, oldest first.
        assertEquals(List.of("星辰传说2", "方块消消乐"), rowTexts(history));
        // The per-row cancel button removes only that entry.
        rows(history).get(0).findViewById(R.id.iv_history_cancel).performClick();
        assertEquals(List.of("方块消消乐"), rowTexts(history));
        history.performItemClick(rows(history).get(0), 0, 0);
        assertEquals("方块消消乐", ((EditText) a.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_search_result).getVisibility());
        // Clearing everything hides the history block, brings back the home list, and leaves the
        // stored history null or empty.
        a.findViewById(R.id.tv_cancel_history).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_cache).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_serch_home).getVisibility());
        assertTrue(FileHelper.getGameHistory() == null || FileHelper.getGameHistory().length() == 0);
        // The focus handler is called directly to stand for a new tap; the cleared history must
        // stay empty afterwards.
        a.onFocusChange(a.findViewById(R.id.etSearch), true); // the field is tapped again
        assertEquals(0, rows(history).size());
        SearchGameActivity again = open();

        // blanks only: no suggestions; Enter on an empty field searches nothing
        type(again, "   ");
        // Whitespace alone keeps the suggestion list hidden.
        assertEquals(View.GONE, again.findViewById(R.id.lv).getVisibility());
        enter(again, "");
        assertEquals(View.GONE, again.findViewById(R.id.ll_search_result).getVisibility());
    }

    @Test
    public void resultTabsGamesCommunitiesAndPosts() throws Exception {
        SearchGameActivity a = open();
        // One search fills all three result tabs.
        enter(a, "星辰");
        ListView games = tab(a, 0, false);
        // Only the first text of each of the first two game rows is compared.
        assertEquals(List.of("星辰传说", "星辰传说2"), List.of(AppHost.texts(rows(games).get(0)).get(0), AppHost.texts(rows(games).get(1)).get(0)));
        games.performItemClick(rows(games).get(1), 1, 1);
        // Clicking the second game row starts the detail screen with that game's client_id extra.
        assertEquals("5", started(GameDetailActivity.class).getStringExtra("client_id"));

        // a community: a guest is sent to log in; a row opens the community
        ListView sq = tab(a, 1, false);
        // Tapping follow as a guest must start LoginActivity rather than follow.
        row(sq, "星辰传说").findViewById(R.id.tv_gz).performClick();
        started(LoginActivity.class);
        sq.performItemClick(rows(sq).get(0), 0, 0);
        assertEquals("星辰传说", started(SqGameActivity.class).getStringExtra("name"));

        // logged in: follow, then unfollow; the list shows the server's state each time
        AppHost.login(AppHost.user("se", "pw4444"), "pw4444");
        enter(a, "星辰");
        ListView sq2 = tab(a, 1, false);
        AppHost.await(() -> "关注".equals(gz(row(sq2, "星辰传说"))), 10000);
        row(sq2, "星辰传说").findViewById(R.id.tv_gz).performClick();
        AppHost.await(() -> "已关注".equals(gz(row(sq2, "星辰传说"))), 10000);
        assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
        // Following one community leaves the other row's label unchanged.
        assertEquals("关注", gz(row(sq2, "星辰传说2")));
        row(sq2, "星辰传说").findViewById(R.id.tv_gz).performClick();
        AppHost.await(() -> "关注".equals(gz(row(sq2, "星辰传说"))), 10000);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());

        // posts match the keyword in their text too (other tests add posts, so a rare keyword); no game matches it
        enter(a, "几章");
        ListView posts = tab(a, 2, false);
        // Row texts are trimmed before they are compared.
        assertEquals(List.of("星辰传说坐骑怎么获得？", "做到第几章可以拿坐骑？"), rowTexts(posts).stream().map(String::trim).collect(java.util.stream.Collectors.toList()));
        posts.performItemClick(row(posts, "星辰传说坐骑怎么获得？"), 0, 0);
        started(SqWebViewActivity.class);
        // The same search leaves the games tab empty, with a no-data toast, and the communities
        // tab empty too.
        tab(a, 0, true);
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
        tab(a, 1, true);
    }
}
