/*
 * Robolectric tests for the mine tab of the main screen and for the profile, older profile and
 * account-safety screens, run against the local server. The helpers open the main screen
 * (optionally on the mine tab), type, click and then settle, read text, name the next started
 * activity and fetch a user record from the server's users table. A child screen is opened from
 * the request intent its parent started. Its result returns through shadowOf(...).receiveResult
 * with that same request, after which the parent shows the server's new values.
 */
package com.bradano.bubugao.components.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bradano.bubugao.MainActivity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.login.LoginActivity;
import com.bradano.bubugao.components.mine.score.MyScoreActivity;
import com.bradano.bubugao.components.mine.setting.AccountSafeActivity;
import com.bradano.bubugao.components.mine.setting.Setting2Activity;
import com.bradano.bubugao.utils.ShareUtil;
import com.bradano.bubugao.views.photo.ClipImageActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        // Done in setUp because every test here opens the main screen or a screen reached from it.
        TestApp.server.find("ads", "uuid", "ad-pop").addProperty("state", 0); // 首页不投放弹窗广告
    }

    private static MainActivity shell() {
        return TestApp.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static MainActivity mineTab() {
        MainActivity main = shell();
        click(main, R.id.rb_mine);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestApp.settle();
    }

    /**
     * Class name of the next activity that a started; when none was started,
     * getNextStartedActivity returns null and the call fails.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static JsonObject user(String memId) {
        return TestApp.server.find("users", "memId", memId);
    }

    @Test
    public void mineTabShowsTheUserChecksInAndOpensEachEntry() throws Exception {
        TestApp.login("10001");
        MainActivity main = mineTab();
        // The fixture gives user 10001 one coupon, two collections and no courses.
        assertEquals("小明妈妈", text(main, R.id.tvNickName));
        assertEquals("1", text(main, R.id.tvCouponNum));
        assertEquals("2", text(main, R.id.tvCollectionNum));
        assertEquals("0", text(main, R.id.tvCourseNum));

        // The first check-in toasts, relabels the button and raises the stored score to 25. A
        // second one the same day toasts that it is already done and leaves the score at 25.
        click(main, R.id.stvClock);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已打卡", text(main, R.id.stvClock));
        assertEquals(25, user("10001").get("score").getAsInt());
        click(main, R.id.stvClock);
        assertEquals("您今天已经打卡了哟", ShadowToast.getTextOfLatestToast());
        assertEquals(25, user("10001").get("score").getAsInt());

        // The two arrays are parallel: the view at index i must start the screen at the same
        // index.
        int[] entries = {R.id.clHeader1, R.id.llSetting, R.id.llMySocre};
        Class<?>[] screens = {PersonalInfo2Activity.class, Setting2Activity.class, MyScoreActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
    }

    @Test
    public void mineTabAsksForALogin() throws Exception {
        // Logged out, the mine tab starts the login screen instead of showing a profile.
        MainActivity loggedOut = shell();
        click(loggedOut, R.id.rb_mine);
        assertEquals(LoginActivity.class.getName(), next(loggedOut));

        // 服务器已不认这个账号：退出登录，回到登录页
        TestApp.login("10001");
        // Removing the session keyed token-10001 leaves the app logged in locally but unknown to
        // the server. Opening the main screen then starts login and clears is_login in ShareUtil.
        TestApp.server.db.getAsJsonObject("sessions").remove("token-10001");
        MainActivity main = shell();
        assertEquals(LoginActivity.class.getName(), next(main));
        assertFalse(new ShareUtil(main).getLoginStatus("is_login"));
    }

    @Test
    public void profileChangesNicknameGenderAndAvatar() throws Exception {
        TestApp.login("10001");
        MainActivity main = mineTab();
        main.findViewById(R.id.clHeader1).performClick();
        PersonalInfo2Activity info = (PersonalInfo2Activity) TestApp.follow(main);
        assertEquals("小明妈妈", text(info, R.id.tvNickName));
        assertEquals("女", text(info, R.id.tvGender));

        // The nickname row starts UpdateInfoActivity. The test opens it from that same request so
        // the result can be fed back to the profile.
        click(info, R.id.llNickName);
        Intent request = shadowOf(info).getNextStartedActivity();
        Activity nick = TestApp.open(UpdateInfoActivity.class, request);
        type(nick, R.id.etNewNickname, "  ");
        // A whitespace-only nickname keeps confirm disabled.
        assertFalse(nick.findViewById(R.id.tvConfirm).isEnabled());
        type(nick, R.id.etNewNickname, "小红妈妈");
        click(nick, R.id.tvConfirm);
        assertTrue(nick.isFinishing());
        // RESULT_OK makes the profile show the new nickname; the main screen's mine tab shows it
        // as well.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.settle();
        assertEquals("小红妈妈", text(info, R.id.tvNickName));
        assertEquals("小红妈妈", text(main, R.id.tvNickName));

        click(info, R.id.llGender);
        request = shadowOf(info).getNextStartedActivity();
        Activity gender = TestApp.open(UpdateInfoActivity.class, request);
        click(gender, R.id.llNewGender);
        // Choosing male in the dialog shows it on the screen, and confirming stores sex 1 on the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGenderMale).performClick();
        assertEquals("男", text(gender, R.id.tvGender));
        click(gender, R.id.tvConfirm);
        assertEquals("1", user("10001").get("sex").getAsString());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.settle();
        assertEquals("男", text(info, R.id.tvGender));

        // 头像：相册选图，裁剪后上传
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // WRITE_EXTERNAL_STORAGE is granted first. The avatar row shows a popup, and its photo
        // button starts the picker whose result is answered below.
        click(info, R.id.clAvatar);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        File picture = new File(info.getCacheDir(), "photo.png");
        // A PNG from the server stub files is copied into the cache, so the picker's result points
        // at a real image.
        Files.copy(Paths.get("stubs/server/files/pop.png"), picture.toPath());
        // The picked file's URI is returned to the profile, which then starts ClipImageActivity.
        // After confirm, the crop result intent is handed back to the profile for the upload.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent clipRequest = shadowOf(info).getNextStartedActivity();
        Activity clip = TestApp.open(ClipImageActivity.class, clipRequest);
        click(clip, R.id.tvClipConfirm);
        shadowOf(info).receiveResult(clipRequest, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        TestApp.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String avatar = user("10001").get("imgUrl").getAsString();
        // The stored image URL points into the server's files path, and AppApplication holds the
        // same avatar.
        assertTrue(avatar, avatar.contains("/files/"));
        assertEquals(avatar, com.bradano.bubugao.AppApplication.Companion.getAvatar());
    }

    /** The profile could not be loaded: the nickname and gender rows open nothing. */
    @Test
    public void unloadedProfileOpensNothing() throws Exception {
        // With the session gone the profile cannot load, so tapping the nickname and gender rows
        // starts nothing.
        TestApp.login("10001");
        TestApp.server.db.getAsJsonObject("sessions").remove("token-10001");
        PersonalInfo2Activity info = TestApp.open(PersonalInfo2Activity.class, new Intent());
        click(info, R.id.llNickName);
        click(info, R.id.llGender);
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void olderProfileChangesNameAndGender() throws Exception {
        TestApp.login("10001");
        PersonInfoActivity info = TestApp.open(PersonInfoActivity.class, new Intent());
        assertEquals("小明妈妈", text(info, R.id.tv_user_name));

        // The radio button stores sex 1 at once, with no confirm step.
        click(info, R.id.rbMan);
        assertEquals("1", user("10001").get("sex").getAsString());

        click(info, R.id.rl_update_nick_name);
        Intent request = shadowOf(info).getNextStartedActivity();
        Activity nick = TestApp.open(UpdateNickNameActivity.class, request);
        // The older nickname screen checks on submit: a single space toasts to enter a nickname,
        // while a real name is saved, toasted, and the screen finishes.
        type(nick, R.id.edit_nick_name, " ");
        click(nick, R.id.tv_update_nick_name);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.edit_nick_name, "小红妈妈");
        click(nick, R.id.tv_update_nick_name);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(nick.isFinishing());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.settle();
        assertEquals("小红妈妈", text(info, R.id.tv_user_name));
    }

    @Test
    public void accountSafetyChangesThePhone() throws Exception {
        TestApp.login("10001");
        AccountSafeActivity safe = TestApp.open(AccountSafeActivity.class, new Intent());
        assertEquals("13800000001", text(safe, R.id.tvPhoneNum));
        click(safe, R.id.clModifyPhone);
        Intent request = shadowOf(safe).getNextStartedActivity();
        Activity modify = TestApp.open(UpdateMobilePhoneActivity.class, request);
        // The shared phone screen labels its button for a change. Submitting with no code toasts
        // to enter one.
        assertEquals("修改手机", text(modify, R.id.btn_verify_mobile));
        type(modify, R.id.et_mobile, "13900000005");
        click(modify, R.id.btn_verify_mobile);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(modify, R.id.tv_get_code);
        String code = TestApp.server.sms.get("13900000005");
        // Any code other than the server's: 000000, or 000001 when 000000 is the real one.
        type(modify, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        click(modify, R.id.btn_verify_mobile);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_code, code);
        click(modify, R.id.btn_verify_mobile);
        assertEquals("资料更新成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
        // Once the result comes back, the account screen shows the new number, matching the server
        // record.
        shadowOf(safe).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.settle();
        assertEquals("13900000005", text(safe, R.id.tvPhoneNum));
        assertEquals("13900000005", user("10001").get("mobile").getAsString());
    }
}
