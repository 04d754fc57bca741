/*
 * Exercises feedback from its screens against the app's server. send fills and submits the add
 * screen, and rows joins each visible list row's texts with "|", so one string holds content, date
 * and status. Tests log in through AppHost wherever the server needs a user. After any send that
 * the list should show, the feedback list is paused and resumed so that it shows the new entries.
 * Other tests cover a picked picture surviving recreation, refusal of guests and blank content,
 * paging past ten rows, the contact screen's two entries, and push broadcasts being vibrated,
 * stored and announced.
 */
package com.dortatec;

import static com.dortatec.AppHost.list;
import static com.dortatec.AppHost.open;
import static com.dortatec.AppHost.opens;
import static com.dortatec.AppHost.started;
import static com.dortatec.AppHost.startedForResult;
import static com.dortatec.AppHost.text;
import static com.dortatec.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.ui.ConnetUsActivity;
import com.dortatec.ui.FeedbackActivity;
import com.dortatec.ui.FeedbackAddActivity;
import com.dortatec.ui.FeedbackInfoActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.utils.FileHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONArray;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback (J38), contact us (J39) and push messages (J12), each from its screen. Legacy graphics:
 * the native BitmapFactory.decodeFile (the picked picture) needs java.io opened to it on this JDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupportJobsTest extends AppHost {

    /** Types into FeedbackAddActivity and presses 提交; returns the screen. */
    private static FeedbackAddActivity send(Intent start, String content, String contact, boolean wait) throws Exception {
        FeedbackAddActivity add = open(FeedbackAddActivity.class, start);
        type(add, R.id.et_content, content);
        type(add, R.id.et_qq, contact);
        add.findViewById(R.id.rl_right).performClick();
        // Finishing happens only after a successful submit, so callers that expect a refusal pass
        // false and check the toast instead.
        if (wait) {
            AppHost.await(add::isFinishing, 10000);
        }
        return add;
    }

    private static List<String> rows(FeedbackActivity list) throws Exception {
        ListView lv = list(list, R.id.plv);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so this counts rows that are laid out, not everything
        // in the adapter.
        for (int i = 0; i < lv.getChildCount(); i++) {
            out.add(String.join("|", AppHost.texts(lv.getChildAt(i))));
        }
        return out;
    }

    @Test
    public void feedbackSendWithPictureListReadAndDelete() throws Exception {
        // The wait for the empty layout below needs a user whose feedback list starts empty.
        AppHost.login(AppHost.user("su", "pw1234"), "pw1234");
        ActivityController<FeedbackActivity> lc = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity list = lc.get();
        AppHost.await(() -> list.findViewById(R.id.layout_feedback_null).getVisibility() == View.VISIBLE, 10000);
        list.findViewById(R.id.tv_feedback).performClick();
        // The add screen's intent is kept and reused for both sends.
        Intent toAdd = started(FeedbackAddActivity.class);

        // the first one with a picture from the gallery
        FeedbackAddActivity add = open(FeedbackAddActivity.class, toAdd);
        type(add, R.id.et_content, "游戏列表加载很慢");
        // The counter shows the typed length over 200: the content has 8 characters, giving
        // "8/200".
        assertEquals("8/200", text(add, R.id.textlength));
        type(add, R.id.et_qq, "12345");
        // The picture control opens a chooser dialog; btn1 asks for a gallery picture through
        // ACTION_GET_CONTENT for a result.
        add.findViewById(R.id.iv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn1).performClick();
        Intent pick = startedForResult(add).intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        AppHost.pickPicture(add, pick);
        // The delete-picture control becoming visible shows that the returned picture was
        // attached.
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_deleteimg).getVisibility());
        add.findViewById(R.id.rl_right).performClick();
        AppHost.await(add::isFinishing, 10000);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // the second one without
        send(toAdd, "希望增加夜间模式", "", true);

        lc.pause().resume();
        AppHost.await(() -> rows(list).size() == 2, 10000);
        assertEquals(View.GONE, list.findViewById(R.id.layout_feedback_null).getVisibility());
        List<String> rows = rows(list);
        // The newest entry comes first, so the second send is row 0 and ends with the unresolved
        // status. The row is the assert message, so a failure shows it.
        assertTrue(rows.get(0), rows.get(0).startsWith("希望增加夜间模式|") && rows.get(0).endsWith("|待解决"));
        assertTrue(rows.get(1), rows.get(1).startsWith("游戏列表加载很慢|"));

        // read the one with the picture: no reply yet
        ListView lv = list(list, R.id.plv);
        // Position 1 is the older entry, the one sent with the picture.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        FeedbackInfoActivity info = opens(FeedbackInfoActivity.class);
        AppHost.await(() -> ((TextView) info.findViewById(R.id.tv_user_content)).getText().length() > 0, 10000);
        assertEquals("游戏列表加载很慢", text(info, R.id.tv_user_content));
        assertEquals(1, ((ListView) info.findViewById(R.id.lv_user)).getAdapter().getCount());
        // With no reply yet, the customer-service block stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.ll_cs).getVisibility());

        // delete it: cancel first, then confirm
        info.findViewById(R.id.rl_right).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling 500 ms lets queued work run, so a cancel that wrongly went ahead would show up as
        // a finishing screen.
        AppHost.idle(500);
        assertFalse(ask.isShowing() || info.isFinishing());
        info.findViewById(R.id.rl_right).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.await(info::isFinishing, 10000);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        lc.pause().resume();
        // After deletion and a reload, only the entry without the picture remains.
        AppHost.await(() -> rows(list).size() == 1, 10000);
        assertTrue(rows(list).get(0).startsWith("希望增加夜间模式|"));
    }

    // a picture that comes back after the screen was made again (as under memory pressure) is shown
    @Test
    public void feedbackPictureAfterTheScreenIsMadeAgain() throws Exception {
        ActivityController<FeedbackAddActivity> c = Robolectric.buildActivity(FeedbackAddActivity.class).setup();
        c.get().findViewById(R.id.iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        Intent pick = startedForResult(c.get()).intent;
        // The activity is recreated between starting the picker and delivering its result, so the
        // picture reaches the new instance returned by c.get().
        c.recreate();
        AppHost.pickPicture(c.get(), pick);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.rl_deleteimg).getVisibility());
    }

    @Test
    public void feedbackReplyIsShownAndResolved() throws Exception {
        // This account already owns an answered entry, which is read below.
        AppHost.login("tester", "123456");
        FeedbackActivity list = open(FeedbackActivity.class);
        String row = AppHost.await(() -> {
            for (String r : rows(list)) if (r.startsWith("下载速度有点慢|")) return r;
            return null;
        }, 10000);
        assertEquals("下载速度有点慢|2017-07-02|已解决", row);
        // The item extra "1" opens that entry directly, without going through the list.
        FeedbackInfoActivity info = open(FeedbackInfoActivity.class, new Intent().putExtra("item", "1"));
        AppHost.await(() -> ((TextView) info.findViewById(R.id.tv_cs_content)).getText().length() > 0, 10000);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_cs).getVisibility());
        assertEquals("已优化下载节点，感谢反馈。", text(info, R.id.tv_cs_content));
        assertEquals("2017-07-02", text(info, R.id.tv_cstime));
        assertEquals("2017-07-01", text(info, R.id.tv_usertime));
        assertEquals(1, ((ListView) info.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void feedbackRefusesEmptyContentAndGuests() throws Exception {
        // a guest is sent to log in
        FeedbackAddActivity guest = send(new Intent(), "内容", "", false);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        started(LoginActivity.class);
        assertFalse(guest.isFinishing());

        AppHost.login(AppHost.user("su", "pw1234"), "pw1234");
        // Resetting toasts makes sure the check below cannot match the earlier guest toast.
        ShadowToast.reset();
        // Content of blanks alone is refused even when a contact is given.
        FeedbackAddActivity blank = send(new Intent(), "   ", "12345", false);
        AppHost.toast("必须填写反馈内容！");
        assertFalse(blank.isFinishing());
        FeedbackActivity list = open(FeedbackActivity.class);
        // The refused submit stored nothing, so this user's list is still empty.
        AppHost.await(() -> list.findViewById(R.id.layout_feedback_null).getVisibility() == View.VISIBLE, 10000);

        // another user's entry is not deleted
        FeedbackInfoActivity other = open(FeedbackInfoActivity.class, new Intent().putExtra("item", "1"));
        other.findViewById(R.id.rl_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(other.isFinishing());
    }

    @Test
    public void feedbackListPagesToTheEnd() throws Exception {
        AppHost.login(AppHost.user("su", "pw1234"), "pw1234");
        // Ten entries fill exactly the first page, so the adapter holds 10.
        for (int i = 1; i <= 10; i++) {
            send(new Intent(), "反馈第" + i + "条", "", true);
        }
        ActivityController<FeedbackActivity> lc = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity list = lc.get();
        AppHost.await(() -> list(list, R.id.plv).getAdapter().getCount() == 10, 10000);
        // one more makes a second page, reached by scrolling after coming back to the list
        send(new Intent(), "反馈第11条", "", true);
        lc.pause().resume();
        // After the reload the newest entry leads, yet the first page still holds only 10 rows.
        AppHost.await(() -> rows(list).get(0).startsWith("反馈第11条|"), 10000);
        assertEquals(10, list(list, R.id.plv).getAdapter().getCount());
        // scrolling to the end loads page 2, and the footer closes
        ListView lv = list(list, R.id.plv);
        // Selecting index 9, the last loaded row, reaches the list end and loads page 2, giving 11
        // rows.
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
        ConnetUsActivity us = open(ConnetUsActivity.class);
        us.findViewById(R.id.ll_kf_qq).performClick();
        // The first contact entry starts an activity whose data string carries the account number.
        Intent qq = shadowOf(us).getNextStartedActivity();
        assertTrue(qq.getDataString(), qq.getDataString().contains("uin=10001"));

        us.findViewById(R.id.ll_kf_phone).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认拨打客服电话？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        // Cancelling the call dialog starts nothing and closes the dialog.
        assertNull(shadowOf(us).getNextStartedActivity());
        assertFalse(ask.isShowing());

        us.findViewById(R.id.ll_kf_phone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the call intent may arrive later than the click, so it is awaited for
        // up to 5000 ms.
        Intent call = AppHost.await(() -> shadowOf(us).getNextStartedActivity(), 5000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    private static Intent push(String type, String title, String description) {
        // Builds the push receive broadcast, limited to this app's package. Its extras carry the
        // message type, title and description, plus a JSON content with type "1".
        return new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage("com.dortatec")
                .putExtra("messageType", type).putExtra("title", title)
                .putExtra("description", description).putExtra("content", "{\"type\":\"1\"}");
    }

    @Test
    public void pushMessagesVibrateAreKeptAndAnnounced() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Waits for a registration id before any push is sent.
        AppHost.await(() -> MiPushClient.getRegId(app), 5000);
        // The stored push history is emptied first, so the counts below start at zero.
        FileHelper.print_s2("", App.push_history);
        // A one-element array lets the anonymous receiver increment a count the test can read.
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
        // A kept notification vibrates for 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        app.sendBroadcast(push("notification", "Server Update", "今晚 维护"));
        AppHost.await(() -> announced[0] == 2, 5000);

        // Only the two notifications are kept, in arrival order, and the push count matches them.
        JSONArray history = FileHelper.getHistory(App.push_history);
        assertNotNull(history);
        assertEquals(2, history.length());
        assertEquals("New Year Gift", history.getJSONObject(0).getString("title"));
        assertEquals("礼包 已发放", history.getJSONObject(0).getString("description"));
        assertEquals("Server Update", history.getJSONObject(1).getString("title"));
        assertEquals(2, FileHelper.getPushCount());
    }
}
