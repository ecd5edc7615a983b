/*
 * Robolectric tests of the shopping cart for user 10001, against the TestApp server started and
 * logged in before each test. Goods and a course are added from their detail screens. The cart is
 * edited, its total checked, and an order placed through the order and coupon screens; the
 * server's cart and orders are then checked. list() measures and lays out the RecyclerView before
 * rows are read. shown() gathers every TextView's text for substring checks.
 */
package com.bradano.bubugao.components.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.category.GoodsDetailsActivity;
import com.bradano.bubugao.components.course.CourseDetail2Activity;
import com.bradano.bubugao.components.mine.order.OrderListActivity;
import com.bradano.bubugao.components.order.ChooseCouponActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopCarActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** Goods and course details add to the cart; the cart lists them, deletes one and checks out the other with a coupon. */
    @Test
    public void cartListsWhatDetailsAddDeletesAndChecksOut() throws Exception {
        Activity course = TestApp.open(CourseDetail2Activity.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetail2Activity.class)
                .putExtra(CourseDetail2Activity.KEY_GOODS_ID, "2002"));
        course.findViewById(R.id.stvAddShopCar).performClick();
        TestApp.settle();
        Activity goods = addToCart("3001");
        goods.findViewById(R.id.iv_shop_icon).performClick();
        // The cart icon on the goods screen opens the cart, which lists the course and the book.
        Activity cart = TestApp.follow(goods);
        assertEquals(2, list(cart).getAdapter().getItemCount());

        // The title button switches to edit mode, where a chosen row can be deleted; the second
        // tap further down leaves edit mode.
        cart.findViewById(R.id.tv_title_right).performClick();
        item(cart, 0).findViewById(R.id.iv_choose).performClick();
        cart.findViewById(R.id.tv_delete).performClick();
        TestApp.settle();
        assertEquals(1, list(cart).getAdapter().getItemCount());
        assertEquals("唐诗三百首（注音版）", ((TextView) item(cart, 0).findViewById(R.id.tv_product_name)).getText().toString());
        cart.findViewById(R.id.tv_title_right).performClick();

        // Choosing the book and tapping plus once gives an amount of 2, which the placed order
        // keeps as amt "2".
        item(cart, 0).findViewById(R.id.iv_choose).performClick();
        item(cart, 0).findViewById(R.id.shop_jia).performClick();
        cart.findViewById(R.id.tv_account).performClick();
        TestApp.settle();
        Activity order = TestApp.follow(cart);
        order.findViewById(R.id.rl_coupon_container).performClick();
        Intent toCoupons = shadowOf(order).getNextStartedActivity();
        Activity coupons = TestApp.open(ChooseCouponActivity.class, toCoupons);
        // The coupon list is measured and laid out by hand so that row 0 exists to be clicked.
        coupons.findViewById(R.id.list_choose_coupon).measure(0, 0);
        ((RecyclerView) coupons.findViewById(R.id.list_choose_coupon)).layout(0, 0, 1000, 3000);
        ((RecyclerView) coupons.findViewById(R.id.list_choose_coupon)).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.item_container).performClick();
        // Passes the chosen coupon back to the order screen as its activity result before the
        // order is committed.
        shadowOf(order).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        order.findViewById(R.id.tv_commit_order).performClick();
        TestApp.settle();

        // Placing the order must empty the server cart and store the coupon amount 8.00 and the
        // receiver's address.
        assertEquals(0, TestApp.server.db.getAsJsonArray("cart").size());
        JsonObject placed = TestApp.server.db.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("2", placed.getAsJsonArray("goods").get(0).getAsJsonObject().get("amt").getAsString());
        assertEquals("8.00", placed.get("couponAmt").getAsString());
        assertEquals("王芳", placed.getAsJsonObject("address").get("cname").getAsString());
        Activity orders = TestApp.open(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("type", 0));
        String shown = shown(orders);
        // The order list must show the book, the paid total ¥61.60 and the 待付款 state; the message
        // shows the full text if this fails.
        assertTrue(shown, shown.contains("唐诗三百首（注音版）") && shown.contains("¥61.60") && shown.contains("待付款"));
    }

    /** The total is the sum of the chosen lines at their amounts; nothing chosen checks nothing out. */
    @Test
    public void selectionTotals() throws Exception {
        addToCart("3001");
        addToCart("3002");
        Activity cart = TestApp.open(ShopCarActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopCarActivity.class));
        TextView total = cart.findViewById(R.id.tv_account_money);
        // Nothing is chosen at first, so the total is ¥0; selecting all gives ¥97.8 for both
        // lines, and a second tap clears it.
        assertEquals("¥0", total.getText().toString());
        cart.findViewById(R.id.linear_select_container).performClick();
        assertEquals("¥97.8", total.getText().toString());
        cart.findViewById(R.id.linear_select_container).performClick();
        assertEquals("¥0", total.getText().toString());
        cart.findViewById(R.id.tv_account).performClick();
        assertEquals("至少选择一件商品", ShadowToast.getTextOfLatestToast());
        item(cart, 1).findViewById(R.id.iv_choose).performClick();
        // Row 1 alone is ¥68, and plus makes it 2 × 68 = ¥136. Adding row 0, which is 97.8 − 68 =
        // 29.8, gives ¥165.8.
        assertEquals("¥68", total.getText().toString());
        item(cart, 1).findViewById(R.id.shop_jia).performClick();
        assertEquals("¥136", total.getText().toString());
        item(cart, 0).findViewById(R.id.iv_choose).performClick();
        assertEquals("¥165.8", total.getText().toString());
    }

    private Activity addToCart(String goodsId) {
        Activity goods = TestApp.open(GoodsDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("goods_id", goodsId));
        // Checks the success toast here so that a failed add stops the test at this point.
        goods.findViewById(R.id.tv_add_shop_car).performClick();
        TestApp.settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        return goods;
    }

    private static RecyclerView list(Activity cart) {
        RecyclerView list = cart.findViewById(R.id.listShopCar);
        // measure(0, 0) passes UNSPECIFIED specs, and layout into 1000×3000 makes the layout
        // manager attach the rows that findViewByPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static View item(Activity cart, int position) {
        return list(cart).getLayoutManager().findViewByPosition(position);
    }

    public static String shown(Activity activity) {
        // Runs pending work first so that loaded text is in place, then joins each TextView's text
        // with '|'.
        TestApp.run(200);
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Depth-first in child order; a view's own text comes before the text of its children.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
