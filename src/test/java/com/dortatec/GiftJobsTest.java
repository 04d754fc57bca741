/*
 * Exercises the gift-card screens: claiming from a game page and from the gift lists, 淘号 when
 * codes run out, the gift detail page, and My gifts. Small helpers read a row's button text, wait
 * for a new code dialog, read its fields, and read the clipboard. The dialog helper takes the
 * previous dialog so that each step waits for a new one, which is why each claim passes along the
 * dialog from the step before. detail is also used by GameJobsTest to share a gift page.
 */
package com.dortatec;

import static com.dortatec.AppHost.list;
import static com.dortatec.AppHost.open;
import static com.dortatec.AppHost.row;
import static com.dortatec.AppHost.rowTexts;
import static com.dortatec.AppHost.rows;
import static com.dortatec.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.ui.CardDetailActivity;
import com.dortatec.ui.CardNumActivity;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.MyGiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Gift cards: a game's gifts (J17), all gift lists (J18), gift detail (J19), my gifts (J20). */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest extends AppHost {

    /**
     * The card_get button's text is the row's state: 领取 to claim, 复制 once claimed, 淘号 when none
     * are left.
     */
    static String label(View row) {
        return ((TextView) row.findViewById(R.id.card_get)).getText().toString();
    }

    /** The gift dialog that opens after a claim or 淘号. */
    static Dialog dialog(Dialog before) throws Exception {
        // Accepts the latest dialog only if it differs from before, is showing and has a code
        // view. Earlier code dialogs and dialogs without a code are skipped, and null keeps await
        // polling.
        return AppHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != null && d.isShowing() && d.findViewById(R.id.code) != null ? d : null;
        }, 10000);
    }

    static String shown(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so something must have been copied first.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void claimFromGamePageAndGiftListThenMyGifts() throws Exception {
        AppHost.login(AppHost.user("gm", "pw4444"), "pw4444");
        // J17: the game page's gift tab, 领取, the code dialog and 复制
        GameDetailActivity game = GameJobsTest.game("1");
        game.findViewById(R.id.gift).performClick();
        // The gift tab shows the gift list and hides the install bar.
        assertEquals(View.VISIBLE, game.findViewById(R.id.ll_gift).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.tv_instal).getVisibility());
        View gift = row(list(game, R.id.prl), "星辰传说新手礼包");
        // The game's gifts fit on one page, so loading them already toasts 没有更多了.
        assertTrue(ShadowToast.showedToast("没有更多了")); // its one page is its last
        assertEquals("领取", label(gift));
        gift.findViewById(R.id.card_get).performClick();
        // Passing null as before accepts the first code dialog that shows.
        Dialog d = dialog(null);
        assertEquals("领取成功", shown(d, R.id.title));
        String code = shown(d, R.id.code);
        // The code comes from the server, and only its XC- prefix is fixed; the code itself is the
        // failure message.
        assertTrue(code, code.startsWith("XC-"));
        // 再淘一次 stays hidden after a normal claim and shows only after a 淘号.
        assertEquals(View.GONE, d.findViewById(R.id.tao_again).getVisibility());
        d.findViewById(R.id.copy).performClick();
        // 复制 puts exactly the shown code on the clipboard.
        assertEquals(code, clip());

        // J18: all gifts; a claim there refreshes only its row, to 复制
        CardNumActivity all = open(CardNumActivity.class, "type", 0);
        assertEquals("礼包列表", text(all, R.id.v_title));
        ListView lv = list(all, R.id.plv);
        // The gift claimed on the game page already reads 复制 in this list.
        assertEquals("复制", label(row(lv, "星辰传说新手礼包")));
        View other = row(lv, "消消乐豪华礼包");
        assertEquals("领取", label(other));
        other.findViewById(R.id.card_get).performClick();
        Dialog d2 = dialog(d);
        String code2 = shown(d2, R.id.code);
        assertTrue(code2, code2.startsWith("XX-"));
        // The claim updates that row after the dialog opens, so its label is polled, with the row
        // looked up again each time.
        AppHost.await(() -> "复制".equals(label(row(lv, "消消乐豪华礼包"))), 10000);
        View none = row(lv, "龙城争霸限量礼包");
        assertEquals("淘号", label(none));
        none.findViewById(R.id.card_get).performClick();
        Dialog t = dialog(d2);
        assertEquals("淘号成功", shown(t, R.id.title));
        // 淘号 hands out an already issued code, here LC-900001.
        assertEquals("LC-900001", shown(t, R.id.code));

        // J20: my gifts lists both codes; 复制 copies that row's code; a row opens its detail
        MyGiftActivity mine = open(MyGiftActivity.class);
        assertEquals("我的礼包", text(mine, R.id.v_title));
        ListView ml = list(mine, R.id.plv);
        // Both claimed codes appear, along with the validity range.
        assertTrue(rowTexts(ml).containsAll(List.of(code, code2, "2017-07-01至2018-07-01")));
        row(ml, code2).findViewById(R.id.copy).performClick();
        assertEquals(code2, clip());
        // Clicking the row of the first code opens the detail for card "1".
        ml.performItemClick(row(ml, code), 0, 0);
        assertEquals("1", AppHost.started(CardDetailActivity.class).getStringExtra("card_id"));
    }

    @Test
    public void giftListsByTypeAndGuestClaim() throws Exception {
        assertEquals("热门礼包", text(open(CardNumActivity.class, "type", 1), R.id.v_title));
        CardNumActivity latest = open(CardNumActivity.class, "type", 2);
        assertEquals("最新礼包", text(latest, R.id.v_title));
        List<String> order = rowTexts(list(latest, R.id.plv));
        // 最新礼包 order: 消消乐豪华礼包, then 星辰传说新手礼包, then 龙城争霸限量礼包; the whole list is the failure
        // message.
        assertTrue(order.toString(), order.indexOf("消消乐豪华礼包") < order.indexOf("星辰传说新手礼包")
                && order.indexOf("星辰传说新手礼包") < order.indexOf("龙城争霸限量礼包"));
        // Type 3 lists one game's gifts and uses the name extra as the title.
        CardNumActivity byGame = open(CardNumActivity.class, "type", 3, "client_id", "7", "name", "龙城争霸");
        assertEquals("龙城争霸", text(byGame, R.id.v_title));
        ListView lv = list(byGame, R.id.plv);
        assertEquals(1, rows(lv).size());
        View row = row(lv, "龙城争霸限量礼包");
        assertEquals("淘号", label(row));

        // a guest is sent to log in first, and nothing is claimed
        row.findViewById(R.id.card_get).performClick();
        // A guest's claim toasts 请先登录 and starts the login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        AppHost.started(LoginActivity.class);

        // my gifts without a login: the server refuses, the empty state shows
        MyGiftActivity mine = open(MyGiftActivity.class);
        // Without a login the server refuses the list, so the empty layout with 空空如也~ shows.
        AppHost.await(() -> mine.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals("空空如也~", text(mine, R.id.null_text));
    }

    @Test
    public void giftDetailClaimTaoAndErrors() throws Exception {
        // a guest sees the detail; claiming sends them to log in
        CardDetailActivity guest = detail("2");
        assertEquals("领取", text(guest, R.id.card_get));
        guest.findViewById(R.id.card_get).performClick();
        AppHost.started(LoginActivity.class);

        AppHost.login(AppHost.user("gm", "pw4444"), "pw4444");
        CardDetailActivity a = detail("2");
        assertTrue(AppHost.texts(a.getWindow().getDecorView()).containsAll(List.of("消消乐豪华礼包",
                "休闲益智  |  120800下载", "道具锤x3，步数+5", "2017-07-01至2018-07-01")));
        a.findViewById(R.id.card_get).performClick();
        Dialog d = dialog(null);
        assertEquals("领取成功", shown(d, R.id.title));
        // After a claim the detail's button turns to 复制 without reopening the page.
        assertEquals("复制", text(a, R.id.card_get));

        // no codes left: 淘号 gives an issued code, and 再淘一次 opens a fresh dialog
        CardDetailActivity tao = detail("3");
        assertEquals("淘号", text(tao, R.id.card_get));
        tao.findViewById(R.id.card_get).performClick();
        Dialog t = dialog(d);
        assertEquals("淘号成功", shown(t, R.id.title));
        assertEquals("LC-900001", shown(t, R.id.code));
        // After a 淘号 the 再淘一次 button is visible. Tapping it closes this dialog and opens another.
        assertEquals(View.VISIBLE, t.findViewById(R.id.tao_again).getVisibility());
        t.findViewById(R.id.tao_again).performClick();
        assertFalse(t.isShowing());
        // dialog(t) waits for a dialog other than t, so the second 淘号 shows a new instance.
        assertNotEquals(t, dialog(t));

        // an unknown card: the server's message
        ShadowToast.reset();
        CardDetailActivity unknown = open(CardDetailActivity.class, "card_id", "999");
        // An unknown card shows the server's message 礼包不存在.
        AppHost.toast("礼包不存在");
        // with no card shown, share and claim do nothing
        unknown.findViewById(R.id.rl_right).performClick();
        unknown.findViewById(R.id.card_get).performClick();
        // With no card loaded, share and claim start nothing and the page stays open.
        assertFalse(unknown.isFinishing());
    }

    static CardDetailActivity detail(String id) throws Exception {
        CardDetailActivity a = open(CardDetailActivity.class, "card_id", id);
        // The card counts as loaded once its title view has text.
        AppHost.await(() -> ((TextView) a.findViewById(R.id.title)).getText().length() > 0, 10000);
        return a;
    }
}
