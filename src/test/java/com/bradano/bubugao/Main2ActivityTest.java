/*
 * Robolectric tests of Main2Activity, the home screen. They cover the tabs that need a login, the
 * push alias and tags, the network-loss toast, the double-back exit, routing of ad links from the
 * JUMP_LINK extra, and starting behaviour collection after permissions. Each test starts the test
 * server, logs in through TestApp where needed, and reads started screens through nextScreen,
 * which skips intents that have no component. The exit test installs a SecurityManager so that
 * System.exit becomes an exception the test can catch.
 */
package com.bradano.bubugao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.bradano.bubugao.components.category.CategoryContentListActivity;
import com.bradano.bubugao.components.course.CourseDetail2Activity;
import com.bradano.bubugao.components.course.CourseFragment;
import com.bradano.bubugao.components.course.NewUserExclusiveActivity;
import com.bradano.bubugao.components.home.SpecialTopicActivity;
import com.bradano.bubugao.components.login.LoginActivity;
import com.bradano.bubugao.components.mine.Mine2Fragment;
import com.bradano.bubugao.components.mine.coupon.CouponCenterActivity;
import com.brirevan.bigdata.common.utils.ContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every activity opened below finds the server started.
        TestApp.startServer();
    }

    /** Logged out, the course and mine tabs send to LoginActivity, whose back key returns to the home tab; logged in, they show. */
    @Test
    public void courseAndMineTabsNeedLogin() throws Exception {
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent());
        // Logged out, a click on the course tab must start LoginActivity and leave the course
        // fragment hidden.
        main.findViewById(R.id.rbCourse).performClick();
        Intent toLogin = nextScreen(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(fragment(main, CourseFragment.class).isHidden());
        // Opening the login screen from that intent and pressing back must leave the home tab
        // checked.
        TestApp.open(LoginActivity.class, toLogin).onBackPressed();
        TestApp.settle();
        assertTrue(((RadioButton) main.findViewById(R.id.rbMain)).isChecked());

        // After login the same clicks switch fragments in place: mine shows, then course shows
        // while mine is hidden.
        TestApp.login("10001");
        main.findViewById(R.id.rbMine).performClick();
        TestApp.settle();
        assertFalse(fragment(main, Mine2Fragment.class).isHidden());
        main.findViewById(R.id.rbCourse).performClick();
        TestApp.settle();
        assertFalse(fragment(main, CourseFragment.class).isHidden());
        assertTrue(fragment(main, Mine2Fragment.class).isHidden());
        // null after both clicks means neither tab started a new screen.
        assertNull(nextScreen(main));
    }

    /** A logged-in start sets the push alias to the user and subscribes the open channels, unsubscribing the closed ones. */
    @Test
    public void pushAliasAndChannelTags() throws Exception {
        TestApp.login("10001");
        // push returns the push library's static field itself, so clearing and refilling it sets
        // the tags that exist before the activity starts.
        Set<String> tags = push("tags");
        tags.clear();
        // "system" is set beforehand and must be gone afterwards, since the tags must then be
        // exactly course and activity.
        tags.add("system");
        TestApp.open(Main2Activity.class, new Intent());
        // The alias must equal the logged-in user id.
        assertEquals("10001", push("alias"));
        assertEquals(new HashSet<>(Arrays.asList("course", "activity")), tags);
    }

    /** A lost network is toasted; one back press warns, a second within two seconds exits. */
    @Test
    public void networkLossAndDoubleBack() {
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent());
        // Clears the active network on the shadow and broadcasts the connectivity change, as the
        // system would on a disconnect.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.settle();
        assertEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());

        // The first back press only shows the warning and keeps the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The replacement allows every permission but turns System.exit into an exception that
        // carries the status, so the exit can be observed without stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second press within two seconds must call System.exit(0); reaching fail means no
            // exit happened.
            main.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without the replacement manager even when
            // this one fails.
            System.setSecurityManager(null);
        }
        // The activity must also be finishing.
        assertTrue(main.isFinishing());
    }

    /** Each kind of ad link handed to the home screen (jump.link) opens its screen; the coupon centre needs a login. */
    @Test
    public void adLinksOpenTheirScreens() throws Exception {
        // Logged out, the coupon centre link only shows a login prompt and opens nothing.
        Main2Activity main = jump("couponcenter");
        assertEquals("该页面需要登录，请登录后再进行操作", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(main));

        TestApp.login("10001");
        // Each link form maps to a screen and an extra: goodsId and merchandise go to the course
        // detail's goods id as a string, while specialId and catId go to the category list as ints
        // under different keys.
        assertEquals("2001", opened(jump("goodsId=2001"), CourseDetail2Activity.class).getStringExtra(CourseDetail2Activity.KEY_GOODS_ID));
        assertEquals("2002", opened(jump("merchandise=2002"), CourseDetail2Activity.class).getStringExtra(CourseDetail2Activity.KEY_GOODS_ID));
        assertEquals(301, opened(jump("specialId=301"), CategoryContentListActivity.class).getIntExtra("specialId", 0));
        assertEquals(211, opened(jump("catId=211"), CategoryContentListActivity.class).getIntExtra("cat_id", 0));
        // the id ends at the next parameter
        assertEquals("2001", opened(jump("goodsId=2001&x=1"), CourseDetail2Activity.class).getStringExtra(CourseDetail2Activity.KEY_GOODS_ID));
        assertEquals(301, opened(jump("specialId=301&x=1"), CategoryContentListActivity.class).getIntExtra("specialId", 0));
        assertEquals(211, opened(jump("catId=211&x=1"), CategoryContentListActivity.class).getIntExtra("cat_id", 0));
        // activityId goes to the special topic screen as the int extra "special.id".
        assertEquals(401, opened(jump("activityId=401&x=1"), SpecialTopicActivity.class).getIntExtra("special.id", 0));
        opened(jump("couponcenter"), CouponCenterActivity.class);
        opened(jump("newexclusive"), NewUserExclusiveActivity.class);
        Intent topic = opened(jump("activityId=401"), SpecialTopicActivity.class);
        // The topic screen opened from that intent must show four list items.
        SpecialTopicActivity screen = TestApp.open(SpecialTopicActivity.class, topic);
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** Once the asked permissions are granted, the behaviour collection starts. */
    @Test
    public void grantedPermissionsStartTheBigData() {
        // Starts from ContextUtils.init(null), so a non-empty context afterwards has to come from
        // the permission result.
        ContextUtils.init(null);
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertFalse(ContextUtils.isEmpty());
    }

    private static Main2Activity jump(String link) {
        // Opens a new home screen with the given link as its jump extra.
        return TestApp.open(Main2Activity.class, new Intent().putExtra(Main2Activity.JUMP_LINK, link));
    }

    private static Intent opened(Main2Activity main, Class<?> type) {
        // Asserts that a screen was started and is of the expected class, and returns its intent
        // for checks on its extras.
        Intent next = nextScreen(main);
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <F extends Fragment> F fragment(Main2Activity main, Class<F> type) {
        // Returns the first fragment of that type held by the support fragment manager; if there
        // is none, the test fails with the type name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    /** What the push service keeps for this device. */
    @SuppressWarnings("unchecked")
    private static <T> T push(String name) throws Exception {
        // Reads a private static field of the push interface class by reflection; the cast is
        // unchecked, so a wrong type only shows up where the caller uses the value.
        Field field = JPushInterface.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    /** The next screen the activity started, past the system's permission requests. */
    private static Intent nextScreen(Activity from) {
        Intent next;
        // Intents without a component, such as permission requests, are drained until a screen's
        // intent or null is reached.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }
}
