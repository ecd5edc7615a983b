package com.bradano.bubugao.components.mine.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** The home's coupon-centre ad opens the centre; a coupon taken there is the user's and its button says so. */
    @Test
    public void couponCentreTakesACoupon() throws Exception {
        CouponCenterActivity centre = openCentre();
        RecyclerView all = list(centre, 0);
        assertEquals(5, all.getAdapter().getItemCount());
        View cp1 = item(all, 0);
        assertEquals("全场通用满100减10", text(cp1, R.id.tvTitle));
        assertEquals("12/100", text(cp1, R.id.tvCount));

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

    private CouponCenterActivity openCentre() throws Exception {
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent().putExtra(Main2Activity.JUMP_LINK, "couponcenter"));
        return (CouponCenterActivity) TestApp.follow(main);
    }

    private static RecyclerView list(CouponCenterActivity centre, int tab) {
        ViewPager pager = centre.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        TestApp.settle();
        Fragment page = ((CommonPageAdapter) pager.getAdapter()).getItem(tab);
        return page.getView().findViewById(R.id.rv);
    }

    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static JsonObject coupon(String uuid) {
        return TestApp.server.find("coupons", "uuid", uuid);
    }

    private static JsonObject taken(String uuid) {
        for (JsonElement e : TestApp.server.db.getAsJsonArray("userCoupons")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("memId").getAsString().equals("10001") && u.get("couponId").getAsString().equals(uuid)) return u;
        }
        return null;
    }
}
