/*
 * Robolectric tests of the coupon centre, my coupons and the coupon detail. They drive the screens
 * by clicks and check both the views and the JSON rows that TestApp.server keeps in db. Each test
 * starts the server, logs in member 10001 and turns the home pop-up ad off. The helpers find a
 * tab's list through the pager's CommonPageAdapter and look up coupons and member 10001's taken
 * coupons in db, so the assertions read the same rows the screens changed.
 */
package com.bradano.bubugao.components.mine.coupon;

import static com.bradano.bubugao.TestApp.text;
import static com.bradano.bubugao.TestApp.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradano.bubugao.Main2Activity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.base.pager.CommonPageAdapter;
import com.bradano.bubugao.bean.CouponDetail;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * Runs before every test, so each test begins from the data that startServer sets up, with
     * member 10001 logged in and the ad row edited in place on that data.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
        TestApp.server.find("ads", "uuid", "ad-pop").addProperty("state", 0); // 首页不投放弹窗广告
    }

    /** The home's coupon-centre ad opens the centre; a coupon taken there is the user's and its button says so. */
    @Test
    public void couponCentreTakesACoupon() throws Exception {
        // The centre is reached the way a user reaches it, through the home screen's jump link,
        // rather than being opened directly.
        CouponCenterActivity centre = openCentre();
        RecyclerView all = list(centre, 0);
        // Tab 0 lists five coupons, and cp1 is at position 0 with 12 of 100 taken.
        assertEquals(5, all.getAdapter().getItemCount());
        View cp1 = item(all, 0);
        assertEquals("全场通用满100减10", text(cp1, R.id.tvTitle));
        assertEquals("12/100", text(cp1, R.id.tvCount));

        // One tap on cp1's button relabels it and raises the count from 12/100 to 13/100. It also
        // adds a userCoupons row for member 10001 whose state reads "0".
        cp1.findViewById(R.id.stvCollcted).performClick();
        TestApp.settle();
        assertEquals("已领取", text(item(all, 0), R.id.stvCollcted));
        assertEquals("13/100", text(item(all, 0), R.id.tvCount));
        assertEquals("0", taken("cp1").get("state").getAsString());
    }

    /** A coupon already taken shows 已领取 and is not asked for again; one sold out meanwhile shows 已领完. */
    @Test
    public void takenAndSoldOutCoupons() throws Exception {
        CouponCenterActivity centre = openCentre();
        RecyclerView all = list(centre, 0);
        // Position 3 is a coupon the member already holds. After a tap on it, userCoupons still
        // has three rows, so no second row was added.
        View cp4 = item(all, 3);
        assertEquals("已领取", text(cp4, R.id.stvCollcted));
        cp4.findViewById(R.id.stvCollcted).performClick();
        TestApp.settle();
        assertEquals(3, TestApp.server.db.getAsJsonArray("userCoupons").size());

        // 最后一张被别人领走
        coupon("cp3").addProperty("picknum", 20);
        item(all, 2).findViewById(R.id.stvCollcted).performClick();
        TestApp.settle();
        assertEquals("这张优惠券已经被抢完了，下次早点来哦~", ShadowToast.getTextOfLatestToast());
        assertEquals("已领完", text(item(all, 2), R.id.stvCollcted));
        assertNull(taken("cp3"));
    }

    /** My coupons list each state's own; one taken in the centre is unused, one an order used moves to 已使用. */
    @Test
    public void myCouponsByState() throws Exception {
        CouponCenterActivity centre = openCentre();
        item(list(centre, 0), 0).findViewById(R.id.stvCollcted).performClick();
        TestApp.settle();

        // With cp1 just taken, the unused tab (0) holds two coupons and tabs 1 and 2 hold one
        // each.
        MyCouponActivity mine = TestApp.open(MyCouponActivity.class, new Intent());
        RecyclerView unused = list(mine, 0);
        assertEquals(2, unused.getAdapter().getItemCount());
        assertEquals("满100元可用", text(item(unused, 1), R.id.tvUnRange));
        assertEquals(1, list(mine, 1).getAdapter().getItemCount());
        assertEquals(1, list(mine, 2).getAdapter().getItemCount());

        // 下单时用掉了一张（订单页的事），下拉刷新
        TestApp.server.find("userCoupons", "seq", "501").addProperty("state", "1");
        ViewPager pager = mine.findViewById(R.id.viewPager);
        // Only tabs 0 and 1 are refreshed, because state "1" moves row 501 between them: tab 0
        // drops from 2 to 1 and tab 1 grows from 1 to 2.
        for (int tab = 0; tab < 2; tab++) ((MyCouponFragment) ((CommonPageAdapter) pager.getAdapter()).getItem(tab)).refresh();
        TestApp.settle();
        assertEquals(1, unused.getAdapter().getItemCount());
        assertEquals(2, list(mine, 1).getAdapter().getItemCount());

        // 刷新失败（服务器已不认这个账号）时下拉也会结束
        TestApp.server.db.getAsJsonObject("sessions").remove("token-10001");
        // The list's parent is dragged with pull(…, 600). A translation of 0 afterwards shows the
        // pull ended even though its request could not succeed.
        TestApp.pull((View) unused.getParent(), 600);
        TestApp.settle();
        assertEquals(0f, unused.getTranslationY(), 0f);
    }

    /** The coupon detail shows the coupon it is given and takes it. */
    @Test
    public void couponDetailTakesIt() throws Exception {
        // A CouponDetail built by hand with cp1's uuid and title goes in the intent, so the screen
        // shows what it is given without the centre being opened.
        CouponDetail cp1 = new CouponDetail("cp1", "全场通用满100减10", "", "<p>全场通用</p>", "全场通用满100减10", 1, 1, "10", "100",
                1704038400000L, 1924963199000L, "false", 12, 12, 100, "100", 0);
        CouponDetailActivity detail = TestApp.open(CouponDetailActivity.class, new Intent().putExtra(CouponDetailActivity.INTENT_COUPON_DETAIL, cp1));
        assertEquals("全场通用满100减10", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("满100可用", ((TextView) detail.findViewById(R.id.stvLimit)).getText().toString());
        TextView take = detail.findViewById(R.id.tvGetBtn);
        assertEquals("立即领取", take.getText().toString());
        // Taking the coupon here writes the same kind of userCoupons row as the centre does, with
        // state "0".
        take.performClick();
        TestApp.settle();
        assertEquals("已领取", take.getText().toString());
        assertEquals("0", taken("cp1").get("state").getAsString());
    }

    /**
     * Opens Main2Activity with the couponcenter jump link and returns the activity it starts. The
     * cast fails the test if any other screen was started.
     */
    private CouponCenterActivity openCentre() throws Exception {
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent().putExtra(Main2Activity.JUMP_LINK, "couponcenter"));
        return (CouponCenterActivity) TestApp.follow(main);
    }

    /**
     * The tab is selected and settled first so that its page fragment has a view to search for rv.
     */
    private static RecyclerView list(Activity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        TestApp.settle();
        Fragment page = ((CommonPageAdapter) pager.getAdapter()).getItem(tab);
        return page.getView().findViewById(R.id.rv);
    }

    private static JsonObject coupon(String uuid) {
        return TestApp.server.find("coupons", "uuid", uuid);
    }

    /**
     * Scans userCoupons for the first row with memId 10001 and the given couponId. Returns null
     * when there is none, which takenAndSoldOutCoupons asserts for cp3.
     */
    private static JsonObject taken(String uuid) {
        for (JsonElement e : TestApp.server.db.getAsJsonArray("userCoupons")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("memId").getAsString().equals("10001") && u.get("couponId").getAsString().equals(uuid)) return u;
        }
        return null;
    }
}
