package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.MoreSqActivity;
import com.dortatec.ui.MyCardActivity;
import com.dortatec.ui.PostTZActivity;
import com.dortatec.ui.SQMyFollowActivity;
import com.dortatec.ui.SearchGameActivity;
import com.dortatec.ui.SqGameActivity;
import com.dortatec.ui.SqWebViewActivity;
import com.dortatec.utils.T;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The community screens: a game's posts, post pages, writing a post, follows, my posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    private static final String PW = "sq1234";
    private static int users;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    // J33: posts page by page, follow after a login, like once, write only when logged in
    @Test
    public void gameCommunityPagesFollowsAndLikes() throws Exception {
        String name = user();
        String tok = token(name);
        for (int i = 1; i <= 11; i++) {
            call("https://community.example/testcomm/post_add", "gameid", "8", "title", name + " 帖" + i,
                    "content", "<p>第" + i + "帖<img src=\"x.png\"></p>", "images", "", "access_token", tok);
        }
        call("https://community.example/api/follow", "game_id", "8", "on", "1", "access_token", tok);

        SqGameActivity act = open(SqGameActivity.class, "name", "极速飞车", "id", "8");
        ListView lv = list(act);
        View first = row(lv, name + " 帖11");
        assertEquals("第11帖", ((TextView) first.findViewById(R.id.tv_content)).getText().toString().trim());
        AppHost.await(() -> lv.getCount() == 10, 5000);
        lv.setSelection(lv.getCount() - 1);
        row(lv, name + " 帖1");
        lv.setSelection(0);
        row(lv, name + " 帖11");
        TextView follow = act.findViewById(R.id.v_right);
        assertEquals("关注", follow.getText().toString());

        // logged out: writing and following ask for a login first
        act.findViewById(R.id.iv_write).performClick();
        assertLogin(act, 100);
        follow.performClick();
        IntentForResult login = assertLogin(act, 66);
        AppHost.login(name, PW);
        shadowOf(act).receiveResult(login.intent, 66, null);
        AppHost.await(() -> "已关注".equals(follow.getText().toString()), 10000);

        click(follow, "取消关注成功");
        AppHost.await(() -> "关注".equals(follow.getText().toString()), 10000);
        click(follow, "添加关注成功");
        AppHost.await(() -> "已关注".equals(follow.getText().toString()), 10000);

        TextView zan = row(lv, name + " 帖11").findViewById(R.id.tv_zan_num);
        assertEquals("赞 0", zan.getText().toString());
        click(zan, "已点赞");
        assertEquals("已赞", zan.getText().toString());
        click(zan, "您已经赞过了，不能重复赞!");
        JSONObject p = call("https://community.example/api/postget", "client_id", "8", "items", "1", "access_token", tok)
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals("1", p.getString("fabulous_num"));

        lv.performItemClick(first, 0, 0);
        Intent read = shadowOf(act).getNextStartedActivity();
        assertEquals("tz", read.getStringExtra("type"));
        assertEquals(p.getString("tid"), read.getStringExtra("id"));
    }

    // J33 + J35: write a post with an image from a game's community
    @Test
    public void writePostWithImage() throws Exception {
        String name = user();
        AppHost.login(name, PW);
        SqGameActivity game = open(SqGameActivity.class, "name", "星辰传说2", "id", "5");
        AppHost.idle(1000);
        game.findViewById(R.id.iv_write).performClick();
        IntentForResult w = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(400, w.requestCode);
        String url = w.intent.getStringExtra("url");
        assertTrue(url, url.startsWith("https://community.example/testcomm/posted.html?gameid=5&")
                && url.endsWith("&access_token=" + T.getToken("")));

        PostTZActivity post = Robolectric.buildActivity(PostTZActivity.class, w.intent).setup().get();
        WebView wb = post.findViewById(R.id.wb_content);
        assertEquals(url, shadowOf(wb).getLastLoadedUrl());
        PostTZActivity.Dortatec page = (PostTZActivity.Dortatec) shadowOf(wb).getJavascriptInterface("dortatec");
        page.showPicLayout();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, post.findViewById(R.id.rl_pic).getVisibility());

        // the upload is refused once the session is gone
        T.toLogout();
        pickImage(post, "上传图片失败，请重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppHost.login(name, PW);
        pickImage(post, "添加图片成功！");
        String js = shadowOf(wb).getLastLoadedUrl();
        assertTrue(js, js.matches("javascript:GetPic\\('https://app\\.example/uploads/\\d+\\.png'\\)"));
        String img = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));

        // the page sends its form with the picture, then tells the app
        JSONObject done = call("https://community.example/testcomm/post_add", "gameid", "5", "title", name + " 晒图",
                "content", "<p>新图</p>", "images", img, "access_token", Uri.parse(url).getQueryParameter("access_token"));
        page.hidePicLayout();
        page.finishPostSeccuss(done.getJSONObject("data").getString("url"));
        AppHost.idle(100);
        assertEquals(View.GONE, post.findViewById(R.id.rl_pic).getVisibility());
        assertEquals("发帖成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        assertEquals(100, shadowOf(post).getResultCode());

        shadowOf(game).receiveResult(w.intent, 100, shadowOf(post).getResultIntent());
        View mine = row(list(game), name + " 晒图");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_tz_1).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.null_layout).getVisibility());
    }

    // J34: a post page, its login link and the page's calls to the app
    @Test
    public void postPageAndItsBridge() throws Exception {
        String name = user();
        SqWebViewActivity act = open(SqWebViewActivity.class, "type", "tz", "id", "2");
        WebView wb = act.findViewById(R.id.webView);
        String url = shadowOf(wb).getLastLoadedUrl();
        assertEquals("https://portal.example/testcomm/tarticl.html?platform=android&agent_id=" + App.Agent + "&home=1&tid=2", url);
        shadowOf(wb).performSuccessfulPageLoadClientCallbacks();

        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, "https://portal.example/testcomm/log.html"));
        IntentForResult login = assertLogin(act, 66);
        AppHost.login(name, PW);
        shadowOf(act).receiveResult(login.intent, 66, null);
        assertEquals(url + "&access_token=" + T.getToken(""), shadowOf(wb).getLastLoadedUrl());
        AppHost.idle(100);
        SqWebViewActivity.JsObject js = (SqWebViewActivity.JsObject) shadowOf(wb).getJavascriptInterface("dortatec");
        assertEquals(T.getToken(""), js.getToken());
        assertEquals(name, js.getPhone());

        // share: the panel carries the post's picture
        ShadowLog.clear();
        js.fenxiang("分享我的角色截图", "新时装", "https://portal.example/testcomm/tarticl.html?tid=2",
                "https://app.example/img/post/2/1.png");
        Dialog panel = AppHost.await(ShadowAlertDialog::getLatestAlertDialog, 10000);
        shadowOf((android.app.AlertDialog) panel).clickOnItem(0);
        AppHost.idle(100);
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.contains("[分享我的角色截图]") && shared.matches(".*\\(image \\d+x\\d+\\)$"));

        js.toSearch();
        assertEquals(SearchGameActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        js.goToPost("https://community.example/testcomm/posted.html?gameid=1");
        IntentForResult write = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(400, write.requestCode);
        assertEquals(PostTZActivity.class.getName(), write.intent.getComponent().getClassName());

        // the page asks for a new login: the old session goes
        js.Login();
        assertLogin(act, 66);
        assertFalse(T.isLogin(act));

        js.finish();
        assertTrue(act.isFinishing());
        assertEquals(99, shadowOf(act).getResultCode());
        assertEquals("2", shadowOf(act).getResultIntent().getStringExtra("id"));
    }

    // J34: topic and banner addresses; a page opened without a type
    @Test
    public void webPageAddressesByType() throws Exception {
        String name = user();
        AppHost.login(name, PW);
        String tok = T.getToken("");
        assertEquals("https://portal.example/testcomm/carticl.html?platform=android&agent_id=" + App.Agent + "&home=1&game_id=7&access_token=" + tok,
                loaded(open(SqWebViewActivity.class, "type", "zt", "id", "7")));
        assertEquals("https://portal.example/testcomm/act.html?id=1&platform=android&access_token=" + tok,
                loaded(open(SqWebViewActivity.class, "type", "banner", "url", "https://portal.example/testcomm/act.html?id=1")));
        // no token for another site
        assertEquals("https://www.partner.example/a.html?id=1&platform=android",
                loaded(open(SqWebViewActivity.class, "type", "banner", "url", "https://www.partner.example/a.html?id=1")));

        SqWebViewActivity none = open(SqWebViewActivity.class);
        AppHost.idle(100);
        assertEquals("无效操作", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    // J36: my followed communities, all communities, follow and unfollow there
    @Test
    public void followedAndAllCommunities() throws Exception {
        MoreSqActivity out = open(MoreSqActivity.class);
        row(list(out), "王国守卫").findViewById(R.id.tv_follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        String name = user();
        AppHost.login(name, PW);
        SQMyFollowActivity mine = open(SQMyFollowActivity.class);
        AppHost.await(() -> mine.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE, 10000);
        mine.findViewById(R.id.tv_more).performClick();
        Intent more = shadowOf(mine).getNextStartedActivity();
        assertEquals(MoreSqActivity.class.getName(), more.getComponent().getClassName());

        MoreSqActivity all = Robolectric.buildActivity(MoreSqActivity.class, more).setup().get();
        ListView lv = list(all);
        for (String game : new String[]{"王国守卫", "跳跳小球"}) {
            TextView b = row(lv, game).findViewById(R.id.tv_follow);
            assertEquals("关注", b.getText().toString());
            click(b, "添加关注成功");
            AppHost.await(() -> "已关注".equals(((TextView) row(lv, game).findViewById(R.id.tv_follow)).getText().toString()), 10000);
        }
        click(row(lv, "跳跳小球").findViewById(R.id.tv_follow), "取消关注成功");
        View kingdom = row(lv, "王国守卫");
        lv.performItemClick(kingdom, lv.getPositionForView(kingdom), 0);
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(SqGameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("id"));
        assertEquals("王国守卫", open.getStringExtra("name"));

        SQMyFollowActivity again = open(SQMyFollowActivity.class);
        ListView flv = list(again);
        View followed = row(flv, "王国守卫");
        AppHost.idle(600);
        assertEquals(1, flv.getCount());
        assertEquals(View.GONE, again.findViewById(R.id.null_layout).getVisibility());
        flv.performItemClick(followed, 0, 0);
        assertEquals("4", shadowOf(again).getNextStartedActivity().getStringExtra("id"));
    }

    // J37: my posts; delete the checked ones, nothing checked is refused, paging after a delete
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void myPostsDeleteChecked() throws Exception {
        String name = user();
        String tok = token(name);
        for (int i = 1; i <= 13; i++) {
            call("https://community.example/testcomm/post_add", "gameid", "3", "title", name + " 帖" + i,
                    "content", "<p>内容" + i + "</p>", "images", "", "access_token", tok);
        }
        AppHost.login(name, PW);
        MyCardActivity act = open(MyCardActivity.class);
        ListView lv = list(act);
        row(lv, name + " 帖13");
        AppHost.await(() -> lv.getCount() == 10, 5000);
        lv.setSelection(lv.getCount() - 1);
        row(lv, name + " 帖1");
        lv.setSelection(0);
        View top = row(lv, name + " 帖13");
        lv.performItemClick(top, 0, 0);
        assertEquals("tz", shadowOf(act).getNextStartedActivity().getStringExtra("type"));

        TextView edit = act.findViewById(R.id.v_right);
        assertEquals("编辑", edit.getText().toString());
        act.findViewById(R.id.rl_right).performClick();
        assertEquals("取消", edit.getText().toString());
        View delete = act.findViewById(R.id.tv_clear_tz);
        AppHost.await(() -> delete.getHeight() > 0, 5000);
        click(act.findViewById(R.id.tv_clear_tz), "没有选中需要删除的帖子");

        for (String t : new String[]{name + " 帖13", name + " 帖12"}) {
            View r = row(lv, t);
            lv.performItemClick(r, lv.getPositionForView(r), 0);
            assertTrue(((android.widget.CheckBox) r.findViewById(R.id.isCheck)).isChecked());
        }
        click(act.findViewById(R.id.tv_clear_tz), "删除成功");
        row(lv, name + " 帖11");
        AppHost.await(() -> lv.getCount() == 10, 5000);
        assertEquals(View.GONE, act.findViewById(R.id.tv_clear_tz).getVisibility());
        assertEquals(11, call("https://app.example/api/postget", "my", "1", "access_token", tok)
                .getJSONObject("data").getJSONArray("data").length());
        List<String> shown = AppHost.texts(lv);
        assertFalse(shown.contains(name + " 帖13") || shown.contains(name + " 帖12"));
        lv.setSelection(lv.getCount() - 1);
        row(lv, name + " 帖1");
    }

    // ---- helpers ----

    /** A new account of this test's own (unique name). */
    private static String user() throws Exception {
        String name = "sq" + Long.toString(System.currentTimeMillis() % 100000000L, 36) + (++users);
        assertEquals(1, call("https://api.example/api/users", "username", name, "password", PW).getInt("status"));
        return name;
    }

    private static String token(String name) throws Exception {
        return call("https://api.example/api/users/login", "account", name, "password", PW)
                .getJSONObject("data").getString("access_token");
    }

    /** A form POST to the stand-in server, as a web page sends it. */
    private static JSONObject call(String url, String... kv) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            b.add(kv[i], kv[i + 1]);
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(b.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    private static <A extends Activity> A open(Class<A> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static ListView list(Activity act) {
        return ((PullToRefreshListView) act.findViewById(R.id.plv)).getRefreshableView();
    }

    /** The shown row whose texts hold text, scrolling down the list (and round) as the user looks. */
    private static View row(ListView lv, String text) throws Exception {
        return AppHost.await(() -> {
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (AppHost.texts(lv.getChildAt(i)).contains(text)) {
                    return lv.getChildAt(i);
                }
            }
            if (!lv.isLayoutRequested()) {
                boolean end = lv.getLastVisiblePosition() >= lv.getCount() - 1;
                lv.setSelection(end ? 0 : lv.getFirstVisiblePosition() + Math.max(1, lv.getChildCount() - 1));
            }
            return null;
        }, 10000);
    }

    private static void click(View v, String toast) throws Exception {
        ShadowToast.reset();
        v.performClick();
        try {
            AppHost.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + " instead of " + toast);
        }
    }

    private static IntentForResult assertLogin(Activity act, int requestCode) {
        IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    private static String loaded(SqWebViewActivity act) {
        return shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Picks a picture in the gallery for the post page and waits for the upload's answer. */
    private static void pickImage(PostTZActivity post, String toast) throws Exception {
        ShadowToast.reset();
        post.findViewById(R.id.iv_get_pic).performClick();
        IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        AppHost.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
        AppHost.idle(100);
    }
}
