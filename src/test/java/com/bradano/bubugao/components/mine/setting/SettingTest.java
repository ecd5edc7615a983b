/*
 * Exercises the settings screens, the newer Setting2Activity and the older SettingActivity,
 * against the test server that setUp starts before each test. The tests cover logout, links to
 * other screens and legal texts, eye-protection mode, password change, account binding and account
 * monitoring. Small helpers wrap view lookup, clicking with TestApp.settle, the class of the next
 * started activity and reads of server records. Tests that move between screens follow each
 * started activity from the one that started it, so their steps rely on the order of clicks.
 */
package com.bradano.bubugao.components.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.bradano.bubugao.AppApplication;
import com.bradano.bubugao.MainActivity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.category.AddReceiveAddressActivity;
import com.bradano.bubugao.components.common.ScanActivity;
import com.bradano.bubugao.components.login.LoginActivity;
import com.bradano.bubugao.utils.ShareUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Runs before every test, so each test can log in and read server data without starting the
     * server itself.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
    }

    /**
     * Opens the activity with an explicit intent naming its own class.
     */
    private static <A extends Activity> A open(Class<A> type) {
        return TestApp.open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Every helper click is followed by TestApp.settle, so assertions see what the click led to;
     * direct performClick calls below skip that step.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestApp.settle();
    }

    /**
     * Takes the next intent off the activity's queue of started activities, so calling it twice
     * reads two different starts; if nothing was started it fails with a NullPointerException.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static JsonObject user(String memId) {
        return TestApp.server.find("users", "memId", memId);
    }

    /**
     * Reads db.station[type][key].cvalue with the type turned into a string key; for example
     * TYPE_ABOUT with "aboutUs" gives the about-us text the agreement page should show.
     */
    private static String station(int type, String key) {
        return TestApp.server.db.getAsJsonObject("station").getAsJsonObject(String.valueOf(type)).getAsJsonObject(key).get("cvalue").getAsString();
    }

    /**
     * Returns the data last passed to loadData on the agreement screen's WebView, for comparison
     * with the station text.
     */
    private static String page(Activity agreement) {
        return shadowOf((WebView) agreement.findViewById(R.id.wv)).getLastLoadData().data;
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        TestApp.login("10001");
        Setting2Activity setting = open(Setting2Activity.class);
        // Logout is checked four ways: it starts LoginActivity, the screen finishes, the stored
        // login flag is false and the server session is gone.
        click(setting, R.id.stvLogout);
        assertEquals(LoginActivity.class.getName(), next(setting));
        assertTrue(setting.isFinishing());
        assertFalse(new ShareUtil(setting).getLoginStatus("is_login"));
        // The token becomes the four-letter string "null", not a null reference.
        assertEquals("null", AppApplication.token);
        assertFalse(TestApp.server.db.getAsJsonObject("sessions").has("token-10001"));

        // 旧的设置页同样退出
        TestApp.login("10001");
        SettingActivity old = open(SettingActivity.class);
        click(old, R.id.tv_logout);
        assertEquals(LoginActivity.class.getName(), next(old));
        assertFalse(TestApp.server.db.getAsJsonObject("sessions").has("token-10001"));
    }

    @Test
    public void settingsOpenTheirPagesAndLegalTexts() throws Exception {
        TestApp.login("10001");
        Setting2Activity setting = open(Setting2Activity.class);
        assertTrue(text(setting, R.id.tvVersion).startsWith("版本"));
        // entries and screens are parallel arrays: the click on entries[i] must start screens[i].
        int[] entries = {R.id.tvAddress, R.id.tvAccountSafe, R.id.tvAccountMonitor};
        Class<?>[] screens = {AddReceiveAddressActivity.class, AccountSafeActivity.class, AccountMonitorActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // No settle is needed here, because next() reads each started intent in the order the
            // clicks queued them.
            setting.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(setting));
        }

        // legal, types and keys are parallel: each click opens an agreement page whose loaded text
        // must equal the station value for that type and key.
        int[] legal = {R.id.tvProtocolOfUsage, R.id.tvCopyrightNotice, R.id.clAboutUs};
        int[] types = {AgreementActivity.TYPE_SERVICE_PROTOCOL, AgreementActivity.TYPE_COPYRIGHT, AgreementActivity.TYPE_ABOUT};
        String[] keys = {"serviceContract", "lincense", "aboutUs"};
        for (int i = 0; i < legal.length; i++) {
            click(setting, legal[i]);
            assertEquals(station(types[i], keys[i]), page(TestApp.follow(setting)));
        }

        SettingActivity old = open(SettingActivity.class);
        click(old, R.id.tv_protocol);
        // The older screen's protocol entry shows the user contract, which is a different station
        // type from the three above.
        assertEquals(station(AgreementActivity.TYPE_USER_PROTOCOL, "userContract"), page(TestApp.follow(old)));
        click(old, R.id.tv_help_center);
        assertEquals(ServiceCenterActivity.class.getName(), next(old));
        click(old, R.id.tv_feedback);
        assertEquals(FeedbackActivity.class.getName(), next(old));
    }

    @Test
    public void eyeProtectionModeIsKept() {
        TestApp.login("10001");
        // The controller is kept so the lifecycle can be driven to destroy by hand, which lets the
        // stored setting be checked after the screen is gone.
        ActivityController<Setting2Activity> controller = Robolectric.buildActivity(Setting2Activity.class).setup();
        Setting2Activity setting = controller.get();
        ViewGroup content = setting.findViewById(android.R.id.content);
        // The child count of the content view before the switch is the baseline for the mask view.
        int views = content.getChildCount();
        ((Switch) setting.findViewById(R.id.swSaveEye)).setChecked(true);
        // Turning the switch on adds exactly one view to the content, so the count goes from views
        // to views + 1.
        assertEquals(views + 1, content.getChildCount());
        controller.pause().stop().destroy();
        // After destroy the choice is kept under "setting.save.eye" as "ON".
        assertEquals("ON", new ShareUtil(setting).getSetting("setting.save.eye"));

        Setting2Activity again = open(Setting2Activity.class);
        Switch eye = again.findViewById(R.id.swSaveEye);
        // A newly opened screen restores both the switch and the extra view from the stored
        // setting.
        assertTrue(eye.isChecked());
        ViewGroup masked = again.findViewById(android.R.id.content);
        assertEquals(views + 1, masked.getChildCount());
        eye.setChecked(false);
        // Turning the switch off removes the extra view, bringing the count back to the baseline.
        assertEquals(views, masked.getChildCount());
    }

    @Test
    public void passwordChangeKeepsItsRulesAndTheNewPasswordLogsIn() throws Exception {
        TestApp.login("10001");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        click(safe, R.id.tvModifyPassword);
        Activity change = TestApp.follow(safe);
        // The rules are checked in order: empty old password, then the length of the new one, then
        // a mismatch, then a wrong old password, then success.
        click(change, R.id.btn_update_password);
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_password, "654321");
        type(change, R.id.et_password, "abc12");
        click(change, R.id.btn_update_password);
        // "abc12" has 5 characters, one short of the 6-16 range, so the length toast appears.
        assertEquals("请设置6-16位新密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_password, "abc123");
        type(change, R.id.et_password_again, "abc124");
        click(change, R.id.btn_update_password);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_password_again, "abc123");
        click(change, R.id.btn_update_password);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // Success with "123456" shows that this is the old password the server holds for member
        // 10001.
        type(change, R.id.et_old_password, "123456");
        click(change, R.id.btn_update_password);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());

        LoginActivity login = open(LoginActivity.class);
        // After switching to password login, the et_code field takes the password.
        click(login, R.id.tv_password_login);
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_code, "abc123");
        click(login, R.id.btn_login);
        // MainActivity is expected only after TestApp.run(1000) has been called following the
        // login click.
        TestApp.run(1000);
        assertEquals(MainActivity.class.getName(), next(login));
    }

    @Test
    public void wechatBindsAsTheShareServiceAnswers() throws Exception {
        TestApp.login("10001");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        click(safe, R.id.clBindWechat);
        // With no prepared answer, the first bind click leaves the stored email empty.
        assertEquals("", user("10001").get("email").getAsString());

        Map<String, String> auth = new HashMap<>();
        auth.put("uid", "wx10001");
        // The next share-service authorization is primed to answer uid "wx10001".
        UMShareAPI.answerNextAuth(auth);
        click(safe, R.id.clBindWechat);
        // The bound value is stored in the email field as "WX" plus the uid, giving "WXwx10001",
        // and the screen shows the bound state.
        assertEquals("WXwx10001", user("10001").get("email").getAsString());
        assertEquals("已绑定", text(safe, R.id.tvBindState));
    }

    @Test
    public void monitorAddsAScannedAccountCodeOnly() throws Exception {
        // Member 10002 starts with no monitored accounts, so the list is empty.
        TestApp.login("10002");
        AccountMonitorActivity monitor = open(AccountMonitorActivity.class);
        RecyclerView list = monitor.findViewById(R.id.rvMonitor);
        assertEquals(0, list.getAdapter().getItemCount());

        click(monitor, R.id.tvAddMonitor);
        // The scan request is kept so it can open ScanActivity and later be used to deliver the
        // result back to the monitor.
        Intent scanRequest = shadowOf(monitor).getNextStartedActivity();
        ScanActivity scan = TestApp.open(ScanActivity.class, scanRequest);
        scan.dealDecode(new Result("http://127.0.0.1:8686/files/pop.png", null, null, BarcodeFormat.QR_CODE), null, 1f);
        // A code that does not belong to the platform shows a dialog and leaves the scanner open.
        assertEquals("该二维码不属于乐问平台", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(scan.isFinishing());
        // "lewen:LW10002" is the logged-in member's own code, so once the result is delivered the
        // monitor refuses it with a toast.
        scan.dealDecode(new Result("lewen:LW10002", null, null, BarcodeFormat.QR_CODE), null, 1f);
        // receiveResult hands the scanner's result intent to the monitor as the answer to
        // scanRequest.
        shadowOf(monitor).receiveResult(scanRequest, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        TestApp.settle();
        assertEquals("不能监护自己的账号", ShadowToast.getTextOfLatestToast());

        // A fresh ScanActivity is opened for the second code.
        scan = TestApp.open(ScanActivity.class, scanRequest);
        scan.dealDecode(new Result("lewen:LW10001", null, null, BarcodeFormat.QR_CODE), null, 1f);
        // A valid code for another account finishes the scanner at once.
        assertTrue(scan.isFinishing());
        shadowOf(monitor).receiveResult(scanRequest, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        TestApp.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The accepted account grows the list from 0 to 1 entry.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void monitorRecordsShowWhatTheChildLearnedAndBought() throws Exception {
        // 孩子在自己的手机上学过、领过的课程
        TestApp.server.list("watchHistory").add(new JsonParser().parse(
                "{\"playId\":\"p1\",\"memId\":\"10002\",\"goodsId\":\"2003\",\"name\":\"数字宫格\",\"durationHistory\":\"120\",\"createTime\":\"2024-05-01 10:00:00\"}"));
        TestApp.server.list("owned").add(new JsonParser().parse(
                "{\"memId\":\"10002\",\"goodsId\":\"2003\",\"courseId\":\"c2003\",\"bookingNo\":\"\",\"createTime\":\"2024-05-01 09:00:00\"}"));
        TestApp.login("10001");
        AccountMonitorActivity monitor = open(AccountMonitorActivity.class);
        RecyclerView list = monitor.findViewById(R.id.rvMonitor);
        // The RecyclerView is measured and laid out so it creates its child views; without this,
        // getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertEquals("小明", ((TextView) list.getChildAt(0).findViewById(R.id.tvMonitorName)).getText().toString());
        list.getChildAt(0).performClick();
        // Clicking the first monitored account opens its records screen.
        Activity records = TestApp.follow(monitor);
        String learned = records(records, 0);
        // The data dump doubles as the failure message, so a failed check shows what was listed.
        assertTrue(learned, learned.contains("数字宫格") && learned.contains("趣味奥数思维训练"));
        ((ViewPager) records.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestApp.settle();
        String bought = records(records, 1);
        assertTrue(bought, bought.contains("趣味奥数思维训练") && bought.contains("0.00"));
    }

    private static String records(Activity records, int page) {
        // Takes the page's fragment from the pager's adapter and reads the record list's adapter
        // data as one string; the fragment must already have a view.
        Fragment fragment = ((FragmentPagerAdapter) ((ViewPager) records.findViewById(R.id.viewPager)).getAdapter()).getItem(page);
        RecyclerView list = fragment.getView().findViewById(R.id.rvMonitorRecord);
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().toString();
    }
}
