/*
 * Tests profile editing: the nickname and gender form, the one-field editor PutQQActivity, and the
 * avatar change through ChangeAvatarActivity, cropping in CutPictureAty and upload. Each test
 * registers a fresh phone account after AppHost.mainScreen, then opens screens and hands their
 * results back by hand with receiveResult, because started activities do not run by themselves.
 * Helpers write solid-colour pictures as the gallery or camera would, wait until the account page
 * shows the expected values, and download the uploaded avatar to check its size. Native graphics
 * mode gives real bitmaps, so widths and heights can be asserted.
 */
package com.dortatec;

import static com.dortatec.AppHost.click;
import static com.dortatec.AppHost.opens;
import static com.dortatec.AppHost.startedForResult;
import static com.dortatec.AppHost.open;
import static com.dortatec.AppHost.tap;
import static com.dortatec.AppHost.text;
import static com.dortatec.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dortatec.bean.User;
import com.dortatec.ui.ChangeAvatarActivity;
import com.dortatec.ui.CutPictureAty;
import com.dortatec.ui.PutQQActivity;
import com.dortatec.ui.RegistCreatUserActivity;
import com.dortatec.ui.UserCenterActivity;
import com.dortatec.ui.UserCenterActivity2;
import com.dortatec.utils.PictureUtils;
import com.dortatec.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** Profile jobs: nickname and gender, one field at a time, avatar with crop and upload (issue 8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppHost {

    /** A picture of w x h as the gallery or the camera leaves it. */
    static File picture(String path, int w, int h) {
        // Only the size matters to the crop checks; the colour just makes the bitmap non-empty.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        PictureUtils.saveBitmap(b, path);
        return new File(path);
    }

    /** The new avatar the server holds, as the account page reloads it. */
    static Bitmap uploadedAvatar(String before) throws Exception {
        // Opening UserCenterActivity reloads the user's info. The wait accepts only an uploads URL
        // that differs from before, so it returns once the new avatar is held and then downloads
        // and decodes it.
        UserCenterActivity center = open(UserCenterActivity.class);
        String url = AppHost.await(() -> {
            String a = User.getUserInfo() == null ? null : User.getUserInfo().getProfile().getAvatar();
            return a != null && a.contains("/uploads/") && !a.equals(before) ? a : null;
        }, 10000);
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    static UserCenterActivity2 center2(String nickname, String sex) throws Exception {
        // Waits until both texts match. A fresh account shows an empty nickname and a single space
        // for sex.
        UserCenterActivity2 c = open(UserCenterActivity2.class);
        AppHost.await(() -> text(c, R.id.nickname).equals(nickname) && text(c, R.id.sex).equals(sex), 10000);
        return c;
    }

    static RegistCreatUserActivity editProfile() throws Exception {
        UserCenterActivity center = open(UserCenterActivity.class);
        // Waits for the username, so the info has loaded before rl_user is tapped.
        AppHost.await(() -> text(center, R.id.username).length() > 0, 10000);
        click(center, R.id.rl_user);
        return opens(RegistCreatUserActivity.class);
    }

    // J7

    @Test
    public void editNicknameAndGender() throws Exception {
        AppHost.mainScreen();
        AccountJobsTest.register("13911110008", "pw0008");
        RegistCreatUserActivity edit = editProfile();
        assertEquals("修改资料", text(edit, R.id.v_title));
        assertEquals("", text(edit, R.id.edt_nickname));
        assertTrue(checked(edit, R.id.rb_man));
        // A 19-character nickname is refused with the length toast and the form stays open. A
        // valid nickname with woman chosen is saved and closes the form.
        type(edit, R.id.edt_nickname, "一二三四五六七八九十一二三四五六七八九");
        tap(edit, R.id.tv_regist_finish, "昵称长度18个字符内");
        assertFalse(edit.isFinishing());
        type(edit, R.id.edt_nickname, "改名零八");
        click(edit, R.id.rb_woman);
        tap(edit, R.id.tv_regist_finish, "修改用户信息成功");
        assertTrue(edit.isFinishing());
        center2("改名零八", "女");

        // again: the form shows what is held; an empty nickname keeps it
        RegistCreatUserActivity again = editProfile();
        assertEquals("改名零八", text(again, R.id.edt_nickname));
        assertTrue(checked(again, R.id.rb_woman));
        type(again, R.id.edt_nickname, "");
        click(again, R.id.rb_man);
        tap(again, R.id.tv_regist_finish, "修改用户信息成功");
        center2("改名零八", "男");
    }

    // J12

    @Test
    public void editOneFieldAtATime() throws Exception {
        AppHost.mainScreen();
        AccountJobsTest.register("13911110009", "pw0009");
        UserCenterActivity2 center = center2("", " ");
        click(center, R.id.rl_niciname);
        PutQQActivity nick = opens(PutQQActivity.class);
        assertEquals("昵称", text(nick, R.id.v_title));
        // An empty field is refused.
        tap(nick, R.id.rl_right, "输入不能为空！");
        // Without the idle, the guard would drop the next tap.
        AppHost.idle(600); // past the fast-click guard
        type(nick, R.id.et, "单改零九");
        tap(nick, R.id.rl_right, "修改成功!");
        assertTrue(nick.isFinishing());

        center = center2("单改零九", " ");
        click(center, R.id.rl_sex);
        PutQQActivity sex = opens(PutQQActivity.class);
        assertEquals("性别", text(sex, R.id.v_title));
        // With no sex held, rb2 is checked on opening; choosing rb1 saves "男".
        assertTrue(checked(sex, R.id.rb2));
        click(sex, R.id.rb1);
        AppHost.idle(600); // past the fast-click guard
        tap(sex, R.id.rl_right, "修改成功!");
        center2("单改零九", "男");
    }

    // J8 (ChangeAvatarActivity's contract)

    /** Opens the avatar screen's bottom menu and taps one of its items. */
    static void menu(ChangeAvatarActivity a, int item) {
        // rl_right opens a dialog menu, and the item is tapped on the latest dialog.
        click(a, R.id.rl_right);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** Crops on CutPictureAty and hands its result back; the upload then runs. */
    static void cropAndUpload(ChangeAvatarActivity avatar) throws Exception {
        // The crop is requested with request code 100 and side_length 300. Whatever the source
        // size (400x200 or 150x500), the crop view shows a 300x300 bitmap. Confirming returns
        // result code 100 and writes AVATAR_PATH. Handing code 100 back to the avatar screen
        // starts the upload.
        ShadowActivity.IntentForResult toCut = startedForResult(avatar);
        assertEquals(100, toCut.requestCode);
        assertEquals(300, toCut.intent.getIntExtra("side_length", 0));
        CutPictureAty cut = open(CutPictureAty.class, toCut.intent);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.iv_cut)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());
        click(cut, R.id.rl_right);
        assertEquals(100, shadowOf(cut).getResultCode());
        assertTrue(new File(ChangeAvatarActivity.AVATAR_PATH).exists());
        shadowOf(avatar).receiveResult(toCut.intent, 100, null);
    }

    @Test
    public void changeAvatarWithCropAndUpload() throws Exception {
        AppHost.mainScreen();
        AccountJobsTest.register("13911110010", "pw0010");
        RegistCreatUserActivity edit = editProfile();
        click(edit, R.id.iv_change_avart);
        // The edit form starts the avatar screen for request code 100.
        ShadowActivity.IntentForResult toAvatar = startedForResult(edit);
        assertEquals(100, toAvatar.requestCode);
        ChangeAvatarActivity avatar = open(ChangeAvatarActivity.class, toAvatar.intent);
        String before = User.getUserInfo().getProfile().getAvatar();

        // from the gallery: a wide picture
        menu(avatar, R.id.tv_local);
        ShadowActivity.IntentForResult pick = startedForResult(avatar);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File wide = picture(App.PICTURE_PATH + "/wide.png", 400, 200);
        // The wide picture comes back as the gallery's data URI.
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wide)));
        cropAndUpload(avatar);
        // After the upload the avatar screen finishes with result 100, and the server holds a
        // 300x300 image.
        AppHost.await(avatar::isFinishing, 10000);
        assertEquals(100, shadowOf(avatar).getResultCode());
        Bitmap up = uploadedAvatar(before);
        assertEquals(300, up.getWidth());
        assertEquals(300, up.getHeight());
        String first = User.getUserInfo().getProfile().getAvatar();

        // from the camera: a tall picture, written where the camera was told to; no card, no camera
        ChangeAvatarActivity avatar2 = open(ChangeAvatarActivity.class, toAvatar.intent);
        // With storage removed, the camera item only toasts and starts nothing. Once storage is
        // mounted, it asks for a capture with EXTRA_OUTPUT.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowToast.reset();
        menu(avatar2, R.id.tv_camera);
        assertTrue(ShadowToast.showedToast("不存在sd卡"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(avatar2, R.id.tv_camera);
        ShadowActivity.IntentForResult shot = startedForResult(avatar2);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the tall picture at the requested output path and returns OK with no
        // data, as a camera that wrote to the given file would.
        picture(out.getPath(), 150, 500);
        shadowOf(avatar2).receiveResult(shot.intent, Activity.RESULT_OK, null);
        cropAndUpload(avatar2);
        AppHost.await(avatar2::isFinishing, 10000);
        // Compares against the first upload's URL, so it waits for the second upload.
        assertEquals(300, uploadedAvatar(first).getWidth());

        // a failed upload (the session ran out) closes the progress and says so
        ChangeAvatarActivity avatar3 = open(ChangeAvatarActivity.class, toAvatar.intent);
        // With this token the upload fails. The screen must toast, stay open and dismiss its
        // progress dialog.
        SPUtil.putString("token", "expired");
        menu(avatar3, R.id.tv_local);
        shadowOf(avatar3).receiveResult(startedForResult(avatar3).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(wide)));
        ShadowToast.reset();
        cropAndUpload(avatar3);
        AppHost.toast("提交失败!");
        assertFalse(avatar3.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountPagesTakeEarlyTapsAndLateResults() throws Exception {
        // Logs in, then calls User.logout(null) before any page opens. The pages are built only to
        // resume, without visible(), so taps reach them early.
        AppHost.login("tester", "123456");
        User.logout(null);
        // the phone row, tapped before the user's info is in (the main thread has not turned since), waits for it
        ActivityController<UserCenterActivity2> c = Robolectric.buildActivity(UserCenterActivity2.class).create().start().resume();
        click(c.get(), R.id.rl_bindphone);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).create().start().resume().get();
        click(center, R.id.rl_bindphone);
        // The phone row on UserCenterActivity starts nothing at that point.
        assertNull(shadowOf(center).getNextStartedActivity());
        c.visible();
        // the gallery, left after the screen was made again
        click(c.get(), R.id.rl_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        int code = startedForResult(c.get()).requestCode;
        // recreate() gives a new instance. The cancelled result reaches it under the old
        // instance's request code, and the page must still fill in the username.
        shadowOf(c.recreate().get()).callOnActivityResult(code, Activity.RESULT_CANCELED, null);
        AppHost.shows(c.get(), R.id.username, "tester");
    }

    // J8 (UploadPicture's contract)

    @Test
    public void accountPageAvatarThroughUploadPicture() throws Exception {
        AppHost.mainScreen();
        AccountJobsTest.register("13911110011", "pw0011");
        UserCenterActivity2 center = center2("", " ");
        String before = User.getUserInfo().getProfile().getAvatar();

        // gallery
        click(center, R.id.rl_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(center);
        // This page picks with ACTION_GET_CONTENT, and asks for the crop with request code 13.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File wide = picture(App.PICTURE_PATH + "/wide2.png", 640, 480);
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wide)));
        ShadowActivity.IntentForResult toCut = startedForResult(center);
        assertEquals(13, toCut.requestCode);
        CutPictureAty cut = open(CutPictureAty.class, toCut.intent);
        click(cut, R.id.rl_right);
        // Unlike ChangeAvatarActivity's flow, the crop here returns RESULT_OK, and its result
        // intent is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        shadowOf(center).receiveResult(toCut.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        AppHost.toast("上传成功");
        Bitmap up = uploadedAvatar(before);
        // The 640x480 picture is uploaded with equal sides.
        assertEquals(up.getWidth(), up.getHeight());
    }
}
