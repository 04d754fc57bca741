/*
 * Drives the app's account screens end to end under Robolectric against the server process that
 * AppHost starts. Each step checks the toast, the hand-off to the next screen, the result code or
 * the saved session value it should produce. Shared steps (register, canLogin, resetPassword,
 * center, bind) open one activity at a time, fill fields with type, and follow the recorded start
 * to the next screen with started, opens or startedForResult. Robolectric does not launch started
 * activities or deliver their results, so the tests hand results back themselves with
 * receiveResult. SMS codes and the password checks both come from the server log.
 */
package com.dortatec;

import static com.dortatec.AppHost.click;
import static com.dortatec.AppHost.focus;
import static com.dortatec.AppHost.mainScreen;
import static com.dortatec.AppHost.open;
import static com.dortatec.AppHost.opens;
import static com.dortatec.AppHost.shows;
import static com.dortatec.AppHost.started;
import static com.dortatec.AppHost.startedForResult;
import static com.dortatec.AppHost.tap;
import static com.dortatec.AppHost.text;
import static com.dortatec.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dortatec.bean.User;
import com.dortatec.fmt.RegistFragment1;
import com.dortatec.fmt.RegistFragment2;
import com.dortatec.ui.BandPhoneActivity;
import com.dortatec.ui.ChangePhoneActivity;
import com.dortatec.ui.ChangePhoneThreeActivity;
import com.dortatec.ui.ChangePhoneTwoActivity;
import com.dortatec.ui.FindPasswdActivity;
import com.dortatec.ui.MyXMCoinActivity;
import com.dortatec.ui.RechargeActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.ResetPswActivity;
import com.dortatec.ui.UserCenterActivity;
import com.dortatec.ui.RegistActivity;
import com.dortatec.ui.RegistCreatPswActivity;
import com.dortatec.ui.RegistCreatUserActivity;
import com.dortatec.ui.UserCenterActivity2;
import com.dortatec.ui.LoginErrorActivity;
import com.dortatec.ui.MainActivity;
import com.dortatec.utils.Code;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Account jobs: log in, login captcha, register, password, phone, settings (issue 8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppHost {

    /** Registers mobile/password through the register screens; the new user is then logged in. */
    static void register(String mobile, String password) throws Exception {
        // Runs the register screens in order. The password screen is opened from the intent
        // RegistActivity started for a result, and the helper returns once RegistCreatUserActivity
        // has been started, without opening it.
        RegistActivity regist = open(RegistActivity.class);
        type(regist, R.id.edt_phone, mobile);
        tap(regist, R.id.tv_get_code, "验证码已发送");
        // The code is read from the server log, which records it once the send above has
        // succeeded.
        type(regist, R.id.edt_code, AppHost.smsCode(mobile));
        click(regist, R.id.tv_regist_next);
        RegistCreatPswActivity psw = open(RegistCreatPswActivity.class, startedForResult(regist).intent);
        type(psw, R.id.edt_psw, password);
        type(psw, R.id.edt_psw_again, password);
        click(psw, R.id.tv_next);
        started(RegistCreatUserActivity.class);
    }

    // J2, J3

    @Test
    public void loginSavesSessionAndHandsResultBack() throws Exception {
        mainScreen();
        LoginActivity login = open(LoginActivity.class);
        // Focus sits on the phone field, as when a user starts typing. Each tap then checks the
        // message for the first missing field: an empty name, then an empty password, then
        // success.
        focus(login, R.id.edt_phone);
        tap(login, R.id.tv_login, "用户名为空！");
        type(login, R.id.edt_phone, "tester");
        tap(login, R.id.tv_login, "密码为空！");
        type(login, R.id.edt_psw, "123456");
        tap(login, R.id.tv_login, "登录成功");
        // On success the screen finishes with result code 66, marks the main screen logged in, and
        // stores the user name and a non-empty token.
        assertTrue(login.isFinishing());
        assertEquals(66, shadowOf(login).getResultCode());
        assertTrue(MainActivity.instance.isLogin);
        assertEquals("tester", SPUtil.getString("username", ""));
        assertFalse(SPUtil.getString("token", "").isEmpty());
    }

    @Test
    public void repeatedFailuresLeadToCaptcha() throws Exception {
        mainScreen();
        // The failure count is static and outlives earlier tests, so it is zeroed here so that the
        // count below starts from nothing.
        App.errorLoginTime = 0;
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_phone, "tester");
        type(login, R.id.edt_psw, "wrong");
        // Six wrong passwords each give the failure toast and keep the user on the form: no screen
        // is started and the button still shows its idle label.
        for (int i = 1; i <= 6; i++) {
            tap(login, R.id.tv_login, "登录失败:账号或密码错误");
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals("登录", text(login, R.id.tv_login));
        }
        // The seventh failure opens the captcha screen.
        tap(login, R.id.tv_login, "登录失败:账号或密码错误");
        LoginErrorActivity err = opens(LoginErrorActivity.class);
        // the code as the picture shows it, capitals and all
        type(err, R.id.edt_code, Code.getInstance().getCode());
        // A correct captcha finishes that screen and zeroes the failure count.
        tap(err, R.id.tv_finish, "验证成功");
        assertTrue(err.isFinishing());
        assertEquals(0, App.errorLoginTime);
    }

    // J4, J5

    @Test
    public void registerHandsLoginBackAndSavesProfile() throws Exception {
        mainScreen();
        LoginActivity login = open(LoginActivity.class);
        // The right-hand header item starts registration for a result with request code 22.
        click(login, R.id.rl_right);
        ShadowActivity.IntentForResult toRegist = startedForResult(login);
        assertEquals(22, toRegist.requestCode);
        RegistActivity regist = open(RegistActivity.class, toRegist.intent);
        focus(regist, R.id.edt_phone);
        tap(regist, R.id.tv_get_code, "手机号码不能为空！");
        // Each number checks one rule in turn: ten digits fail the format check, and the next
        // number is one the server already has registered.
        type(regist, R.id.edt_phone, "1391111000");
        tap(regist, R.id.tv_get_code, "手机号码格式不正确");
        type(regist, R.id.edt_phone, "13800138000");
        tap(regist, R.id.tv_get_code, "该手机号已注册");
        String mobile = "13911110001";
        type(regist, R.id.edt_phone, mobile);
        tap(regist, R.id.tv_get_code, "验证码已发送");
        assertFalse(regist.findViewById(R.id.tv_get_code).isEnabled());
        tap(regist, R.id.tv_regist_next, "验证码不能为空");
        String code = AppHost.smsCode(mobile);
        // Picks a code that surely differs from the real one: 111111 when the real one is 000000,
        // and 000000 otherwise.
        type(regist, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
        tap(regist, R.id.tv_regist_next, "验证码输入有误");
        type(regist, R.id.edt_code, code);
        click(regist, R.id.tv_regist_next);
        // A correct code starts the password screen for a result with request code 100.
        ShadowActivity.IntentForResult toPsw = startedForResult(regist);
        assertEquals(100, toPsw.requestCode);

        RegistCreatPswActivity psw = open(RegistCreatPswActivity.class, toPsw.intent);
        focus(psw, R.id.edt_psw);
        // The password checks come in order: both fields empty, then a mismatch, then success.
        // Success finishes this screen with 100 and starts the profile screen.
        tap(psw, R.id.tv_next, "密码和再次输入密码均不能为空");
        type(psw, R.id.edt_psw, "pw0001");
        type(psw, R.id.edt_psw_again, "pw0002");
        tap(psw, R.id.tv_next, "两次输入密码不一致，请重新输入");
        type(psw, R.id.edt_psw_again, "pw0001");
        tap(psw, R.id.tv_next, "注册成功");
        RegistCreatUserActivity user = opens(RegistCreatUserActivity.class);
        assertTrue(psw.isFinishing());
        assertEquals(100, shadowOf(psw).getResultCode());

        // the chain hands the login back to the screen that asked for it
        shadowOf(regist).receiveResult(toPsw.intent, 100, null);
        // Handing 100 to RegistActivity makes it finish with 66 in turn.
        assertEquals(66, shadowOf(regist).getResultCode());
        assertTrue(regist.isFinishing());
        // Cleared so that the check below proves it was LoginActivity's handling of 66 that set
        // the login flag again.
        MainActivity.instance.isLogin = false;
        shadowOf(login).receiveResult(toRegist.intent, 66, null);
        assertTrue(login.isFinishing());
        assertEquals(66, shadowOf(login).getResultCode());
        assertTrue(MainActivity.instance.isLogin);

        // step 3: the profile
        assertEquals("完善资料", text(user, R.id.v_title));
        assertEquals("跳过", text(user, R.id.v_right));
        // The nickname and the woman option go to the server, and the success toast comes as the
        // profile screen ends.
        type(user, R.id.edt_nickname, "新人零一");
        click(user, R.id.rb_woman);
        tap(user, R.id.tv_regist_finish, "修改用户信息成功");
        assertTrue(user.isFinishing());

        // the account page shows what the server now holds
        UserCenterActivity2 center = open(UserCenterActivity2.class);
        shows(center, R.id.nickname, "新人零一");
        // Sex, login name and bound phone are joined with bars. The phone keeps its first three
        // and last four digits around four stars, so a number ending in 0001 shows as 139****0001.
        assertEquals("女|" + mobile + "|139****0001", text(center, R.id.sex) + "|" + text(center, R.id.username)
                + "|" + text(center, R.id.bindphone));
    }

    // J6

    /** Logs in with the account and tells whether the server took the password. */
    static boolean canLogin(String account, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_phone, account);
        type(login, R.id.edt_psw, password);
        // Cleared so that a failure toast from an earlier attempt is not taken for this one.
        ShadowToast.reset();
        click(login, R.id.tv_login);
        // await stops on any non-null value that is not FALSE: TRUE when the screen finishes, or
        // the string no when the failure toast shows. Only TRUE passes the reference comparison,
        // so a wrong password returns false instead of timing out.
        return AppHost.await(() -> login.isFinishing() ? Boolean.TRUE
                : ShadowToast.showedToast("登录失败:账号或密码错误") ? "no" : null, 10000) == Boolean.TRUE;
    }

    /** From the bound phone's SMS code to the new password, starting on FindPasswdActivity. */
    static void resetPassword(FindPasswdActivity find, String mobile, String password) throws Exception {
        // Expects the phone field to be filled already. The send toast comes first, then the code
        // is read from the log.
        tap(find, R.id.tv_get_code, "发送成功！");
        type(find, R.id.edt_code, AppHost.smsCode(mobile));
        // A correct code finishes FindPasswdActivity and starts ResetPswActivity with the phone in
        // its mobile extra.
        click(find, R.id.tv_next);
        Intent i = started(ResetPswActivity.class);
        assertTrue(find.isFinishing());
        assertEquals(mobile, i.getStringExtra("mobile"));
        ResetPswActivity reset = open(ResetPswActivity.class, i);
        focus(reset, R.id.edt_psw);
        // The reset checks come in order: both fields empty, then a mismatch made by appending x,
        // then success.
        tap(reset, R.id.tv_next, "两次输入密码均不能为空");
        type(reset, R.id.edt_psw, password);
        type(reset, R.id.edt_psw_again, password + "x");
        tap(reset, R.id.tv_next, "两次输入密码不一致");
        type(reset, R.id.edt_psw_again, password);
        tap(reset, R.id.tv_next, "修改成功");
        // Returns only once the reset screen has finished after its success toast.
        AppHost.await(reset::isFinishing, 10000);
    }

    @Test
    public void forgotPasswordBySms() throws Exception {
        mainScreen();
        String mobile = "13911110002";
        // register leaves this new account logged in, and the account page below relies on that.
        register(mobile, "old002");

        // logged in: from the account page, the bound phone is filled in
        UserCenterActivity center = center("139****0002");
        // The change-password item opens the SMS reset with the bound phone already in its field.
        click(center, R.id.rl_changepwd);
        FindPasswdActivity find = opens(FindPasswdActivity.class);
        assertEquals(mobile, text(find, R.id.edt_phone));
        focus(find, R.id.edt_code);
        tap(find, R.id.tv_next, "验证码不能为空");
        type(find, R.id.edt_code, "000000");
        tap(find, R.id.tv_next, "验证失败：验证码错误或已过期");
        resetPassword(find, mobile, "new002");
        assertFalse(canLogin(mobile, "old002"));
        assertTrue(canLogin(mobile, "new002"));

        // logged out: from the login screen, the phone is typed
        T.toLogout();
        User.logout(null);
        LoginActivity login = open(LoginActivity.class);
        // The forgot-password link finishes the login screen and opens FindPasswdActivity with an
        // empty phone field.
        click(login, R.id.tv_find_psw);
        assertTrue(login.isFinishing());
        FindPasswdActivity find2 = opens(FindPasswdActivity.class);
        assertEquals("", text(find2, R.id.edt_phone));
        focus(find2, R.id.edt_phone);
        tap(find2, R.id.tv_get_code, "手机号不能为空");
        type(find2, R.id.edt_phone, "13911119999");
        // A number with no account gets the not-registered failure before the real number is
        // typed.
        tap(find2, R.id.tv_get_code, "发送失败:该手机号未注册");
        type(find2, R.id.edt_phone, mobile);
        resetPassword(find2, mobile, "new003");
        assertTrue(canLogin("13911110002", "new003"));
    }

    /** No request line the server logged holds the password. */
    static void notInUrls(String password) throws Exception {
        // The same log file that AppHost.server fills. A failing line becomes the assertion's
        // message.
        File log = new File(System.getProperty("stub.dir", "target/stub-server"), "server.log");
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            assertFalse(line, line.contains(password));
        }
    }

    @Test
    public void passwordsGoInPostBodies() throws Exception {
        mainScreen();
        // Covers registering, logging in, a re-login after the saved token is replaced, and a
        // password reset, and then scans the log.
        register("13911110012", "pw0012");
        assertTrue(canLogin("13911110012", "pw0012"));
        SPUtil.putString("token", "expired"); // a re-login on the way
        shows(open(UserCenterActivity2.class), R.id.username, "13911110012");
        T.toLogout();
        User.logout(null);
        FindPasswdActivity find = open(FindPasswdActivity.class);
        type(find, R.id.edt_phone, "13911110012");
        resetPassword(find, "13911110012", "pw0012b");
        // The new password pw0012b contains pw0012, so this one check covers both passwords.
        notInUrls("pw0012");
    }

    @Test
    public void registerFormsMayBeLeftBeforeTheirLogin() throws Exception {
        // Each register form is hosted alone in a bare FragmentActivity. RegistFragment1 registers
        // a phone with an SMS code, and RegistFragment2 a user name.
        for (Fragment f : new Fragment[]{new RegistFragment1(), new RegistFragment2()}) {
            FragmentActivity host = open(FragmentActivity.class);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            String name = f instanceof RegistFragment1 ? "13911110013" : "frag0013";
            type(host, R.id.et_phone, name);
            if (f instanceof RegistFragment1) {
                tap(host, R.id.btn_getCode, "发送成功！");
                type(host, R.id.et_captcha, AppHost.smsCode(name));
            }
            type(host, R.id.et_pw, "pw0013");
            ShadowToast.reset();
            click(host, R.id.tv_regist);
            // The fragment is removed right after the click, before the server answers, yet the
            // success toast and the saved user name must still follow.
            host.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            AppHost.toast("注册成功");
            // Gives the answer's handling time to store the user name.
            AppHost.idle(200);
            assertEquals(name, SPUtil.getString("username", ""));
        }
        // Both forms sent pw0013, and no logged line may hold it.
        notInUrls("pw0013");
    }

    // J9

    static UserCenterActivity center(String maskedPhone) throws Exception {
        // Waits until the page has loaded the user: a non-empty name, and the bound phone in its
        // masked form or an empty string for an account with no phone.
        UserCenterActivity center = open(UserCenterActivity.class);
        AppHost.await(() -> text(center, R.id.username).length() > 0
                && text(center, R.id.bindphone).equals(maskedPhone), 10000);
        return center;
    }

    @Test
    public void accountPageShowsUserAndLogsOut() throws Exception {
        mainScreen();
        register("13911110003", "pw0003");
        UserCenterActivity center = center("139****0003");
        assertEquals("账号设置 13911110003", text(center, R.id.v_title) + " " + text(center, R.id.username));

        // Logout asks for confirmation first. The negative button closes the dialog and leaves the
        // page and the login as they were.
        click(center, R.id.btn_exit);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出当前账号？", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        assertFalse(center.isFinishing());
        assertTrue(T.isLogin(center));

        User.saveUserBean(); // a saved session goes too
        click(center, R.id.btn_exit);
        // Confirming finishes the page with result code 88 and clears both login checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(center::isFinishing, 5000);
        assertEquals(88, shadowOf(center).getResultCode());
        assertFalse(T.isLogin(center));
        assertFalse(User.isLogin());
        // the login form offers the account again
        LoginActivity login = open(LoginActivity.class);
        assertEquals("13911110003", text(login, R.id.edt_phone));
        assertEquals("pw0003", text(login, R.id.edt_psw));

        // the second account page logs out the same way
        assertTrue(canLogin("13911110003", "pw0003"));
        UserCenterActivity2 center2 = open(UserCenterActivity2.class);
        shows(center2, R.id.username, "13911110003");
        click(center2, R.id.btn_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(center2::isFinishing, 5000);
        assertFalse(T.isLogin(center2));
    }

    // J10, J11

    /** The new phone, its SMS code, then the success page. */
    static ChangePhoneThreeActivity bind(BandPhoneActivity band, String phone) throws Exception {
        // Used by both ways into BandPhoneActivity. The new phone gets a code, and passing it
        // finishes the screen and opens ChangePhoneThreeActivity, which shows that phone, while
        // the saved user's mobile has already changed.
        type(band, R.id.edt_phone, phone);
        tap(band, R.id.tv_get_code, "验证码已发送");
        type(band, R.id.edt_code, AppHost.smsCode(phone));
        click(band, R.id.tv_next);
        ChangePhoneThreeActivity done = opens(ChangePhoneThreeActivity.class);
        assertTrue(band.isFinishing());
        assertEquals(phone, text(done, R.id.tv_phone));
        assertEquals(phone, User.getUserInfo().getMobile());
        return done;
    }

    @Test
    public void bindPhoneToAccountWithout() throws Exception {
        // an account made by user name (as RegistFragment2 does), so with no phone
        String name = AppHost.user("acct", "pw0004");
        // Logs in through the app's login screen. center("") then waits for a page with an empty
        // bound phone.
        AppHost.login(name, "pw0004");
        UserCenterActivity center = center("");
        // With no bound phone, the change-password item shows a toast and FindPasswdActivity
        // finishes itself at once.
        click(center, R.id.rl_changepwd);
        FindPasswdActivity find = opens(FindPasswdActivity.class);
        assertEquals("该账号未绑定手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(find.isFinishing());

        // The bind-phone item starts BandPhoneActivity with type new, the path for an account
        // without a phone.
        click(center, R.id.rl_bindphone);
        Intent i = started(BandPhoneActivity.class);
        assertEquals("new", i.getStringExtra("type"));
        BandPhoneActivity band = open(BandPhoneActivity.class, i);
        assertEquals("绑定手机号", text(band, R.id.v_title));
        focus(band, R.id.edt_phone);
        // Each tap checks one rule: an empty phone, a ten-digit number, a number already
        // registered, no code yet, then a wrong code after a send.
        tap(band, R.id.tv_get_code, "手机号不能为空");
        type(band, R.id.edt_phone, "2391111000");
        tap(band, R.id.tv_get_code, "手机号码格式不正确");
        type(band, R.id.edt_phone, "13800138000");
        tap(band, R.id.tv_get_code, "该手机号已注册");
        type(band, R.id.edt_phone, "13911110004");
        tap(band, R.id.tv_next, "验证码不能为空");
        tap(band, R.id.tv_get_code, "验证码已发送");
        type(band, R.id.edt_code, AppHost.smsCode("13911110004").equals("000000") ? "111111" : "000000");
        tap(band, R.id.tv_next, "验证码错误或已过期");
        bind(band, "13911110004");
        center("139****0004");
        // The bound phone now works as a login name with the account's password.
        assertTrue(canLogin("13911110004", "pw0004"));
    }

    @Test
    public void changeBoundPhone() throws Exception {
        mainScreen();
        register("13911110005", "pw0005");
        // from the account page: a code to the bound phone, then the new phone
        UserCenterActivity center = center("139****0005");
        // With a phone bound, the item goes first to ChangePhoneTwoActivity, which shows the
        // current phone and checks a code sent to it.
        click(center, R.id.rl_bindphone);
        ChangePhoneTwoActivity two = opens(ChangePhoneTwoActivity.class);
        assertEquals("13911110005", text(two, R.id.tv_phone));
        tap(two, R.id.tv_get_code, "发送成功！");
        type(two, R.id.edt_code, AppHost.smsCode("13911110005"));
        click(two, R.id.tv_next);
        // Passing that check starts BandPhoneActivity with type old, the change path.
        Intent i = started(BandPhoneActivity.class);
        assertEquals("old", i.getStringExtra("type"));
        ChangePhoneThreeActivity done = bind(open(BandPhoneActivity.class, i), "13911110006");
        // The success page's change button starts FindPasswdActivity, and the start is only
        // consumed here.
        click(done, R.id.tv_change);
        started(FindPasswdActivity.class);
        center("139****0006");
        assertTrue(canLogin("13911110006", "pw0005"));

        // from the second account page: ChangePhoneActivity checks the bound phone first
        UserCenterActivity2 center2 = open(UserCenterActivity2.class);
        shows(center2, R.id.bindphone, "139****0006");
        click(center2, R.id.rl_bindphone);
        ChangePhoneActivity one = opens(ChangePhoneActivity.class);
        focus(one, R.id.edt_code);
        tap(one, R.id.tv_next, "验证码不能为空");
        tap(one, R.id.tv_get_code, "验证码已发送");
        type(one, R.id.edt_code, AppHost.smsCode("13911110006"));
        click(one, R.id.tv_next);
        // ChangePhoneActivity finishes once its code passes and hands over to the same
        // ChangePhoneTwoActivity step.
        ChangePhoneTwoActivity two2 = opens(ChangePhoneTwoActivity.class);
        assertTrue(one.isFinishing());
        tap(two2, R.id.tv_get_code, "发送成功！");
        type(two2, R.id.edt_code, AppHost.smsCode("13911110006"));
        click(two2, R.id.tv_next);
        bind(opens(BandPhoneActivity.class), "13911110007");
        assertTrue(canLogin("13911110007", "pw0005"));
    }

    // J13

    @Test
    public void coinBalanceAndUnpaidRecharge() throws Exception {
        // Logs in as an account the server holds with a balance of 100.
        AppHost.login("tester", "123456");
        MyXMCoinActivity coin = open(MyXMCoinActivity.class);
        shows(coin, R.id.tv_my_coin, "100");
        click(coin, R.id.rl_pay);
        ShadowActivity.IntentForResult toPay = startedForResult(coin);
        // The pay item starts RechargeActivity for a result with request code 100.
        assertEquals(100, toPay.requestCode);
        RechargeActivity pay = open(RechargeActivity.class, toPay.intent);
        // An empty amount and an amount of 0 get the same prompt.
        tap(pay, R.id.tv_pay, "请输入充值金额");
        type(pay, R.id.et_amount, "0");
        tap(pay, R.id.tv_pay, "请输入充值金额");
        type(pay, R.id.et_amount, "12345678901");
        // The field keeps only the first six digits typed.
        assertEquals("123456", text(pay, R.id.et_amount));
        // the payment stand-in answers unpaid: no result, the balance stays
        tap(pay, R.id.tv_pay, "支付未完成");
        assertFalse(pay.isFinishing());
        // A new balance screen reads the balance again and still shows 100.
        shows(open(MyXMCoinActivity.class), R.id.tv_my_coin, "100");

        // a paid order (the test's own setting) returns 100, and the balance is fetched again
        payment.PaymentService.setPaidForTest(true);
        // The flag is cleared in finally, so later tests see unpaid orders even if this tap fails.
        try {
            type(pay, R.id.et_amount, "10");
            tap(pay, R.id.tv_pay, "充值成功");
        } finally {
            payment.PaymentService.setPaidForTest(false);
        }
        assertTrue(pay.isFinishing());
        // A paid order finishes RechargeActivity with 100.
        assertEquals(100, shadowOf(pay).getResultCode());
        // Emptied first, so that seeing 100 again below proves the balance was fetched after the
        // result.
        type(coin, R.id.tv_my_coin, "");
        // The result is handed back by hand, as Robolectric does not deliver it.
        shadowOf(coin).receiveResult(toPay.intent, 100, null);
        shows(coin, R.id.tv_my_coin, "100");
    }
}
