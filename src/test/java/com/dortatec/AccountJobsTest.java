package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.RegistActivity;
import com.dortatec.ui.RegistCreatPswActivity;
import com.dortatec.ui.RegistCreatUserActivity;
import com.dortatec.ui.UserAllowActivity;
import com.dortatec.ui.UserCenterActivity2;
import com.dortatec.ui.LoginErrorActivity;
import com.dortatec.ui.MainActivity;
import com.dortatec.utils.Code;
import com.dortatec.utils.SPUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in, login captcha, register, password, phone, settings (issue 8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    // ------------------------------------------------------------------ helpers

    static <A extends Activity> A open(Class<A> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static <A extends Activity> A open(Class<A> c) {
        return open(c, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c));
    }

    /** Types into a field; it then has the focus, as on a device. */
    static void type(Activity a, int id, String text) {
        TextView v = a.findViewById(id);
        v.setText(text);
        shadowOf(a).setCurrentFocus(v);
    }

    /** Taps the view and waits for the toast it should bring (other screens may toast too). */
    static void tap(Activity a, int id, String toast) throws Exception {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        try {
            AppHost.await(() -> ShadowToast.showedToast(toast), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + toast + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static Intent next(Activity a) throws Exception {
        return AppHost.await(() -> shadowOf(a).getNextStartedActivity(), 10000);
    }

    static ShadowActivity.IntentForResult nextForResult(Activity a) throws Exception {
        ShadowActivity.IntentForResult r = AppHost.await(() -> shadowOf(a).getNextStartedActivityForResult(), 10000);
        shadowOf(a).getNextStartedActivity(); // the same start, in the plain list
        return r;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Registers mobile/password through the register screens; the new user is then logged in. */
    static void register(String mobile, String password) throws Exception {
        RegistActivity regist = open(RegistActivity.class);
        type(regist, R.id.edt_phone, mobile);
        tap(regist, R.id.tv_get_code, "验证码已发送");
        type(regist, R.id.edt_code, AppHost.smsCode(mobile));
        regist.findViewById(R.id.tv_regist_next).performClick();
        RegistCreatPswActivity psw = open(RegistCreatPswActivity.class, nextForResult(regist).intent);
        type(psw, R.id.edt_psw, password);
        type(psw, R.id.edt_psw_again, password);
        psw.findViewById(R.id.tv_next).performClick();
        next(psw);
    }

    static void main() {
        if (MainActivity.instance == null) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
    }

    // ------------------------------------------------------------------ J2, J3

    @Test
    public void loginSavesSessionAndHandsResultBack() throws Exception {
        main();
        LoginActivity login = open(LoginActivity.class);
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.edt_phone));
        tap(login, R.id.tv_login, "用户名为空！");
        type(login, R.id.edt_phone, "tester");
        tap(login, R.id.tv_login, "密码为空！");
        type(login, R.id.edt_psw, "123456");
        tap(login, R.id.tv_login, "登录成功");
        assertTrue(login.isFinishing());
        assertEquals(66, shadowOf(login).getResultCode());
        assertTrue(MainActivity.instance.isLogin);
        assertEquals("tester", SPUtil.getString("username", ""));
        assertFalse(SPUtil.getString("token", "").isEmpty());

        // by mobile as account
        LoginActivity again = open(LoginActivity.class);
        type(again, R.id.edt_phone, "13800138000");
        type(again, R.id.edt_psw, "123456");
        tap(again, R.id.tv_login, "登录成功");
    }

    @Test
    public void repeatedFailuresLeadToCaptcha() throws Exception {
        main();
        App.errorLoginTime = 0;
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_phone, "tester");
        type(login, R.id.edt_psw, "wrong");
        for (int i = 1; i <= 6; i++) {
            tap(login, R.id.tv_login, "登录失败:账号或密码错误");
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals("登录", ((TextView) login.findViewById(R.id.tv_login)).getText().toString());
        }
        tap(login, R.id.tv_login, "登录失败:账号或密码错误");
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginErrorActivity.class.getName(), i.getComponent().getClassName());

        LoginErrorActivity err = open(LoginErrorActivity.class, i);
        tap(err, R.id.tv_finish, "验证码不能为空");
        String shown = Code.getInstance().getCode();
        type(err, R.id.edt_code, shown.equals("zzzz") ? "yyyy" : "zzzz");
        tap(err, R.id.tv_finish, "验证码输入有误，请重新输入");
        assertFalse(err.isFinishing());
        String fresh = Code.getInstance().getCode();
        // the code as the picture shows it, capitals and all
        type(err, R.id.edt_code, fresh);
        tap(err, R.id.tv_finish, "验证成功");
        assertTrue(err.isFinishing());
        assertEquals(0, App.errorLoginTime);
    }

    // ------------------------------------------------------------------ J4, J5

    @Test
    public void registerHandsLoginBackAndSavesProfile() throws Exception {
        main();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.rl_right).performClick();
        ShadowActivity.IntentForResult toRegist = nextForResult(login);
        assertEquals(22, toRegist.requestCode);
        RegistActivity regist = open(RegistActivity.class, toRegist.intent);
        shadowOf(regist).setCurrentFocus(regist.findViewById(R.id.edt_phone));
        tap(regist, R.id.tv_get_code, "手机号码不能为空！");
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
        type(regist, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
        tap(regist, R.id.tv_regist_next, "验证码输入有误");
        type(regist, R.id.edt_code, code);
        regist.findViewById(R.id.tv_regist_next).performClick();
        ShadowActivity.IntentForResult toPsw = nextForResult(regist);
        assertEquals(100, toPsw.requestCode);

        RegistCreatPswActivity psw = open(RegistCreatPswActivity.class, toPsw.intent);
        shadowOf(psw).setCurrentFocus(psw.findViewById(R.id.edt_psw));
        tap(psw, R.id.tv_next, "密码和再次输入密码均不能为空");
        type(psw, R.id.edt_psw, "pw0001");
        type(psw, R.id.edt_psw_again, "pw0002");
        tap(psw, R.id.tv_next, "两次输入密码不一致，请重新输入");
        type(psw, R.id.edt_psw_again, "pw0001");
        tap(psw, R.id.tv_next, "注册成功");
        Intent toUser = next(psw);
        assertEquals(RegistCreatUserActivity.class.getName(), toUser.getComponent().getClassName());
        assertTrue(psw.isFinishing());
        assertEquals(100, shadowOf(psw).getResultCode());

        // the chain hands the login back to the screen that asked for it
        shadowOf(regist).receiveResult(toPsw.intent, 100, null);
        assertEquals(66, shadowOf(regist).getResultCode());
        assertTrue(regist.isFinishing());
        MainActivity.instance.isLogin = false;
        shadowOf(login).receiveResult(toRegist.intent, 66, null);
        assertTrue(login.isFinishing());
        assertEquals(66, shadowOf(login).getResultCode());
        assertTrue(MainActivity.instance.isLogin);

        // step 3: the profile
        RegistCreatUserActivity user = open(RegistCreatUserActivity.class, toUser);
        assertEquals("完善资料", text(user, R.id.v_title));
        assertEquals("跳过", text(user, R.id.v_right));
        type(user, R.id.edt_nickname, "新人零一");
        ((android.widget.RadioButton) user.findViewById(R.id.rb_woman)).setChecked(true);
        tap(user, R.id.tv_regist_finish, "修改用户信息成功");
        assertTrue(user.isFinishing());

        // the account page shows what the server now holds
        UserCenterActivity2 center = open(UserCenterActivity2.class);
        AppHost.await(() -> text(center, R.id.nickname).equals("新人零一"), 10000);
        assertEquals("女", text(center, R.id.sex));
        assertEquals(mobile, text(center, R.id.username));
        assertEquals("139****0001", text(center, R.id.bindphone));
    }

    @Test
    public void agreementOpensFromRegister() throws Exception {
        RegistActivity regist = open(RegistActivity.class);
        regist.findViewById(R.id.tv_xy).performClick();
        Intent i = next(regist);
        UserAllowActivity allow = open(UserAllowActivity.class, i);
        assertEquals("用户协议", text(allow, R.id.v_title));
        android.webkit.WebView wb = allow.findViewById(R.id.wb);
        assertEquals(i.getStringExtra("url"), shadowOf(wb).getLastLoadedUrl());
        assertTrue(i.getStringExtra("url").endsWith("/app/yonghuxieyi.html"));
    }
}
