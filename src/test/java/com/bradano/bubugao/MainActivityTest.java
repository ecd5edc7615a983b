/*
 * Runs MainActivity, the five-tab shell, from the guide pages and checks which tab fragment is
 * visible after each step: tab clicks, the login redirect while logged out, taps on other screens
 * that switch tabs, the phone-state permission request and the back-key exit. Every click is
 * followed by TestApp.settle, so backend calls and queued looper work finish before the next
 * assertion. The tab helpers look the fragments up in the support fragment manager and compare
 * their hidden flags. The exit step briefly installs a SecurityManager so that System.exit becomes
 * a catchable exception.
 */
package com.bradano.bubugao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.bradano.bubugao.components.category.CategoryFragment;
import com.bradano.bubugao.components.category.GoodsDetailsActivity;
import com.bradano.bubugao.components.course.CourseFragment;
import com.bradano.bubugao.components.discovery.DiscoveryFragment;
import com.bradano.bubugao.components.home.Home2Fragment;
import com.bradano.bubugao.components.login.LoginActivity;
import com.bradano.bubugao.components.mine.Mine2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The five-tab shell as the guide pages open it: tabs, the login gate, the phone-state request, other screens' tab events, double back. */
    @Test
    public void tabsLoginGateEventsAndDoubleBack() throws Exception {
        // Gives a freshly seeded backend and clears the EventBus default instance and the Aria
        // listeners, so screens from earlier tests receive no events here.
        TestApp.startServer();
        MainActivity main = openFromGuide();
        assertShown(main, Home2Fragment.class);

        // Robolectric records the permission request the shell made on start instead of showing a
        // dialog, so the test answers it itself with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝了", ShadowToast.getTextOfLatestToast());

        tab(main, R.id.rb_discovery);
        assertShown(main, DiscoveryFragment.class);
        tab(main, R.id.rb_category);
        assertShown(main, CategoryFragment.class);

        // 未登录：课程、我的先去登录，从登录页返回回到首页
        tab(main, R.id.rb_mine);
        // Tapping "mine" while logged out leaves the category tab shown and checked and starts the
        // login screen instead.
        assertShown(main, CategoryFragment.class);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_category)).isChecked());
        Activity login = TestApp.follow(main);
        assertTrue(login instanceof LoginActivity);
        Toolbar bar = login.findViewById(R.id.toolbar);
        // The toolbar's navigation button is found by type among its children, and every
        // ImageButton child is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        TestApp.settle();
        assertTrue(login.isFinishing());
        // Leaving the login screen sends the shell to the home tab, not back to the tab that was
        // shown before.
        assertShown(main, Home2Fragment.class);
        tab(main, R.id.rb_course);
        // The course tab also redirects while logged out; only the started intent is checked and
        // it is not opened.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // TestApp.login records a session on the backend and saves the token and user id, so the
        // "mine" tab now opens.
        TestApp.login("10001");
        tab(main, R.id.rb_mine);
        assertShown(main, Mine2Fragment.class);
        // “我的”里的课程数切到课程页
        fragment(main, Mine2Fragment.class).getView().findViewById(R.id.clCourseNum).performClick();
        TestApp.settle();
        assertShown(main, CourseFragment.class);
        // 商品详情的“回首页”
        GoodsDetailsActivity goods = TestApp.open(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", "3001"));
        goods.findViewById(R.id.returnHome).performClick();
        TestApp.settle();
        assertShown(main, Home2Fragment.class);

        // The same ACTION_DOWN event is sent twice; no clock time is advanced between the two
        // presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press calls System.exit with status 0; checkExit turns that into an exception
        // so the test JVM keeps running, and the empty checkPermission lets every other check
        // pass, including installing this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            // Runs only when no exit happened; the AssertionError it throws is not a
            // SecurityException, so it escapes the catch and fails the test.
            fail("a second back within two seconds exits");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager in finally means later tests never inherit the exit trap,
            // whether or not this step passed.
            System.setSecurityManager(null);
        }
        // The shell was asked to finish before exit was called.
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the guide with two image resources; "got it" starts MainActivity, which follow builds
     * and settles.
     */
    private static MainActivity openFromGuide() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuiderPageActivity.class)
                .putIntegerArrayListExtra("guide.pic.url", new ArrayList<>(Arrays.asList(R.mipmap.pic_guide_page_1, R.mipmap.pic_guide_page_2)));
        GuiderPageActivity guide = TestApp.open(GuiderPageActivity.class, intent);
        guide.findViewById(R.id.stvGotIt).performClick();
        return (MainActivity) TestApp.follow(guide);
    }

    /**
     * Clicks a tab's radio button and waits until the tab switch and any calls it makes are
     * finished.
     */
    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        TestApp.settle();
    }

    /**
     * Returns the first fragment of the type found in the shell's fragment manager and fails the
     * test with the class name when there is none.
     */
    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError(type.getSimpleName() + " is not in the shell");
    }

    /** Of the five tabs, only the given one shows. */
    private static void assertShown(MainActivity main, Class<? extends Fragment> type) {
        // All five fragments must stay attached, since a missing one fails through fragment();
        // each one's visibility has to equal whether it is the expected tab, and the assertion
        // message names the tab that broke.
        for (Class<?> tab : Arrays.asList(Home2Fragment.class, CategoryFragment.class, CourseFragment.class, DiscoveryFragment.class, Mine2Fragment.class))
            assertEquals(tab.getSimpleName(), tab == type, !fragment(main, tab.asSubclass(Fragment.class)).isHidden());
    }
}
