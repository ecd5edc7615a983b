/*
 * Covers the goods detail screen as user 10001: what a course page shows, its catalogue, the
 * favourite toggle, the cart and the buy popup. It also covers the switch to the course detail for
 * owned goods and the filtering of comments. Assertions read both the views and the records on
 * TestApp's server (watch history, favourites, cart, owned). Each action is therefore settled
 * before the server side is checked.
 */
package com.bradano.bubugao.components.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.course.BoughtGiftActivity;
import com.bradano.bubugao.components.course.CourseDetailsActivity;
import com.bradano.bubugao.components.home.ShopCarActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** A course not bought: its details, the favourite toggle, the cart and buying now. */
    @Test
    public void detailsFavouriteCartAndBuyNow() throws Exception {
        GoodsDetailsActivity goods = open("2001");
        assertEquals("¥99.0", text(goods, R.id.tv_discount_price));
        assertEquals("120人已学习", text(goods, R.id.tv_tips_study));
        assertEquals("王老师", text(goods, R.id.tv_teacher_name));
        // Goods 2001 renders two tag views, and its guess list holds four items.
        assertEquals(2, ((ViewGroup) goods.findViewById(R.id.flTags)).getChildCount());
        assertEquals(4, ((RecyclerView) goods.findViewById(R.id.listGuess)).getAdapter().getItemCount());
        assertEquals("小明", text(goods, R.id.tv_username));

        // 目录：免费的课可试看并记下播放，未买的课不能看
        goods.findViewById(R.id.rbList).performClick();
        // Switches to the catalogue tab and waits before reading its nested lists.
        TestApp.run(200);
        // Takes the first chapter's inner lesson list: lesson 1 is locked, lesson 0 is free to
        // try.
        RecyclerView chapter = ((RecyclerView) goods.findViewById(R.id.listCataLog)).getChildAt(0).findViewById(R.id.listCata);
        chapter.getChildAt(1).performClick();
        assertEquals("购买后才能学习哦", ShadowToast.getTextOfLatestToast());
        chapter.getChildAt(0).performClick();
        TestApp.settle();
        // last returns the newest watch-history entry, so playing the free lesson must append a
        // record with mediaId m200111.
        assertEquals("m200111", last(TestApp.server.list("watchHistory")).get("mediaId").getAsString());

        // 已收藏：点一下取消，再点一下收藏
        goods.findViewById(R.id.linearCollect).performClick();
        TestApp.settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(favourite("2001"));
        goods.findViewById(R.id.linearCollect).performClick();
        TestApp.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(favourite("2001"));

        goods.findViewById(R.id.tv_add_shop_car).performClick();
        TestApp.settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        // The first cart record must be goods 2001 after the add.
        assertEquals("2001", TestApp.server.list("cart").get(0).getAsJsonObject().get("goodsId").getAsString());
        goods.findViewById(R.id.iv_shop_icon).performClick();
        assertEquals(ShopCarActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());

        goods.findViewById(R.id.tv_immedate_buy).performClick();
        // The latest popup in the application is the buy popup just opened.
        PopupWindow buy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(buy.isShowing());
        buy.getContentView().findViewById(R.id.tv_confirm).performClick();
        TestApp.settle();
        Intent order = shadowOf(goods).getNextStartedActivity();
        assertEquals(EditBookOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order intent carries the goods as a parcelable under parcelable_datas inside the
        // bundle extra bundle_data.
        assertNotNull(order.getBundleExtra("bundle_data").getParcelable("parcelable_datas"));
        assertFalse(buy.isShowing());
    }

    /** A bought course opens the course detail: its lessons play and are recorded, the gift button hands the course on. */
    @Test
    public void boughtCourseOpensCourseDetail() throws Exception {
        // An owned record for 2002, with course c2002 and booking 9001, is added before the screen
        // opens. The detail screen then forwards to the course detail, which follow returns.
        JsonObject own = new JsonObject();
        own.addProperty("memId", "10001");
        own.addProperty("goodsId", "2002");
        own.addProperty("courseId", "c2002");
        own.addProperty("bookingId", "9001");
        TestApp.server.list("owned").add(own);

        Activity course = TestApp.follow(open("2002"));
        assertTrue(course instanceof CourseDetailsActivity);
        // The course detail formats the price with a space after the currency sign.
        assertEquals("¥ 49.0", text(course, R.id.tv_discount_price));
        course.findViewById(R.id.linear_select_section).performClick();
        TestApp.run(200);
        RecyclerView sections = course.findViewById(R.id.listSelectSection);
        // At least two sections are needed because section 1 is tapped next.
        assertTrue(sections.getAdapter().getItemCount() > 1);
        sections.getChildAt(1).performClick();
        TestApp.settle();
        JsonObject played = last(TestApp.server.list("watchHistory"));
        assertEquals("2002", played.get("goodsId").getAsString());
        // The recorded play carries the booking id from the owned record.
        assertEquals("9001", played.get("bookingId").getAsString());

        course.findViewById(R.id.ivGift).performClick();
        Intent gift = shadowOf(course).getNextStartedActivity();
        assertEquals(BoughtGiftActivity.class.getName(), gift.getComponent().getClassName());
        assertTrue(gift.getStringExtra(BoughtGiftActivity.EXTRA_DATA).contains("\"goodsId\":\"2002\""));
    }

    /** All comments, those with pictures and those without, and the next page. */
    @Test
    public void commentsByPicturesAndPages() throws Exception {
        GoodsDetailsActivity goods = open("2001");
        goods.findViewById(R.id.tv_all_comment).performClick();
        GoodsCommentActivity comments = (GoodsCommentActivity) TestApp.follow(goods);
        RecyclerView list = comments.findViewById(R.id.listComment);
        // Goods 2001 has three comments: two with pictures and one without.
        assertEquals("(3)", text(comments, R.id.tv_all_evaluate_num));
        assertEquals(3, list.getAdapter().getItemCount());
        comments.findViewById(R.id.tv_icon_comment).performClick();
        TestApp.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        comments.findViewById(R.id.tv_no_icon_comment).performClick();
        TestApp.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        // loadMore is called directly; with the last page already shown, the toast appears and the
        // count stays at one.
        comments.loadMore();
        TestApp.settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * The intent holds only goods_id; the class to start is passed to TestApp.open separately.
     */
    private static GoodsDetailsActivity open(String goodsId) {
        return TestApp.open(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", goodsId));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only when a favourites record has this goods id under "id" and belongs to member 10001;
     * other members' records are ignored.
     */
    private static boolean favourite(String goodsId) {
        for (JsonElement f : TestApp.server.db.getAsJsonArray("favourites"))
            if (f.getAsJsonObject().get("id").getAsString().equals(goodsId) && f.getAsJsonObject().get("memId").getAsString().equals("10001")) return true;
        return false;
    }

    /**
     * Returns the last element; an empty list makes get(-1) throw.
     */
    private static JsonObject last(com.google.gson.JsonArray list) {
        return list.get(list.size() - 1).getAsJsonObject();
    }
}
