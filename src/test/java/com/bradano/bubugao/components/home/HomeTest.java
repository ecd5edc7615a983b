/*
 * Robolectric tests of the Main2Activity home screen against the TestApp server, which setUp
 * starts before each test. They cover the classify pages, reordering classifies on the sort
 * screen, the pop-up and floating ads with their click records, and server answers that arrive
 * after the screen is destroyed. Some tests change the server's data directly to stand for a shop
 * update, then pull to refresh. View-tree helpers find tab titles and text views depth-first, and
 * nextScreen skips started intents that have no component.
 */
package com.bradano.bubugao.components.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradano.bubugao.Main2Activity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.adapter.HomeCourseListAdapter;
import com.bradano.bubugao.base.pager.HomeClassifyPageAdapter;
import com.bradano.bubugao.bean.GoodsV2;
import com.bradano.bubugao.components.course.CourseDetail2Activity;
import com.bradano.bubugao.components.course.NewUserExclusiveActivity;
import com.bradano.bubugao.components.mine.coupon.CouponCenterActivity;
import com.bradano.bubugao.utils.ShareUtil;
import com.bradano.bubugao.views.CommonNoDataLayout;
import com.bradano.bubugao.views.indicator.HomePagerTitleView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import backend.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
    }

    /** The recommended page: banner, activity area, topics, latest and hot courses, the recommended list; a pull refreshes it from the server; the 图书 page shows books. */
    @Test
    public void classifyPagesShowTheirContent() {
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent());
        assertEquals(Arrays.asList("推荐", "小学", "图书"), tabs(main));
        main.findViewById(R.id.stvSearch).performClick();
        // assertStarted takes the search intent from the queue, so the banner check below sees
        // only its own intent.
        assertStarted(main, CourseSearchActivity.class);
        View page = page(main, 0);

        // The banner widget's first child is its ViewPager; a tap on its first page opens goods
        // 2002.
        ViewPager banner = (ViewPager) ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals("2002", assertStarted(main, CourseDetail2Activity.class).getStringExtra(CourseDetail2Activity.KEY_GOODS_ID));
        assertEquals(2, count(page, R.id.rvActivity));
        assertEquals(1, count(page, R.id.rvSpecialTopic));
        assertEquals("最近更新", ((TextView) page.findViewById(R.id.tvHorizontalTitle)).getText().toString());
        assertEquals(6, count(page, R.id.rvHorizontalCourse));
        assertEquals("热门专题", ((TextView) page.findViewById(R.id.tvHotTitle)).getText().toString());
        // 暑期特惠 and its 4 courses, 猜你喜欢 and 4 of its 6
        RecyclerView rv = page.findViewById(R.id.rv);
        // Ten rows: the 暑期特惠 header and its 4 courses, then the 猜你喜欢 header and 4 courses, so 1 +
        // 4 + 1 + 4.
        assertEquals(10, listed(rv).size());
        assertEquals("暑期特惠", listed(rv).get(0));

        // the shop puts a book into the summer offer
        TestApp.server.db.getAsJsonArray("goods").get(4).getAsJsonObject().addProperty("activityId", 401);
        PullToRefreshLayout pull = page.findViewById(R.id.pullLayout);
        // After the pull the page reloads from the server, so the list is looked up again. The
        // added book makes 11 rows, and translationY back at 0 shows the refresh has ended.
        TestApp.pull(pull, 600);
        TestApp.run(500);
        rv = page.findViewById(R.id.rv);
        assertTrue(listed(rv).contains("唐诗三百首（注音版）"));
        assertEquals(11, listed(rv).size());
        assertEquals(0f, rv.getTranslationY(), 0f);

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        TestApp.run(500);
        View books = page(main, 2);
        assertEquals("热销图书", ((TextView) books.findViewById(R.id.tvHotTitle)).getText().toString());
        assertEquals(2, count(books, R.id.rvHotList));
        assertEquals(Arrays.asList("亲子共读", "唐诗三百首（注音版）", "亲子绘本套装"), listed(books.findViewById(R.id.rv)));
    }

    /** ClassifySortActivity moves a classify up; the home tab shows the new order and keeps it for the next start. */
    @Test
    public void sortedClassifiesKeepTheirOrder() throws Exception {
        TestApp.login("10001");
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent());
        main.findViewById(R.id.ivSort).performClick();
        ShadowActivity.IntentForResult request;
        // Skips started intents without a component; if none has one, request becomes null and the
        // loop throws.
        do {
            request = shadowOf(main).getNextStartedActivityForResult();
        } while (request.intent.getComponent() == null);
        ClassifySortActivity sort = TestApp.open(ClassifySortActivity.class, request.intent);
        RecyclerView list = sort.findViewById(R.id.rvClassify);
        // The row at position 1 cannot move up, so its button is invisible. Moving position 2 up
        // turns 推荐, 小学, 图书 into 推荐, 图书, 小学.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvMoveUp).getVisibility());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvMoveUp).performClick();
        withText(sort.getWindow().getDecorView(), "完成").performClick();
        assertTrue(sort.isFinishing());

        // Hands the sort screen's result code and intent to main's onActivityResult, since both
        // screens were created on their own.
        shadowOf(main).receiveResult(request.intent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        TestApp.run(500);
        assertEquals(Arrays.asList("推荐", "图书", "小学"), tabs(main));

        // A new home screen must show the changed order, so the order outlasts the first instance.
        Main2Activity again = TestApp.open(Main2Activity.class, new Intent());
        assertEquals(Arrays.asList("推荐", "图书", "小学"), tabs(again));
    }

    /** The pop-up ad, once its picture is downloaded, and the floating ad each follow their link and count the click; closing counts too. */
    @Test
    public void floatingAndPopUpAds() {
        TestApp.login("10001");
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent());
        // Waits up to 100 rounds of run(100) for a dialog that holds the ad image, which appears
        // only after its picture is downloaded.
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.ivAdContent) == null); i++) {
            TestApp.run(100);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("pop_downloaded", new ShareUtil(RuntimeEnvironment.getApplication()).getContent("http://127.0.0.1:8686/files/pop.png"));
        dialog.findViewById(R.id.ivAdContent).performClick();
        TestApp.settle();
        assertFalse(dialog.isShowing());
        assertStarted(main, CouponCenterActivity.class);
        // Following the pop-up ad records clickType "1" under uuid ad-pop; on the floating ad,
        // following records "1" and closing records "0".
        assertClick("ad-pop", "1");

        assertEquals(View.VISIBLE, main.findViewById(R.id.clAd).getVisibility());
        main.findViewById(R.id.ivAd).performClick();
        TestApp.settle();
        assertStarted(main, NewUserExclusiveActivity.class);
        assertClick("ad-float", "1");
        main.findViewById(R.id.ivAdClose).performClick();
        TestApp.settle();
        assertClick("ad-float", "0");
    }

    /** The screen is gone before a classify page's courses or the catalogue answer: the late answers touch no view. */
    @Test
    public void lateAnswersAfterTheScreenIsGone() {
        // Tapping the no-data icon asks for the page's courses again; the screen is destroyed
        // before the answer is handled, and settling must throw nothing.
        ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class, new Intent()).setup();
        TestApp.settle();
        ((CommonNoDataLayout) page(main.get(), 0).findViewById(R.id.noData)).getIv().performClick();
        main.pause().stop().destroy();
        TestApp.settle();

        CountDownLatch gate = new CountDownLatch(1);
        // The handler blocks on the latch before it fails, so it has to run off the test thread,
        // or setup would never return. Releasing the latch after destroy delivers the failure
        // late.
        TestApp.server.on("getHomeCatalog", r -> {
            gate.await();
            throw new Server.Fail("忙");
        });
        Robolectric.buildActivity(Main2Activity.class, new Intent()).setup().pause().stop().destroy();
        gate.countDown();
        TestApp.settle();
    }

    private static Intent assertStarted(Activity from, Class<?> type) {
        Intent next = nextScreen(from);
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Reads the newest entry in adClicks; an empty array makes get(-1) throw.
     */
    private static void assertClick(String uuid, String clickType) {
        JsonArray clicks = TestApp.server.db.getAsJsonArray("adClicks");
        JsonObject last = clicks.get(clicks.size() - 1).getAsJsonObject();
        assertEquals(uuid, last.get("uuid").getAsString());
        assertEquals(clickType, last.get("clickType").getAsString());
    }

    private static View page(Main2Activity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Reaches the page fragment through the pager's adapter and returns its view, which the
        // callers then search by id.
        return ((HomeClassifyPageAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static int count(View page, int id) {
        return ((RecyclerView) page.findViewById(id)).getAdapter().getItemCount();
    }

    /** The topic titles and course names of the recommended list, in order. */
    private static List<String> listed(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (GoodsV2 goods : ((HomeCourseListAdapter) rv.getAdapter()).getData()) {
            // One list mixes section headers and goods: a row with section data gives its topic
            // name, any other row gives its goods name.
            names.add(goods.getLocalSectionData() != null ? goods.getLocalSectionData().getSpecialName() : goods.getGoodsName());
        }
        return names;
    }

    private static List<String> tabs(Main2Activity main) {
        List<String> titles = new ArrayList<>();
        collectTabs(main.findViewById(R.id.indicator), titles);
        return titles;
    }

    /**
     * Walks the tree depth-first in child order, so the titles come out in tab order. The children
     * of a title view are not visited.
     */
    private static void collectTabs(View view, List<String> titles) {
        if (view instanceof HomePagerTitleView) titles.add(((HomePagerTitleView) view).getText().toString());
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTabs(((ViewGroup) view).getChildAt(i), titles);
        }
    }

    /**
     * Returns the first TextView whose whole text matches, depth-first, or null if none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The next screen the activity started, past the system's permission requests. */
    private static Intent nextScreen(Activity from) {
        // Returns null once the queue is empty; intents without a component are skipped.
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }
}
