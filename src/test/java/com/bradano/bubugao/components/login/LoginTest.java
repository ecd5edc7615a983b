/*
 * Robolectric tests that drive the login, registration, password-reset and third-party login
 * screens against the local server that TestApp starts before each test. They check toasts,
 * started activities and the server's stored data. Small helpers type into a view, click it and
 * then call TestApp.settle, and request an SMS code, reading the code from the server's sms map
 * rather than from the screen. login() fills the mobile and code fields, taps login, runs TestApp
 * for a further 1000 ms and returns the next started activity's intent, so null means the login
 * did not go on.
 */
package com.bradano.bubugao.components.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.bradano.bubugao.AppApplication;
import com.bradano.bubugao.MainActivity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.mine.UpdateMobilePhoneActivity;
import com.bradano.bubugao.utils.Md5Util;
import com.bradano.bubugao.utils.ShareUtil;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * PHONE is already an account in the server data: registering it gives the already-registered
     * toast, and after the reset flow the password of user 10001 changes.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the tests then read and change TestApp.server.db and
        // TestApp.server.sms directly.
        TestApp.startServer();
    }

    private static LoginActivity openLogin() {
        return TestApp.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * settle follows every click so that the toast, started activity or server change caused by
     * the click can be asserted straight after.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestApp.settle();
    }

    /**
     * Both SMS and password login use this helper: passwordLogin only switches the mode, and the
     * password still goes into et_code. The result is the next activity the login screen started,
     * or null when the login was refused.
     */
    private static Intent login(LoginActivity login, String mobile, String code) {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_code, code);
        click(login, R.id.btn_login);
        TestApp.run(1000);
        return shadowOf(login).getNextStartedActivity();
    }

    private static LoginActivity passwordLogin() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_password_login);
        return login;
    }

    /**
     * Returns the code the server stored for that number, so a test knows the valid code without
     * any SMS.
     */
    private static String sendCode(Activity a, int mobileId, String mobile, int buttonId) {
        type(a, mobileId, mobile);
        click(a, buttonId);
        return TestApp.server.sms.get(mobile);
    }

    /**
     * Always returns a code different from the given one. For example, 123456 gives 000000, and
     * 000000 gives 000001, so a wrong-code attempt can never match by chance.
     */
    private static String other(String code) {
        return code.equals("000000") ? "000001" : "000000";
    }

    @Test
    public void smsLoginShowsTheMineTab() throws Exception {
        LoginActivity login = openLogin();
        String code = sendCode(login, R.id.et_mobile, PHONE, R.id.btn_get_code);
        // Sending a code disables the get-code button at once.
        assertFalse(login.findViewById(R.id.btn_get_code).isEnabled());
        Intent shell = login(login, PHONE, code);
        assertEquals(MainActivity.class.getName(), shell.getComponent().getClassName());

        // The token saved in ShareUtil under the key "token" must equal AppApplication.token, and
        // the server's sessions table must map it to user 10001.
        String token = new ShareUtil(login).getToken("token");
        assertEquals(token, AppApplication.token);
        assertEquals("10001", TestApp.server.db.getAsJsonObject("sessions").get(token).getAsString());
        TestApp.server.find("ads", "uuid", "ad-pop").addProperty("state", 0); // 首页不投放弹窗广告
        // The main screen is opened from the intent that login returned; switching to the mine tab
        // then shows the logged-in user's nickname.
        MainActivity main = TestApp.open(MainActivity.class, shell);
        main.findViewById(R.id.rb_mine).performClick();
        TestApp.settle();
        assertEquals("小明妈妈", ((TextView) main.findViewById(R.id.tvNickName)).getText().toString());
    }

    @Test
    public void loginChecksPhoneAndCode() {
        LoginActivity login = openLogin();
        // A seven-digit number is rejected before any code is requested.
        type(login, R.id.et_mobile, "1380000");
        click(login, R.id.btn_get_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // An empty mobile gives null (no activity started) with the invalid-phone toast. A code of
        // one space gives the enter-password-or-code toast, so whitespace-only input counts as
        // empty.
        assertEquals(null, login(login, "", "123456"));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, login(login, PHONE, " "));
        assertEquals("请输入密码/手机验证码", ShadowToast.getTextOfLatestToast());

        String first = sendCode(login, R.id.et_mobile, PHONE, R.id.btn_get_code);
        assertEquals(null, login(login, PHONE, other(first)));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // 60 秒后重新获取验证码：先前的验证码失效
        TestApp.run(61000);
        // 61000 ms is just past the 60-second wait, so this request is accepted. The assertions
        // then require a new code and reject the earlier one.
        String second = sendCode(login, R.id.et_mobile, PHONE, R.id.btn_get_code);
        assertNotEquals(first, second);
        assertEquals(null, login(login, PHONE, first));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerThenPasswordLogin() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.tv_register);
        // TestApp.follow opens the activity the login screen has just started, here the register
        // screen.
        Activity register = TestApp.follow(login);
        String code = sendCode(register, R.id.et_mobile, "13900000009", R.id.tv_get_code);
        type(register, R.id.et_code, code);
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_password_again, "abc123");
        // A fresh number, the server's code and two matching six-character passwords register the
        // account; the screen toasts and finishes.
        click(register, R.id.btn_register);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());

        // The new account logs in through password mode with the password set at registration.
        Intent shell = login(passwordLogin(), "13900000009", "abc123");
        assertEquals(MainActivity.class.getName(), shell.getComponent().getClassName());
    }

    @Test
    public void registerChecksPasswordAndPhone() throws Exception {
        // Each step fixes one field so that the next failing check shows. Five characters fail the
        // 6-16 length rule, then the two passwords differ, then the unsent code 123456 is wrong,
        // and with PHONE the number is already registered. None succeeds, so the screen stays
        // open.
        Activity register = TestApp.open(RegisterActivity.class, new Intent());
        type(register, R.id.et_mobile, "13900000009");
        type(register, R.id.et_code, "123456");
        type(register, R.id.et_password, "abc12");
        type(register, R.id.et_password_again, "abc12");
        click(register, R.id.btn_register);
        assertEquals("请设置6-16位密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_password, "abc123");
        click(register, R.id.btn_register);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_password_again, "abc123");
        click(register, R.id.btn_register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_mobile, PHONE);
        click(register, R.id.btn_register);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgotPasswordSetsAPasswordThatLogsIn() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.tv_forget_password);
        Activity verify = TestApp.follow(login);
        // With an empty number, verifying toasts to enter a number, while asking for a code toasts
        // that the format is wrong.
        click(verify, R.id.btn_verify_mobile);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        click(verify, R.id.tv_get_code);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        String code = sendCode(verify, R.id.et_mobile, PHONE, R.id.tv_get_code);
        type(verify, R.id.et_code, other(code));
        click(verify, R.id.btn_verify_mobile);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.et_code, code);
        click(verify, R.id.btn_verify_mobile);
        // Only the correct code opens the reset screen.
        Activity reset = TestApp.follow(verify);
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password_again, "newpass1");
        click(reset, R.id.btn_reset_password);
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
        // The server stores the new password as Md5Util's MD5 string of it, on user 10001.
        assertEquals(Md5Util.INSTANCE.getMD5String("newpass1"), TestApp.server.find("users", "memId", "10001").get("password").getAsString());

        // After the reset a different password is refused with the wrong phone-or-password toast,
        // and the new one reaches the main screen.
        assertEquals(null, login(passwordLogin(), PHONE, "123456"));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), login(passwordLogin(), PHONE, "newpass1").getComponent().getClassName());
    }

    @Test
    public void thirdPartyLoginThenBindPhone() throws Exception {
        LoginActivity login = openLogin();
        // With no WeChat package installed the WeChat button asks for an install, and the QQ
        // button reports a login error.
        click(login, R.id.iv_wechat_login);
        assertEquals("请您先安装微信", ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_qq_login);
        assertEquals("登录出错", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm through the shadow package manager makes the
        // app see WeChat as present.
        shadowOf(login.getPackageManager()).installPackage(wechat);
        Map<String, String> auth = new HashMap<>();
        auth.put("uid", "wx10002");
        auth.put("screen_name", "小明");
        auth.put("iconurl", "");
        // The auth fields are handed to UMShareAPI.answerNextAuth before the click. After the
        // click the app's userId is 10002, the account behind uid wx10002.
        UMShareAPI.answerNextAuth(auth);
        click(login, R.id.iv_wechat_login);
        assertEquals("10002", AppApplication.userId);

        // 微信账号没有手机号：先绑定手机
        Intent next = shadowOf(login).getNextStartedActivity();
        // The bind screen starts with type TYPE_BIND, and the login screen is finishing once the
        // bind screen is open.
        assertEquals(UpdateMobilePhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UpdateMobilePhoneActivity.TYPE_BIND, next.getIntExtra("type", 0));
        Activity bind = TestApp.open(UpdateMobilePhoneActivity.class, next);
        assertTrue(login.isFinishing());
        // Binding an unused number with its server code toasts success, starts the main screen and
        // stores the number on user 10002.
        String code = sendCode(bind, R.id.et_mobile, "13900000003", R.id.tv_get_code);
        type(bind, R.id.et_code, code);
        click(bind, R.id.btn_verify_mobile);
        assertEquals("资料更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        JsonObject user = TestApp.server.find("users", "memId", "10002");
        assertEquals("13900000003", user.get("mobile").getAsString());
    }
}
