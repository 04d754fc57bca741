package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.pullrefresh.PullToRefreshListView;
import com.dortatec.ui.ConnetUsActivity;
import com.dortatec.ui.FeedbackActivity;
import com.dortatec.ui.FeedbackAddActivity;
import com.dortatec.ui.FeedbackInfoActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.utils.FileHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Feedback (J38), contact us (J39) and push messages (J12), each from its screen. Legacy graphics:
 * the native BitmapFactory.decodeFile (the picked picture) needs java.io opened to it on this JDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupportJobsTest {
    private static int users;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    /** A new account of this area (the request RegistFragment2 sends), logged in through LoginActivity. */
    private static void newUser() throws Exception {
        final String name = "support" + System.currentTimeMillis() % 100000000 + (++users);
        final String[] done = new String[1];
        new WKHttp().get("https://api.portal.example/api/users").addParams("username", name)
                .addParams("password", "pw1234").ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String json, int status, String msg) {
                        done[0] = json;
                    }

                    @Override
                    public void onFail(String json, String msg) {
                        throw new AssertionError(json);
                    }
                });
        AppHost.await(() -> done[0], 10000);
        AppHost.login(name, "pw1234");
    }

    /** Types into FeedbackAddActivity and presses 提交; returns the screen. */
    private static FeedbackAddActivity send(Intent start, String content, String contact, boolean wait) throws Exception {
        FeedbackAddActivity add = Robolectric.buildActivity(FeedbackAddActivity.class, start).setup().get();
        ((TextView) add.findViewById(R.id.et_content)).setText(content);
        ((TextView) add.findViewById(R.id.et_qq)).setText(contact);
        shadowOf(add).setCurrentFocus(add.findViewById(R.id.et_qq));
        add.findViewById(R.id.rl_right).performClick();
        if (wait) {
            AppHost.await(add::isFinishing, 10000);
        }
        return add;
    }

    private static List<String> rows(FeedbackActivity list) {
        ListView lv = listView(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            out.add(String.join("|", AppHost.texts(lv.getChildAt(i))));
        }
        return out;
    }

    private static ListView listView(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.plv)).getRefreshableView();
    }

    @Test
    public void feedbackSendWithPictureListReadAndDelete() throws Exception {
        newUser();
        ActivityController<FeedbackActivity> lc = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity list = lc.get();
        AppHost.await(() -> list.findViewById(R.id.layout_feedback_null).getVisibility() == View.VISIBLE, 10000);
        list.findViewById(R.id.tv_feedback).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        assertEquals(FeedbackAddActivity.class.getName(), toAdd.getComponent().getClassName());

        // the first one with a picture from the gallery
        FeedbackAddActivity add = Robolectric.buildActivity(FeedbackAddActivity.class, toAdd).setup().get();
        ((TextView) add.findViewById(R.id.et_content)).setText("游戏列表加载很慢");
        assertEquals("8/200", ((TextView) add.findViewById(R.id.textlength)).getText().toString());
        ((TextView) add.findViewById(R.id.et_qq)).setText("12345");
        add.findViewById(R.id.iv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn1).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_deleteimg).getVisibility());
        shadowOf(add).setCurrentFocus(add.findViewById(R.id.et_qq));
        add.findViewById(R.id.rl_right).performClick();
        AppHost.await(add::isFinishing, 10000);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // the second one without
        send(toAdd, "希望增加夜间模式", "", true);

        lc.pause().resume();
        AppHost.await(() -> rows(list).size() == 2, 10000);
        assertEquals(View.GONE, list.findViewById(R.id.layout_feedback_null).getVisibility());
        List<String> rows = rows(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("希望增加夜间模式|") && rows.get(0).endsWith("|待解决"));
        assertTrue(rows.get(1), rows.get(1).startsWith("游戏列表加载很慢|"));

        // read the one with the picture: no reply yet
        listView(list).performItemClick(listView(list).getChildAt(1), 1, 1);
        Intent toInfo = shadowOf(list).getNextStartedActivity();
        FeedbackInfoActivity info = Robolectric.buildActivity(FeedbackInfoActivity.class, toInfo).setup().get();
        AppHost.await(() -> ((TextView) info.findViewById(R.id.tv_user_content)).getText().length() > 0, 10000);
        assertEquals("游戏列表加载很慢", ((TextView) info.findViewById(R.id.tv_user_content)).getText().toString());
        assertEquals(1, ((ListView) info.findViewById(R.id.lv_user)).getAdapter().getCount());
        assertEquals(View.GONE, info.findViewById(R.id.ll_cs).getVisibility());

        // delete it: cancel first, then confirm
        info.findViewById(R.id.rl_right).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(500);
        assertFalse(ask.isShowing() || info.isFinishing());
        info.findViewById(R.id.rl_right).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.await(info::isFinishing, 10000);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        lc.pause().resume();
        AppHost.await(() -> rows(list).size() == 1, 10000);
        assertTrue(rows(list).get(0).startsWith("希望增加夜间模式|"));
    }

    @Test
    public void feedbackReplyIsShownAndResolved() throws Exception {
        AppHost.login("tester", "123456");
        FeedbackActivity list = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        String row = AppHost.await(() -> {
            for (String r : rows(list)) if (r.startsWith("下载速度有点慢|")) return r;
            return null;
        }, 10000);
        assertEquals("下载速度有点慢|2017-07-02|已解决", row);
        FeedbackInfoActivity info = Robolectric.buildActivity(FeedbackInfoActivity.class,
                new Intent().putExtra("item", "1")).setup().get();
        AppHost.await(() -> ((TextView) info.findViewById(R.id.tv_cs_content)).getText().length() > 0, 10000);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_cs).getVisibility());
        assertEquals("已优化下载节点，感谢反馈。", ((TextView) info.findViewById(R.id.tv_cs_content)).getText().toString());
        assertEquals("2017-07-02", ((TextView) info.findViewById(R.id.tv_cstime)).getText().toString());
        assertEquals("2017-07-01", ((TextView) info.findViewById(R.id.tv_usertime)).getText().toString());
        assertEquals(1, ((ListView) info.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void feedbackRefusesEmptyContentAndGuests() throws Exception {
        // a guest is sent to log in
        FeedbackAddActivity guest = send(new Intent(), "内容", "", false);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertFalse(guest.isFinishing());

        newUser();
        FeedbackAddActivity blank = send(new Intent(), "   ", "12345", false);
        AppHost.idle(500);
        assertEquals("必须填写反馈内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());
        FeedbackActivity list = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        AppHost.await(() -> list.findViewById(R.id.layout_feedback_null).getVisibility() == View.VISIBLE, 10000);

        // another user's entry is not deleted
        FeedbackInfoActivity other = Robolectric.buildActivity(FeedbackInfoActivity.class,
                new Intent().putExtra("item", "1")).setup().get();
        other.findViewById(R.id.rl_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(other.isFinishing());
    }

    @Test
    public void feedbackListPagesToTheEnd() throws Exception {
        newUser();
        for (int i = 1; i <= 10; i++) {
            send(new Intent(), "反馈第" + i + "条", "", true);
        }
        ActivityController<FeedbackActivity> lc = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity list = lc.get();
        AppHost.await(() -> listView(list).getAdapter().getCount() == 10, 10000);
        // one more makes a second page, reached by scrolling after coming back to the list
        send(new Intent(), "反馈第11条", "", true);
        lc.pause().resume();
        AppHost.await(() -> rows(list).get(0).startsWith("反馈第11条|"), 10000);
        assertEquals(10, listView(list).getAdapter().getCount());
        // scrolling to the end loads page 2, and the footer closes
        ListView lv = listView(list);
        lv.setSelection(9);
        AppHost.await(() -> lv.getAdapter().getCount() == 11, 10000);
        // at the end there is no more: the footer closes again
        lv.setSelection(10);
        AppHost.idle(500);
        assertEquals(11, lv.getAdapter().getCount());
        List<String> shown = AppHost.texts(list.findViewById(R.id.plv));
        assertTrue(shown.toString(), shown.contains("反馈第1条") && !shown.contains("正在加载"));
    }

    @Test
    public void contactUsQqAndConfirmedCall() throws Exception {
        ConnetUsActivity us = Robolectric.buildActivity(ConnetUsActivity.class).setup().get();
        us.findViewById(R.id.ll_kf_qq).performClick();
        Intent qq = shadowOf(us).getNextStartedActivity();
        assertTrue(qq.getDataString(), qq.getDataString().contains("uin=10001"));

        us.findViewById(R.id.ll_kf_phone).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认拨打客服电话？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        assertNull(shadowOf(us).getNextStartedActivity());
        assertFalse(ask.isShowing());

        us.findViewById(R.id.ll_kf_phone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        Intent call = shadowOf(us).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    private static Intent push(String type, String title, String description) {
        return new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage("com.dortatec")
                .putExtra("messageType", type).putExtra("title", title)
                .putExtra("description", description).putExtra("content", "{\"type\":\"1\"}");
    }

    @Test
    public void pushMessagesVibrateAreKeptAndAnnounced() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppHost.await(() -> MiPushClient.getRegId(app), 5000);
        FileHelper.print_s2("", App.push_history);
        final int[] announced = new int[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                announced[0]++;
            }
        }, new IntentFilter(App.PushChangeAction), Context.RECEIVER_NOT_EXPORTED);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // a pass-through message is neither kept nor announced
        app.sendBroadcast(push("pass_through", "透传", "x"));
        AppHost.idle(100);
        assertEquals(0, announced[0]);
        assertFalse(shadowOf(vibrator).isVibrating());

        app.sendBroadcast(push("notification", "New Year Gift", "礼包 已发放"));
        AppHost.await(() -> announced[0] == 1, 5000);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        app.sendBroadcast(push("notification", "Server Update", "今晚 维护"));
        AppHost.await(() -> announced[0] == 2, 5000);

        JSONArray history = FileHelper.getHistory(App.push_history);
        assertNotNull(history);
        assertEquals(2, history.length());
        assertEquals("New Year Gift", history.getJSONObject(0).getString("title"));
        assertEquals("礼包 已发放", history.getJSONObject(0).getString("description"));
        assertEquals("Server Update", history.getJSONObject(1).getString("title"));
        assertEquals(2, FileHelper.getPushCount());
    }
}
