/*
 * Checks the app's helpers and beans directly, with no network calls. It covers the double-click
 * touch listener, JSON parsing into nested beans, login state in the preferences, user
 * persistence, phone and URL checks, formatters, manifest channel ids, the captcha screen,
 * download records and the wait dialog. Several tests write process-wide statics or singletons,
 * such as App.errorLoginTime, User.mBean, Code and WKProgress. Those values are set before the
 * screen or call that reads them is built.
 */
package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dortatec.bean.CardBean;
import com.dortatec.bean.DownloadBean;
import com.dortatec.bean.ErrorBean;
import com.dortatec.bean.GameDetialBean;
import com.dortatec.bean.SQTZListBean;
import com.dortatec.bean.User;
import com.dortatec.bean.UserDetailBean;
import com.dortatec.download.DownLoadUtil;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.LoginErrorActivity;
import com.dortatec.utils.Code;
import com.dortatec.utils.DatabaseHelper;
import com.dortatec.utils.New;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;
import com.dortatec.utils.UserControl;
import com.dortatec.utils.WKProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The rules the app's own helpers and beans carry (issue 5). Nothing here calls the network.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    /** Two presses within a second are a double click; a later second press is a new single click. */
    @Test
    public void doubleClickWithinASecond() throws Exception {
        // calls[0] counts single clicks and calls[1] double clicks; an array lets the lambdas
        // change them.
        int[] calls = new int[2];
        com.dortatec.callback.onDoubleClick dc = new com.dortatec.callback.onDoubleClick(() -> calls[0]++, () -> calls[1]++);
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0);
        dc.onTouch(null, down);
        dc.onTouch(null, down);
        // The first press counts as a single click, and the second within a second as a double: "1
        // 1".
        assertEquals("1 1", calls[0] + " " + calls[1]);
        // The third press starts a new single click (2). After 1100 of idle time the fourth is
        // another single (3), not a double, so the double count stays 1.
        dc.onTouch(null, down);
        AppHost.idle(1100);
        dc.onTouch(null, down);
        assertEquals("3 1", calls[0] + " " + calls[1]);
    }

    /** Replies read into the beans the screens read: inner classes, lists, numbers and strings either way. */
    @Test
    public void jsonFillsTheAppsNestedBeans() {
        // The reply has a string status, numbers where strings are kept, a JSON null, and unknown
        // keys ("other", "unknown") that parsing must skip.
        GameDetialBean game = New.parse("{\"status\":\"1\",\"other\":{\"x\":[1]},\"data\":{\"id\":\"12\","
                + "\"title\":\"Tank\",\"versioncode\":3,\"collection\":1,\"downtotal\":12345,\"size\":\"15MB\","
                + "\"screenshot\":[\"http://s.example/1.png\",\"http://s.example/2.png\"],\"content\":null,"
                + "\"unknown\":true}}", GameDetialBean.class);
        // The string "1" becomes int 1 and "12" becomes int 12, while versioncode 3, collection 1
        // and downtotal 12345 come back as strings.
        assertEquals(1, game.status);
        assertEquals(12, game.data.id);
        assertEquals("Tank", game.data.title);
        assertEquals("3", game.data.getVersioncode());
        assertEquals("1", game.data.collection);
        assertEquals("12345", game.data.downtotal);
        assertEquals(Arrays.asList("http://s.example/1.png", "http://s.example/2.png"), game.data.screenshot);
        assertNull(game.data.content);

        // a list of inner classes of an inner class, private fields without setters
        SQTZListBean posts = New.parse("{\"status\":1,\"data\":{\"data\":[{\"tid\":7,\"nickname\":\"ann\","
                + "\"fabulous_num\":0,\"images\":[\"http://s.example/a.png\"]},{\"tid\":\"8\",\"images\":[]}]}}",
                SQTZListBean.class);
        List<SQTZListBean.Data.TZBean> list = posts.getData().getData();
        assertEquals(2, list.size());
        // tid given as the number 7 or the string "8" reads back as a string either way. An absent
        // nickname stays null, and an empty images array gives an empty list, not null.
        assertEquals("7", list.get(0).getTid());
        assertEquals("0", list.get(0).getFabulous_num());
        assertEquals(Arrays.asList("http://s.example/a.png"), list.get(0).getImages());
        assertEquals("8", list.get(1).getTid());
        assertNull(list.get(1).getNickname());
        assertTrue(list.get(1).getImages().isEmpty());

        // a top-level bean inside an inner one; the gift counts feed the percent GameDetailActivity shows
        CardBean cards = New.parse("{\"status\":1,\"data\":{\"pagination\":{\"current\":\"2\",\"total\":3},"
                + "\"data\":[{\"card_id\":5,\"remain\":\"30\",\"total\":120,\"title\":\"Gift\"}]}}", CardBean.class);
        // current "2" becomes the int 2 inside a top-level bean nested in an inner class.
        assertEquals(2, cards.data.pagination.current);
        assertEquals(3, cards.data.pagination.total);
        CardBean.Data.CardList card = cards.data.data.get(0);
        // The assertions pin 25 for 120 total with 30 remaining, a quarter, and 0 when the total
        // is "0".
        assertEquals(25, T.getPersent(card.total + "", card.remain + ""));
        assertEquals(0, T.getPersent("0", "5"));

        // an untyped member keeps the JSON as maps and lists
        ErrorBean error = New.parseInfo("{\"status\":0,\"error_description\":\"密码错误\",\"data\":{\"k\":[1]}}",
                ErrorBean.class);
        assertEquals("密码错误", error.error_description);
        // The untyped data member holds the object as a map, whose array is a list holding the
        // integer 1.
        assertEquals(Arrays.asList(1), ((Map<?, ?>) error.data).get("k"));

        // null, empty text, a plain-text reply, a top-level array and truncated JSON must each
        // yield null rather than throw.
        for (String bad : new String[]{null, "", "无数据!", "[{\"status\":1}]", "{\"status\":1,"}) {
            assertNull(bad, New.parse(bad, GameDetialBean.class));
        }
    }

    /** Login state lives in the token; logging out keeps the account for the next login form. */
    @Test
    public void loginStateAndLogout() {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(T.isLogin(app));
        // With nothing stored, the token lookup must return the default it is given.
        assertEquals("none", T.getToken("none"));

        // stored as LoginActivity stores a login
        SPUtil.putString("username", "tester");
        SPUtil.putString("password", "123456");
        SPUtil.putString("token", "tok-1");
        assertTrue(T.isLogin(app));
        assertEquals("tok-1", T.getToken(app, ""));
        assertTrue(T.checkLogin(act));
        // A logged-in check starts no activity.
        assertNull(shadowOf(act).getNextStartedActivity());

        // After logout the token lookup returns the null default, and checkLogin both returns
        // false and starts LoginActivity.
        T.toLogout();
        assertFalse(T.isLogin(app));
        assertNull(T.getToken(null));
        assertFalse(T.checkLogin(act));
        Intent toLogin = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // a second logout (nobody logged in) keeps the account offered
        T.toLogout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("tester", ((EditText) login.findViewById(R.id.edt_phone)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.edt_psw)).getText().toString());
    }

    /** The user's account kept in the preferences as an object comes back whole. */
    @Test
    public void userAccountSurvivesInPreferences() {
        UserDetailBean bean = New.parse("{\"status\":1,\"data\":{\"username\":\"tester\",\"mobile\":13800138000,"
                + "\"profile\":{\"nickname\":\"Tes\",\"gender\":1},\"wallet\":{\"coin\":30}}}", UserDetailBean.class);
        User.login(null, bean);
        User.saveUserBean();
        // With the in-memory bean cleared, getUserInfo must read back the saved copy. The numeric
        // mobile, gender and coin come back as strings.
        User.mBean = null; // a new start of the app (a logout forgets the saved session too)
        assertTrue(User.isLogin());
        UserDetailBean.Data info = User.getUserInfo();
        assertEquals("13800138000", info.getMobile());
        assertEquals("Tes", info.getProfile().getNickname());
        assertEquals("1", info.getProfile().getGender());
        assertEquals("30", info.getWallet().getCoin());
        User.logout(null);
    }

    /** The phone check the register, bind and find-password screens use, and the URL check. */
    @Test
    public void mobileAndUrlChecks() {
        // Accepted: eleven digits starting 13, 15 or 19.
        for (String ok : new String[]{"13800138000", "15912345678", "19900000000"}) {
            assertTrue(ok, T.isMobileNO(ok));
        }
        // Rejected: null, empty, second digit 2, ten or twelve digits, first digit 2, a letter,
        // spaces, and a country prefix.
        for (String bad : new String[]{null, "", "12800138000", "1380013800", "138001380001", "23800138000",
                "1380013800a", "138 0013 800", "+8613800138000"}) {
            assertFalse(bad, T.isMobileNO(bad));
        }
        // The middle four digits are masked, and null gives an empty string.
        assertEquals("138****8000", T.spitphone("13800138000"));
        assertEquals("", T.spitphone(null));
        // The scheme is matched in any case, a scheme is required, and a space is refused.
        assertTrue(T.matchesUrl("https://img.example/a.png"));
        assertTrue(T.matchesUrl("HTTP://img.example/a"));
        assertFalse(T.matchesUrl("img.example/a.png"));
        assertFalse(T.matchesUrl("http://img.example/a b.png"));
    }

    /** Sizes, counts, progress and dates as the screens show them. */
    @Test
    public void sizesCountsProgressAndDates() {
        // Below 1024 the size is plain bytes; from 1024 up it uses two decimals in KB, MB or GB,
        // so 1536 * 1024 bytes is "1.50MB".
        assertEquals("512B", T.getSize(512));
        assertEquals("1.00KB", T.getSize(1024));
        assertEquals("1.50MB", T.getSize(1536 * 1024));
        assertEquals("2.00GB", T.getSize(2L * 1024 * 1024 * 1024));
        // 9999 stays as is. 12345 becomes "1.2万" with one decimal, while 300000000 becomes "3亿"
        // with none.
        assertEquals("9999", T.TraslateNumber(9999));
        assertEquals("1.2万", T.TraslateNumber(12345));
        assertEquals("3亿", T.TraslateNumber(300000000));
        // Progress is scaled to a percent, rounded and clamped to 0..100: -0.2 gives 0, 0.456f
        // gives 46 and 1.3 gives 100.
        assertEquals(0, T.roundProgress(-0.2));
        assertEquals(46, T.roundProgress(0.456f));
        assertEquals(100, T.roundProgress(1.3));
        // GregorianCalendar months are zero-based, so 1 is February, and 29 February exists in
        // 2020; both sides use the default time zone.
        long ms = new java.util.GregorianCalendar(2020, 1, 29, 13, 5, 9).getTimeInMillis();
        assertEquals("2020-02-29", T.millisecondToTime(ms, "yyyy-MM-dd"));
        assertEquals("2020-02-29 13:05:09", T.millisecondToTime(ms, "yyyy-MM-dd HH:mm:ss"));
    }

    /** The channel ids sent with every call come from the manifest's meta-data, numbers included. */
    @Test
    public void channelFromManifest() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The meta-data value 1001 is numeric in the manifest yet must come back as the string
        // "1001".
        assertEquals("1001", App.Agent);
        assertEquals("dortatec_guanfang", T.getUmengChannel(app, "none"));
        // An absent meta-data key returns the given default.
        assertEquals("none", T.getChannel(app, "no_such_key", "none"));
    }

    /** The picture captcha LoginErrorActivity asks for after too many failed logins. */
    @Test
    public void captchaCheck() {
        // Set before the activity is built so the captcha screen opens as it would after repeated
        // failed logins; a success resets it to 0.
        App.errorLoginTime = 6;
        LoginErrorActivity act = Robolectric.buildActivity(LoginErrorActivity.class).setup().get();
        EditText edit = act.findViewById(R.id.edt_code);
        // The code drawn on screen is read from the Code singleton.
        String shown = Code.getInstance().getCode();
        assertEquals(4, shown.length());

        act.findViewById(R.id.tv_finish).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // Picks a guess that surely differs from the shown code: "6789" if the code is "2345",
        // otherwise "2345".
        edit.setText(shown.equals("2345") ? "6789" : "2345");
        act.findViewById(R.id.tv_finish).performClick();
        assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        // a wrong answer draws a new code, and so does 换一张
        String second = Code.getInstance().getCode();
        act.findViewById(R.id.tv_change).performClick();
        String third = Code.getInstance().getCode();
        // A random redraw may repeat a code, so this only fails if both the wrong answer and 换一张
        // left the code unchanged.
        assertFalse(second.equals(shown) && third.equals(second));

        // Surrounding spaces and upper case must still pass.
        edit.setText(" " + third.toUpperCase() + " ");
        act.findViewById(R.id.tv_finish).performClick();
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        assertEquals(0, App.errorLoginTime);
    }

    /** Download records: saved, updated in place, found by the game's id; findAll never null. */
    @Test
    public void downloadRecords() {
        // findAll on an empty table gives an empty list, not null.
        assertTrue(DatabaseHelper.findAll(DownloadBean.class).isEmpty());
        DownLoadUtil util = new DownLoadUtil(Robolectric.buildActivity(Activity.class).setup().get());
        DownloadBean a = DownloadBean.create("A", null, "1MB", "10", "http://dl.example/a.apk", 7);
        DownloadBean b = DownloadBean.create("B", null, "2MB", "20", "http://dl.example/b.apk", 8);
        // Records for games 7 and 8. Saving b again after its state change must update it in
        // place, leaving two records.
        DatabaseHelper.saveOrUpdate(a);
        DatabaseHelper.saveOrUpdate(b);
        b.setState(DownloadBean.STATE_SUCCESS);
        DatabaseHelper.saveOrUpdate(b);
        List<DownloadBean> all = DatabaseHelper.findAll(DownloadBean.class);
        assertEquals(2, all.size());
        assertEquals(DownloadBean.STATE_SUCCESS, all.get(1).getState());
        // isDbExist finds a record by the game id passed last to create: 8 exists, 9 does not.
        assertTrue(util.isDbExist(8));
        assertFalse(util.isDbExist(9));

        // the account record is looked up by key; none yet is an empty one
        assertEquals("", UserControl.getUserMessageFromDataBase(RuntimeEnvironment.getApplication()));
        UserControl.saveUserMessageToDataBase("tester*123456");
        UserControl.saveUserMessageToDataBase("tester*654321");
        assertEquals("tester*654321", UserControl.getUserMessageFromDataBase(RuntimeEnvironment.getApplication()));
    }

    /** The wait dialog shown twice before it is dismissed leaves none showing. */
    @Test
    public void waitDialogShownTwiceIsDismissed() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        WKProgress.getInstance().show(act);
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        // Showing twice and dismissing once must close both the first dialog and the latest one.
        WKProgress.getInstance().show(act);
        WKProgress.getInstance().dismiss();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
