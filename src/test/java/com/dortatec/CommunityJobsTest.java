/*
 * Runs the community screens end to end under Robolectric. Each test makes a fresh user through
 * AppHost and seeds posts, follows or collections with direct server calls. It then opens an
 * activity, taps views and checks shown rows, toasts, started intents and server state.
 * Login-gated actions go through assertLogin, which expects LoginActivity started for result with
 * a given request code. The test logs in through AppHost and hands the result back with
 * receiveResult so the screen carries on. Seeding happens before the screen opens, or is followed
 * by a pull-down, so the screen's next fetch sees it.
 */
package com.dortatec;

import static com.dortatec.AppHost.list;
import static com.dortatec.AppHost.open;
import static com.dortatec.AppHost.shownRow;
import static com.dortatec.AppHost.started;
import static com.dortatec.AppHost.startedForResult;
import static com.dortatec.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.MoreSqActivity;
import com.dortatec.ui.MyCardActivity;
import com.dortatec.ui.MyGameActivity;
import com.dortatec.ui.PostTZActivity;
import com.dortatec.ui.SQMyFollowActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SqGameActivity;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.utils.T;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The community screens: a game's posts, post pages, writing a post, follows, my posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest extends AppHost {
    /**
     * Every user in this class shares this password. AppHost.user returns the account name, and
     * titles are prefixed with it so each test finds only its own rows.
     */
    private static final String PW = "sq1234";

    // J33: posts page by page, follow after a login, like once, write only when logged in
    @Test
    public void gameCommunityPagesFollowsAndLikes() throws Exception {
        // The same name is what the post page's bridge later reports from getPhone.
        String name = AppHost.user("sq", PW);
        String tok = AppHost.token(name, PW);
        // Eleven posts are one more than the ten rows of a first page, so post 1 only appears once
        // a second page has loaded.
        for (int i = 1; i <= 11; i++) {
            AppHost.call("https://community.example/testcomm/post_add", "gameid", "8", "title", name + " 帖" + i,
                    "content", "<p>第" + i + "帖<img src=\"x.png\"></p>", "images", "", "access_token", tok);
        }
        // The game is followed on the server before the screen opens. While logged out the button
        // still shows the unfollowed label at 77, and the followed label only appears after the
        // login at 86.
        AppHost.call("https://community.example/api/follow", "game_id", "8", "on", "1", "access_token", tok);

        // Game id 8 matches the gameid the posts were seeded under, so the list shows exactly
        // these posts.
        SqGameActivity act = open(SqGameActivity.class, "name", "极速飞车", "id", "8");
        ListView lv = list(act, R.id.plv);
        // Post 11 is the newest, so it is expected as the first row. Its content text is the
        // paragraph stripped of markup and the image tag.
        View first = shownRow(lv, name + " 帖11");
        assertEquals("第11帖", ((TextView) first.findViewById(R.id.tv_content)).getText().toString().trim());
        AppHost.await(() -> lv.getCount() == 10, 5000);
        // Selecting the last row reaches the list's end, which pulls in the next page holding post
        // 1. Selecting 0 afterwards brings the top row back into view.
        lv.setSelection(lv.getCount() - 1);
        shownRow(lv, name + " 帖1");
        lv.setSelection(0);
        shownRow(lv, name + " 帖11");
        TextView follow = act.findViewById(R.id.v_right);
        assertEquals("关注", follow.getText().toString());

        // logged out: writing and following ask for a login first
        act.findViewById(R.id.iv_write).performClick();
        // Request code 100 marks the write action and 66 the follow action. These are the codes
        // the screen uses to resume after login.
        assertLogin(act, 100);
        follow.performClick();
        IntentForResult login = assertLogin(act, 66);
        AppHost.login(name, PW);
        // A null result intent is enough, because the screen reacts to request code 66 itself by
        // refetching the follow state.
        shadowOf(act).receiveResult(login.intent, 66, null);
        AppHost.await(() -> "已关注".equals(follow.getText().toString()), 10000);

        // The first tap unfollows, because the login showed the game as already followed. Each tap
        // waits for its confirming toast before the label is checked.
        tap(follow, "取消关注成功");
        AppHost.await(() -> "关注".equals(follow.getText().toString()), 10000);
        tap(follow, "添加关注成功");
        AppHost.await(() -> "已关注".equals(follow.getText().toString()), 10000);

        TextView zan = shownRow(lv, name + " 帖11").findViewById(R.id.tv_zan_num);
        assertEquals("赞 0", zan.getText().toString());
        // Liking changes the counter's text in place. A second tap on the same row is refused with
        // the duplicate-like toast.
        tap(zan, "已点赞");
        assertEquals("已赞", zan.getText().toString());
        tap(zan, "您已经赞过了，不能重复赞!");
        // Asking for one item returns the newest post, post 11, the one just liked. Its server
        // count of 1 proves the second tap did not count.
        JSONObject p = AppHost.call("https://community.example/api/postget", "client_id", "8", "items", "1", "access_token", tok)
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals("1", p.getString("fabulous_num"));

        // Clicking the first row opens the post page with type tz and the post's server tid as its
        // id.
        lv.performItemClick(first, 0, 0);
        Intent read = started(SqWebViewActivity.class);
        assertEquals("tz", read.getStringExtra("type"));
        assertEquals(p.getString("tid"), read.getStringExtra("id"));
    }

    // J33 + J35: write a post with an image from a game's community
    @Test
    public void writePostWithImage() throws Exception {
        String name = AppHost.user("sq", PW);
        // Logging in first makes the write icon open the post page directly with request code 400,
        // not the login screen.
        AppHost.login(name, PW);
        SqGameActivity game = open(SqGameActivity.class, "name", "星辰传说2", "id", "5");
        game.findViewById(R.id.iv_write).performClick();
        IntentForResult w = startedForResult(game);
        assertEquals(400, w.requestCode);
        String url = w.intent.getStringExtra("url");
        // The address carries the game id and ends with the current token, so the page can post as
        // this user.
        assertTrue(url, url.startsWith("https://community.example/testcomm/posted.html?gameid=5&")
                && url.endsWith("&access_token=" + T.getToken("")));

        // The post screen is opened with the very intent the game screen started, so it loads that
        // same address.
        PostTZActivity post = open(PostTZActivity.class, w.intent);
        WebView wb = post.findViewById(R.id.wb_content);
        assertEquals(url, shadowOf(wb).getLastLoadedUrl());
        // The bridge is registered under the name dortatec. The test calls its methods as the
        // page's script would.
        PostTZActivity.Dortatec page = (PostTZActivity.Dortatec) shadowOf(wb).getJavascriptInterface("dortatec");
        page.showPicLayout();
        AppHost.await(() -> post.findViewById(R.id.rl_pic).getVisibility() == View.VISIBLE, 5000);

        // the upload is refused once the session is gone
        T.toLogout();
        pickImage(post, "上传图片失败，请重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppHost.login(name, PW);
        pickImage(post, "添加图片成功！");
        String js = shadowOf(wb).getLastLoadedUrl();
        // On success the app calls the page's GetPic with the uploaded picture's address. The
        // pattern requires a numeric png file name.
        assertTrue(js, js.matches("javascript:GetPic\\('https://app\\.example/uploads/\\d+\\.png'\\)"));
        // The address is cut out between the first and last quote of the javascript call.
        String img = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));

        // the page sends its form with the picture, then tells the app
        JSONObject done = AppHost.call("https://community.example/testcomm/post_add", "gameid", "5", "title", name + " 晒图",
                "content", "<p>新图</p>", "images", img, "access_token", Uri.parse(url).getQueryParameter("access_token"));
        page.hidePicLayout();
        // Reporting the new post's address hides the picture panel, shows the success toast, sets
        // result code 100 and finishes the screen.
        page.finishPostSeccuss(done.getJSONObject("data").getString("url"));
        AppHost.await(() -> post.findViewById(R.id.rl_pic).getVisibility() == View.GONE, 5000);
        assertEquals("发帖成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        assertEquals(100, shadowOf(post).getResultCode());

        // Passing the post screen's result back under request 400 makes the game screen reload.
        // The new post then shows with its picture and the empty notice stays hidden.
        shadowOf(game).receiveResult(w.intent, 100, shadowOf(post).getResultIntent());
        View mine = shownRow(list(game, R.id.plv), name + " 晒图");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_tz_1).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.null_layout).getVisibility());
    }

    // J34: a post page, its login link and the page's calls to the app
    @Test
    public void postPageAndItsBridge() throws Exception {
        String name = AppHost.user("sq", PW);
        // While logged out, the post address holds platform, agent, home=1 and the tid, with no
        // token.
        SqWebViewActivity act = open(SqWebViewActivity.class, "type", "tz", "id", "2");
        WebView wb = act.findViewById(R.id.webView);
        String url = shadowOf(wb).getLastLoadedUrl();
        assertEquals("https://portal.example/testcomm/tarticl.html?platform=android&agent_id=" + App.Agent + "&home=1&tid=2", url);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, wb.getSettings().getMixedContentMode());
        // Running the load callbacks puts the page in its loaded state before the login link is
        // followed.
        shadowOf(wb).performSuccessfulPageLoadClientCallbacks();

        // The login link is intercepted (true) and starts LoginActivity for request 66 instead of
        // loading in the WebView.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, "https://portal.example/testcomm/log.html"));
        IntentForResult login = assertLogin(act, 66);
        AppHost.login(name, PW);
        shadowOf(act).receiveResult(login.intent, 66, null);
        // After the login result the same address is reloaded with the new token appended.
        assertEquals(url + "&access_token=" + T.getToken(""), shadowOf(wb).getLastLoadedUrl());
        SqWebViewActivity.JsObject js = (SqWebViewActivity.JsObject) shadowOf(wb).getJavascriptInterface("dortatec");
        assertEquals(T.getToken(""), AppHost.await(js::getToken, 15000)); // once the reloaded page is in
        assertEquals(name, js.getPhone());

        // share: the panel carries the post's picture
        ShadowLog.clear();
        js.fenxiang("分享我的角色截图", "新时装", "https://portal.example/testcomm/tarticl.html?tid=2",
                "https://app.example/img/post/2/1.png");
        Dialog panel = AppHost.await(ShadowAlertDialog::getLatestAlertDialog, 10000);
        // Choosing the first item of the share panel shares the post. The logged message must hold
        // the bracketed title and end with the image's size, which shows the picture was fetched.
        shadowOf((android.app.AlertDialog) panel).clickOnItem(0);
        String shared = AppHost.await(() -> ShadowLog.getLogsForTag("ShareAction").isEmpty() ? null
                : ShadowLog.getLogsForTag("ShareAction").get(0).msg, 5000);
        assertTrue(shared, shared.contains("[分享我的角色截图]") && shared.matches(".*\\(image \\d+x\\d+\\)$"));

        // toSearch starts the game search, and goToPost opens the post screen for result under the
        // same request code 400 the game screen uses.
        js.toSearch();
        started(SearchGameActivity.class);
        js.goToPost("https://community.example/testcomm/posted.html?gameid=1");
        IntentForResult write = startedForResult(act);
        assertEquals(400, write.requestCode);
        assertEquals(PostTZActivity.class.getName(), write.intent.getComponent().getClassName());

        // the page asks for a new login: the old session goes
        js.Login();
        assertLogin(act, 66);
        // The bridge's Login drops the current session before asking for a new login.
        assertFalse(T.isLogin(act));

        // Finishing from the bridge returns result code 99 with the post's id so the caller can
        // refresh that post.
        js.finish();
        assertTrue(act.isFinishing());
        assertEquals(99, shadowOf(act).getResultCode());
        assertEquals("2", shadowOf(act).getResultIntent().getStringExtra("id"));
    }

    // J34: topic and banner addresses; a page opened without a type
    @Test
    public void webPageAddressesByType() throws Exception {
        String name = AppHost.user("sq", PW);
        AppHost.login(name, PW);
        String tok = T.getToken("");
        // Type zt builds the topic page from game_id. Because this user is logged in, the token is
        // appended.
        assertEquals("https://portal.example/testcomm/carticl.html?platform=android&agent_id=" + App.Agent + "&home=1&game_id=7&access_token=" + tok,
                loaded(open(SqWebViewActivity.class, "type", "zt", "id", "7")));
        // A banner keeps its own address and adds platform and the token, but only for the
        // portal's host. Another site gets platform alone.
        assertEquals("https://portal.example/testcomm/act.html?id=1&platform=android&access_token=" + tok,
                loaded(open(SqWebViewActivity.class, "type", "banner", "url", "https://portal.example/testcomm/act.html?id=1")));
        // no token for another site
        assertEquals("https://www.partner.example/a.html?id=1&platform=android",
                loaded(open(SqWebViewActivity.class, "type", "banner", "url", "https://www.partner.example/a.html?id=1")));

        // Toasts are reset so the check below sees only the one raised by opening the screen
        // without a type. That open also finishes the screen.
        ShadowToast.reset();
        SqWebViewActivity none = open(SqWebViewActivity.class);
        AppHost.toast("无效操作");
        assertTrue(none.isFinishing());
    }

    // J36: my followed communities, all communities, follow and unfollow there
    @Test
    public void followedAndAllCommunities() throws Exception {
        MoreSqActivity out = open(MoreSqActivity.class);
        // While logged out, the follow button of the all-communities list starts the login screen
        // instead of following.
        shownRow(list(out, R.id.plv), "王国守卫").findViewById(R.id.tv_follow).performClick();
        started(LoginActivity.class);

        String name = AppHost.user("sq", PW);
        AppHost.login(name, PW);
        SQMyFollowActivity mine = open(SQMyFollowActivity.class);
        // A new user follows nothing, so the followed list shows its empty notice. Its more link
        // opens the all-communities screen.
        AppHost.await(() -> mine.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE, 10000);
        mine.findViewById(R.id.tv_more).performClick();
        Intent more = started(MoreSqActivity.class);

        MoreSqActivity all = open(MoreSqActivity.class, more);
        ListView lv = list(all, R.id.plv);
        // Both games are followed, then one is unfollowed, leaving only game 4 followed. Each wait
        // looks the row up again, because the list may rebuild its row views after a change.
        for (String game : new String[]{"王国守卫", "跳跳小球"}) {
            TextView b = shownRow(lv, game).findViewById(R.id.tv_follow);
            assertEquals("关注", b.getText().toString());
            tap(b, "添加关注成功");
            AppHost.await(() -> "已关注".equals(((TextView) shownRow(lv, game).findViewById(R.id.tv_follow)).getText().toString()), 10000);
        }
        tap(shownRow(lv, "跳跳小球").findViewById(R.id.tv_follow), "取消关注成功");
        View kingdom = shownRow(lv, "王国守卫");
        // The row's adapter position comes from getPositionForView. Clicking it opens that game's
        // community with its id and name.
        lv.performItemClick(kingdom, lv.getPositionForView(kingdom), 0);
        Intent open = started(SqGameActivity.class);
        assertEquals("4", open.getStringExtra("id"));
        assertEquals("王国守卫", open.getStringExtra("name"));

        SQMyFollowActivity again = open(SQMyFollowActivity.class);
        ListView flv = list(again, R.id.plv);
        View followed = shownRow(flv, "王国守卫");
        AppHost.idle(600); // past the list's delayed first pull-down: the row is not doubled
        // Exactly one row proves the followed list holds only game 4 and did not add it twice.
        assertEquals(1, flv.getCount());
        assertEquals(View.GONE, again.findViewById(R.id.null_layout).getVisibility());
        flv.performItemClick(followed, 0, 0);
        assertEquals("4", started(SqGameActivity.class).getStringExtra("id"));
    }

    // J37: my posts; delete the checked ones, nothing checked is refused, paging after a delete
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void myPostsDeleteChecked() throws Exception {
        String name = AppHost.user("sq", PW);
        String tok = AppHost.token(name, PW);
        // Thirteen posts fill a first page of ten and leave three for the second page.
        for (int i = 1; i <= 13; i++) {
            AppHost.call("https://community.example/testcomm/post_add", "gameid", "3", "title", name + " 帖" + i,
                    "content", "<p>内容" + i + "</p>", "images", "", "access_token", tok);
        }
        AppHost.login(name, PW);
        MyCardActivity act = open(MyCardActivity.class);
        ListView lv = list(act, R.id.plv);
        shownRow(lv, name + " 帖13");
        AppHost.await(() -> lv.getCount() == 10, 5000);
        lv.setSelection(lv.getCount() - 1);
        shownRow(lv, name + " 帖1");
        lv.setSelection(0);
        View top = shownRow(lv, name + " 帖13");
        lv.performItemClick(top, 0, 0);
        assertEquals("tz", started(SqWebViewActivity.class).getStringExtra("type"));

        TextView edit = act.findViewById(R.id.v_right);
        assertEquals("编辑", edit.getText().toString());
        // The right header toggles edit mode, and its label changes from edit to cancel. The
        // delete bar must be laid out (height above 0) before it can be tapped.
        act.findViewById(R.id.rl_right).performClick();
        assertEquals("取消", edit.getText().toString());
        View delete = act.findViewById(R.id.tv_clear_tz);
        AppHost.await(() -> delete.getHeight() > 0, 5000);
        // Deleting with nothing checked is refused with a toast and no server call is checked
        // here.
        tap(act.findViewById(R.id.tv_clear_tz), "没有选中需要删除的帖子");

        // In edit mode a row click ticks that row's check box instead of opening the post.
        for (String t : new String[]{name + " 帖13", name + " 帖12"}) {
            View r = shownRow(lv, t);
            lv.performItemClick(r, lv.getPositionForView(r), 0);
            assertTrue(((android.widget.CheckBox) r.findViewById(R.id.isCheck)).isChecked());
        }
        // After the delete, the list reloads from its first page with post 11 on top. Edit mode
        // ends, hiding the delete bar, and the server keeps 11 posts.
        tap(act.findViewById(R.id.tv_clear_tz), "删除成功");
        shownRow(lv, name + " 帖11");
        AppHost.await(() -> lv.getCount() == 10, 5000);
        assertEquals(View.GONE, act.findViewById(R.id.tv_clear_tz).getVisibility());
        assertEquals(11, AppHost.call("https://app.example/api/postget", "my", "1", "access_token", tok)
                .getJSONObject("data").getJSONArray("data").length());
        List<String> shown = AppHost.texts(lv);
        assertFalse(shown.contains(name + " 帖13") || shown.contains(name + " 帖12"));
        // Paging on after the delete still reaches post 1, so no remaining post is skipped.
        lv.setSelection(lv.getCount() - 1);
        shownRow(lv, name + " 帖1");
    }

    // J37: after the last post is deleted the list is empty under the empty notice
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void myPostsDeleteLastEmptiesList() throws Exception {
        String name = AppHost.user("sq", PW);
        // One post only, so deleting it must leave the list with no data rows.
        AppHost.call("https://community.example/testcomm/post_add", "gameid", "3", "title", name + " 帖",
                "content", "<p>内容</p>", "images", "", "access_token", AppHost.token(name, PW));
        AppHost.login(name, PW);
        MyCardActivity act = open(MyCardActivity.class);
        ListView lv = list(act, R.id.plv);
        shownRow(lv, name + " 帖");
        act.findViewById(R.id.rl_right).performClick();
        View r = shownRow(lv, name + " 帖");
        lv.performItemClick(r, lv.getPositionForView(r), 0);
        tap(act.findViewById(R.id.tv_clear_tz), "删除成功");
        AppHost.await(() -> act.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE, 5000);
        // Header and footer views are subtracted so only data rows are counted.
        assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }

    // J37: a checked box keeps its post when its row view is reused; a failed delete drops the selection
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void myPostsSelectionSurvivesReuseAndAFailedDelete() throws Exception {
        String name = AppHost.user("sq", PW);
        // tid keeps the last created id, that of post 3, which is the newest and so at position 0.
        String tok = AppHost.token(name, PW), tid = null;
        for (int i = 1; i <= 3; i++) {
            tid = AppHost.call("https://community.example/testcomm/post_add", "gameid", "3", "title", name + " 帖" + i,
                    "content", "<p>内容</p>", "images", "", "access_token", tok).getJSONObject("data").getString("tid");
        }
        AppHost.login(name, PW);
        MyCardActivity act = open(MyCardActivity.class);
        ListView lv = list(act, R.id.plv);
        shownRow(lv, name + " 帖3");
        act.findViewById(R.id.rl_right).performClick();
        // getView with a null view builds a fresh row for position 0. Binding the same view to
        // position 1 and back shows the check follows the post, not the view.
        View row = lv.getAdapter().getView(0, null, lv);
        CheckBox box = row.findViewById(R.id.isCheck);
        box.performClick();
        lv.getAdapter().getView(1, row, lv); // the view scrolls away to another post and back
        assertFalse(box.isChecked());
        lv.getAdapter().getView(0, row, lv);
        assertTrue(box.isChecked());

        // 帖3 goes elsewhere first: its delete fails, and the next batch holds only what is checked then
        AppHost.call("https://app.example/api/delpost", "tid", tid, "access_token", tok);
        tap(act.findViewById(R.id.tv_clear_tz), "帖子不存在");
        AppHost.await(() -> lv.getCount() == 2, 10000);
        // Edit mode has to be entered again. Only post 2 is then checked, and its delete leaves
        // the server with post 1 alone.
        act.findViewById(R.id.rl_right).performClick();
        View two = shownRow(lv, name + " 帖2");
        lv.performItemClick(two, lv.getPositionForView(two), 0);
        tap(act.findViewById(R.id.tv_clear_tz), "删除成功");
        assertEquals(1, AppHost.call("https://app.example/api/postget", "my", "1", "access_token", tok)
                .getJSONObject("data").getJSONArray("data").length());
    }

    // collected posts: a failed load still lets the user pull down, and a pull-down pages on again
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void collectedPostsReloadAfterAFailureAndPageOn() throws Exception {
        String name = AppHost.user("sq", PW);
        String tok = AppHost.token(name, PW);
        AppHost.login(name, PW);
        MyGameActivity mine = open(MyGameActivity.class);
        // The list's parent holds the empty notice and takes the pull-down gesture.
        View frame = (View) mine.findViewById(R.id.plv).getParent();
        // A new user has collected nothing, so the first load ends with the empty notice.
        AppHost.await(() -> frame.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE, 10000); // none yet
        // Posts are collected after the screen opened, so only the pull-down makes them appear:
        // ten rows, then eleven once the end is reached.
        collect(name, tok, 1, 11);
        pullDown(frame);
        ListView lv = list(mine, R.id.plv);
        AppHost.await(() -> lv.getCount() == 10, 10000);
        lv.setSelection(9);
        AppHost.await(() -> lv.getCount() == 11, 20000); // the second page, short: the end
        assertEquals(View.GONE, frame.findViewById(R.id.null_layout).getVisibility());
        // Ten more collections make 21 in total. Pulling down from the top reloads the first page.
        // Paging then goes 10, 20 and 21, ending with post 1.
        collect(name, tok, 12, 21);
        lv.setSelection(0);
        AppHost.idle(300);
        pullDown(frame);
        AppHost.await(() -> lv.getCount() == 10, 10000);
        lv.setSelection(9);
        AppHost.await(() -> lv.getCount() == 20, 20000);
        lv.setSelection(19);
        AppHost.await(() -> lv.getCount() == 21, 20000);
        assertTrue(AppHost.rowTexts(lv).contains(name + " 帖1"));
    }

    // ---- helpers ----

    /** Writes posts from..to of this user and collects each, as their pages' 收藏 forms do. */
    private static void collect(String name, String tok, int from, int to) throws Exception {
        // Every post goes under game 3, and its returned tid is collected at once through the
        // portal's collect call.
        for (int i = from; i <= to; i++) {
            String tid = AppHost.call("https://community.example/testcomm/post_add", "gameid", "3", "title", name + " 帖" + i,
                    "content", "<p>内容</p>", "images", "", "access_token", tok).getJSONObject("data").getString("tid");
            AppHost.call("https://portal.example/testcomm/collect", "tid", tid, "access_token", tok);
        }
    }

    /** A finger drags down the screen from near its top. */
    private static void pullDown(View v) throws Exception {
        // Touch-down at y 50, ten moves 30 px apart every 16 ms, and release at y 350 after 160
        // ms: a 300 px drag down. The short idle lets the refresh start.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 100, 50 + 30 * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, 100, 350, 0));
        AppHost.idle(50);
    }

    /**
     * Returns the request so the caller can answer it with receiveResult on the same intent.
     */
    private static IntentForResult assertLogin(Activity act, int requestCode) throws Exception {
        IntentForResult r = startedForResult(act);
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    /**
     * Reports the last address the screen's WebView was asked to load.
     */
    private static String loaded(SqWebViewActivity act) {
        return shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Picks a picture in the gallery for the post page and waits for the upload's answer. */
    private static void pickImage(PostTZActivity post, String toast) throws Exception {
        // Toasts are reset so AppHost.toast waits for this upload's answer, not an older toast.
        // The pick is answered by AppHost.pickPicture.
        ShadowToast.reset();
        post.findViewById(R.id.iv_get_pic).performClick();
        IntentForResult pick = startedForResult(post);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        AppHost.pickPicture(post, pick.intent);
        AppHost.toast(toast);
    }
}
