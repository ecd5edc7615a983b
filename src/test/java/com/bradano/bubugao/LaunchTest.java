/*
 * Robolectric tests of app start-up through the launcher entry. A first open must pass the splash
 * to the four guide pages and then to MainActivity, a later open must go straight to
 * Main2Activity, and a back press during the splash must start nothing. The tests rely on TestApp
 * to let the countdown pass and to open the activity each screen starts. The home tab checks
 * gather the visible text of the whole window and compare it with the expected tabs and course.
 */
package com.bradano.bubugao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradano.bubugao.utils.ShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every activity opened below finds the server started.
        TestApp.startServer();
    }

    /** First open: the splash counts down to the four guide pages, whose last leads to MainActivity's home tab. */
    @Test
    public void firstOpenGoesThroughTheGuidePages() throws Exception {
        Activity welcome = launch();
        // Lets 4000 ms pass so the splash countdown can finish.
        TestApp.run(4000);
        GuiderPageActivity guide = (GuiderPageActivity) TestApp.follow(welcome);
        ViewPager pages = guide.findViewById(R.id.viewPager);
        // The guide must have exactly four pages, and the slogan is checked on the last one, index
        // 3.
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        // Settling after the page change lets the pager show the last page before its slogan is
        // read.
        TestApp.settle();
        assertEquals("全年龄段的优质内容学习平台", ((TextView) guide.findViewById(R.id.mTvSlogan)).getText().toString());
        guide.findViewById(R.id.stvGotIt).performClick();
        Activity main = TestApp.follow(guide);
        assertEquals(MainActivity.class, main.getClass());
        assertHomeTab(main);
        // Leaving the guide must clear the first-open flag, so the next start skips the guide.
        assertFalse(new ShareUtil(main).getOpenStatue("is_first_open"));
    }

    /** A later open: the splash counts down straight to Main2Activity's home tab. */
    @Test
    public void laterOpenGoesToTheHomeTab() throws Exception {
        // Clearing the first-open flag beforehand makes this start count as a later open.
        new ShareUtil(RuntimeEnvironment.getApplication()).setOpenStatue("is_first_open", false);
        Activity welcome = launch();
        TestApp.run(4000);
        Activity main = TestApp.follow(welcome);
        assertEquals(Main2Activity.class, main.getClass());
        assertHomeTab(main);
    }

    /** Back during the splash countdown: nothing opens after it. */
    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back is pressed and the activity is torn down before the countdown time passes, so any
        // start that still fired would show up as a started activity.
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        TestApp.run(4000);
        // null means the splash started no activity at all.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    /** WelcomeActivity as the launcher icon starts it, from the manifest's MAIN/LAUNCHER entry. */
    private static Activity launch() throws Exception {
        // Resolving the launch intent through the package manager checks the manifest's launcher
        // entry, not only the class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(WelcomeActivity.class, type);
        // setup takes the activity through create, start and resume before it is returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.settle();
        return activity;
    }

    /** The seed's classifies as tabs, the recommended page with its courses. */
    private static void assertHomeTab(Activity main) {
        // Waits one second so the home content is shown before the views are read.
        TestApp.run(1000);
        List<String> texts = new ArrayList<>();
        collect(main.getWindow().getDecorView(), texts);
        // A failed check prints every text that was found, to show what was on screen instead.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("推荐", "小学", "图书", "最近更新", "小学语文全能套餐")));
        // The list must have at least two items bound.
        assertTrue(((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount() > 1);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all its children, so only text that is on screen
        // is collected.
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Walks the children depth-first in order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
