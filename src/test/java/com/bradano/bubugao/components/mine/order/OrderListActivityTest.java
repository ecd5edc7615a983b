/*
 * Robolectric tests of the order screens for member 10001. Each test places a real order through
 * goods detail, the buy-now popup and the order confirm screen. It then edits that order's JSON in
 * TestApp.server.db to set a status and drives the order list, the order detail, delivery, refund
 * and review screens. The list is read by finding the fragment whose order_status argument matches
 * and laying its RecyclerView out at a fixed size so rows exist. The visible buttons are then read
 * as text. refresh posts the update_order_list bus event and confirm clicks an alert's positive
 * button, and both settle before returning.
 */
package com.bradano.bubugao.components.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.category.GoodsDetailsActivity;
import com.bradano.bubugao.components.home.ShopCarActivityTest;
import com.bradano.bubugao.components.mine.comment.MyCommentActivity;
import com.bradano.bubugao.components.mine.comment.PublishCommentActivity;
import com.bradano.bubugao.components.mine.refund.ApplyRefundActivity;
import com.bradano.bubugao.components.mine.refund.ChooseRefundTypeActivity;
import com.bradano.bubugao.components.mine.refund.RefundDetailActivity;
import com.bradano.bubugao.components.order.PayOrderActivity;
import com.bradano.bubugao.eventbus.BusEvent;
import com.bradano.bubugao.eventbus.EventBusManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** An unpaid order: pay opens the payment, cancel (confirmed) cancels it, the refreshed list offers delete, delete removes it. */
    @Test
    public void payCancelAndDeleteFromTheList() throws Exception {
        // The returned JsonObject is the server's own element of the orders array, so later status
        // edits and assertions on it act on the server's record.
        JsonObject order = placeOrder("3001");
        Activity orders = openOrders();
        View item = item(orders, 0);
        assertEquals("待付款", text(item, R.id.tv_order_status));
        // On an unpaid order tv_orange is pay, and the started intent carries the order's
        // paymentSn.
        item.findViewById(R.id.tv_orange).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("paymentSn").getAsString(), pay.getStringExtra("paymentSn"));

        // tv_white1 is cancel on an unpaid order and delete on a cancelled one, and both go
        // through a confirm alert.
        item.findViewById(R.id.tv_white1).performClick();
        confirm();
        assertEquals("已取消", order.get("status").getAsString());
        // The row is looked up again instead of reusing item, so the check reads whichever view
        // now holds position 0.
        item = item(orders, 0);
        assertEquals("已取消", text(item, R.id.tv_order_status));
        assertEquals("删除订单", text(item, R.id.tv_white1));
        item.findViewById(R.id.tv_white1).performClick();
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestApp.server.db.getAsJsonArray("orders").size());
        assertEquals(0, list(orders).getAdapter().getItemCount());
    }

    /** The buttons each status shows; a cancel after the payment arrived is refused by the server; confirm receipt. */
    @Test
    public void buttonsByStatusCancelRefusedAndConfirmReceipt() throws Exception {
        JsonObject order = placeOrder("3001");
        Activity orders = openOrders();
        // buttons joins the visible labels with a trailing |. An unpaid order shows pay and
        // cancel.
        assertEquals("立即付款|取消订单|", buttons(item(orders, 0)));
        // Only the server's status changes here while the list still shows the order as unpaid.
        // The cancel tap therefore reaches the server, which refuses it, and the status stays 待发货.
        order.addProperty("status", "待发货");
        item(orders, 0).findViewById(R.id.tv_white1).performClick();
        confirm();
        assertEquals("订单已支付，不能取消", ShadowToast.getTextOfLatestToast());
        assertEquals("待发货", order.get("status").getAsString());

        // Each pair is a status and its expected buttons. The second 已完成 case, after 已取消, shows
        // that the buttons come back from the status alone. After the 2001 swap, 待评价 and 待收货 lose
        // their after-sale, refund and logistics buttons, leaving 评价| and 确认收货|查看物流|.
        String[][] cases = {{"待发货", "申请退款|"}, {"待收货", "确认收货|申请退款|查看物流|"}, {"待评价", "申请售后|评价|"},
                {"已完成", "申请售后|查看物流|"}, {"已取消", "删除订单|"}, {"已完成", "申请售后|查看物流|"}, {"2001", ""}, {"待评价", "评价|"},
                {"待收货", "确认收货|查看物流|"}};
        for (String[] c : cases) {
            if (c[0].equals("2001")) { // 换成只有课程、没有图书的订单
                order.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("goodsId", c[0]);
                continue;
            }
            order.addProperty("status", c[0]);
            refresh();
            // c[0] is the failure message, so a mismatch names the status that failed.
            assertEquals(c[0], c[1], buttons(item(orders, 0)));
        }
        // The order is put back to 待收货, now holding goods 2001. tv_orange confirms receipt, and
        // the server moves the order to 待评价.
        order.addProperty("status", "待收货");
        refresh();
        item(orders, 0).findViewById(R.id.tv_orange).performClick();
        TestApp.settle();
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        assertEquals("待评价", order.get("status").getAsString());
    }

    /** The detail by order number: address, postage, total, status buttons; a goods line and the delivery open their screens. */
    @Test
    public void detailOpensGoodsAndDelivery() throws Exception {
        JsonObject order = placeOrder("3001");
        order.addProperty("status", "待收货");
        order.addProperty("logiNo", "YT9876543210");
        Activity orders = openOrders();
        // The row's content area starts the detail with the order's bookingNo, and that same
        // intent is then opened as the activity.
        item(orders, 0).findViewById(R.id.cl_order_content).performClick();
        Intent toDetail = shadowOf(orders).getNextStartedActivity();
        assertEquals(order.get("bookingNo").getAsString(), toDetail.getStringExtra("bookingNo"));
        Activity detail = TestApp.open(OrderDetailActivity.class, toDetail);
        assertEquals("收货人：王芳", text(detail, R.id.tv_user_name));
        assertEquals("广东省广州市天河区体育东路88号", text(detail, R.id.tv_address));
        assertEquals("¥" + order.get("postage").getAsString(), text(detail, R.id.tv_postage_fee));
        assertEquals("¥" + order.get("total").getAsString(), text(detail, R.id.tv_total));
        assertEquals("待收货", text(detail, R.id.tv_status));
        assertEquals("确认收货", text(detail, R.id.tv_green_btn));

        RecyclerView lines = detail.findViewById(R.id.rv_product);
        // measure with 0 specs followed by a 1000x2000 layout makes the RecyclerView create its
        // row views. Without it, findViewByPosition would return null.
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 2000);
        // The first goods line starts GoodsDetailsActivity with goods_id 3001, the goods the order
        // was placed with.
        lines.getLayoutManager().findViewByPosition(0).performClick();
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("3001", goods.getStringExtra("goods_id"));

        // On a 待收货 detail, tv_orange_btn opens delivery, which shows the status and the logiNo set
        // above.
        detail.findViewById(R.id.tv_orange_btn).performClick();
        Activity delivery = TestApp.follow(detail);
        assertEquals(DeliveryDetailActivity.class, delivery.getClass());
        assertEquals("物流状态：待收货", text(delivery, R.id.tv_delivery_status));
        assertEquals("物流单号：YT9876543210", text(delivery, R.id.tv_delivery_num));
    }

    /** A course tapped inside a package line of the detail opens the package's goods. */
    @Test
    public void packageCourseOpensThePackage() throws Exception {
        JsonObject order = placeOrder("3001");
        // The goods id is switched to 2004 after the order is placed, so the detail shows a line
        // with an inner course list. item_position is passed as the string "0".
        order.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("goodsId", "2004");
        Activity detail = TestApp.open(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("bookingNo", order.get("bookingNo").getAsString()).putExtra("item_position", "0"));
        RecyclerView courses = TestApp.item(detail.findViewById(R.id.rv_product), 0).findViewById(R.id.rv_group_list);
        // The course at position 1 starts goods detail for 2004, the package, not for the course
        // itself.
        TestApp.item(courses, 1).performClick();
        assertEquals("2004", shadowOf(detail).getNextStartedActivity().getStringExtra("goods_id"));
    }

    /** The newer list shows unpaid orders, opens the newer detail, and cancels. */
    @Test
    public void newerOrderPairListsAndCancels() throws Exception {
        JsonObject order = placeOrder("3001");
        // The newer fragment is hosted in a bare AppCompatActivity. commitNow adds it at once, so
        // its view exists before refresh is called.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment fragment = OrderList2Fragment.newInstance(OrderList2Fragment.STATUS_UNPAID);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestApp.settle();
        ((OrderList2Fragment) fragment).refresh();
        TestApp.settle();
        RecyclerView list = fragment.getView().findViewById(R.id.rvOrderList);
        assertEquals(1, list.getItemDecorationCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        View item = list.getLayoutManager().findViewByPosition(0);
        // A click on the row starts the newer detail from host. It shows 待支付 and the order's
        // bookingNo.
        item.performClick();
        Activity detail = TestApp.follow(host);
        assertEquals("待支付", text(detail, R.id.tvOrderStatus));
        assertEquals(order.get("bookingNo").getAsString(), text(detail, R.id.tvOrderNo));

        item.findViewById(R.id.stvCancelOrder).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", order.get("status").getAsString());
    }

    /** A refresh drops an order deleted meanwhile; a receipt confirmed on a far tab refreshes the tab of all orders, whose view is gone. */
    @Test
    public void refreshDropsDeletedOrderAndFarTabConfirms() throws Exception {
        // first keeps the record returned while it was the only order.
        JsonObject first = placeOrder("3001");
        placeOrder("3002");
        Activity orders = openOrders();
        // getChildCount counts laid-out rows, and both orders fit in the 1000x5000 layout.
        assertEquals(2, list(orders).getChildCount());
        // Element 1 of the server array is removed without the list knowing, so only a refresh can
        // show one row.
        TestApp.server.db.getAsJsonArray("orders").remove(1);
        refresh();
        assertEquals(1, list(orders).getChildCount());

        first.addProperty("status", "待收货");
        ViewPager pager = orders.findViewById(R.id.viewPager);
        // The pager is moved to tab 3 and settled so that the fragment with order_status 3 has a
        // view. That fragment lists the 待收货 order.
        pager.setCurrentItem(3);
        TestApp.settle();
        list(orders, 3).getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_orange).performClick();
        TestApp.settle();
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(0);
        TestApp.settle();
        assertEquals("待评价", text(item(orders, 0), R.id.tv_order_status));
    }

    /** After-sale from the list: the reason is required; the refund applied for shows its state in the refund detail. */
    @Test
    public void refundAppliedShowsItsState() throws Exception {
        JsonObject order = placeOrder("3001");
        order.addProperty("status", "待评价");
        Activity orders = openOrders();
        // On a 待评价 order tv_white is 申请售后. It leads through the refund type screen, where the full
        // refund is chosen, to the apply screen.
        item(orders, 0).findViewById(R.id.tv_white).performClick();
        Activity type = TestApp.follow(orders);
        assertEquals(ChooseRefundTypeActivity.class, type.getClass());
        type.findViewById(R.id.cl_refund_of_all).performClick();
        Activity apply = TestApp.follow(type);
        assertEquals(ApplyRefundActivity.class, apply.getClass());
        apply.findViewById(R.id.tv_commit_refund).performClick();
        assertEquals("请填写退款原因", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_refund_reason)).setText("书页缺损");
        // Once a reason is typed, the commit is accepted and the apply screen finishes.
        apply.findViewById(R.id.tv_commit_refund).performClick();
        TestApp.settle();
        assertTrue(apply.isFinishing());

        // The refund detail is opened directly with bookingNo and refund_type "1". It shows 待审核,
        // the typed reason, a refund amount equal to the order total and a fixed receiver name.
        Activity refund = TestApp.open(RefundDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), RefundDetailActivity.class)
                .putExtra("bookingNo", order.get("bookingNo").getAsString()).putExtra("refund_type", "1"));
        assertEquals("待审核", text(refund, R.id.tv_status));
        assertEquals("书页缺损", text(refund, R.id.tv_refund_reason));
        assertEquals("¥" + order.get("total").getAsString(), text(refund, R.id.tv_refund_money));
        assertEquals("乐问售后", text(refund, R.id.tv_receiver_name));
    }

    /** A review needs its text; with one star and a picture it is saved, the order finished, and it shows among my comments. */
    @Test
    public void reviewWithPictureShowsAmongMyComments() throws Exception {
        JsonObject order = placeOrder("3001");
        order.addProperty("status", "待评价");
        Activity orders = openOrders();
        // On a 待评价 order tv_white1 is 评价, and an empty review only shows a toast.
        item(orders, 0).findViewById(R.id.tv_white1).performClick();
        Activity comment = TestApp.follow(orders);
        assertEquals(PublishCommentActivity.class, comment.getClass());
        comment.findViewById(R.id.tv_publish_comment).performClick();
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());

        long t = SystemClock.uptimeMillis();
        // A single DOWN at (1, 1), the far left of the rating bar, is what the saved score of "1"
        // reflects.
        comment.findViewById(R.id.ratingbar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((EditText) comment.findViewById(R.id.et_content)).setText("注音清楚，孩子爱读");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView pics = comment.findViewById(R.id.rv_pic);
        pics.measure(0, 0);
        pics.layout(0, 0, 1000, 500);
        pics.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_comment_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The two activities started in turn are each answered with RESULT_OK and the same file
        // Uri, and the saved review still holds one image.
        shadowOf(comment).receiveResult(shadowOf(comment).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(comment).receiveResult(shadowOf(comment).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        comment.findViewById(R.id.tv_publish_comment).performClick();
        TestApp.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        JsonArray comments = TestApp.server.db.getAsJsonArray("goodsComments");
        // The new review is the last element of goodsComments.
        JsonObject saved = comments.get(comments.size() - 1).getAsJsonObject();
        assertEquals("1", saved.get("score").getAsString());
        assertEquals(1, saved.getAsJsonArray("images").size());
        assertEquals("已完成", order.get("status").getAsString());

        Activity mine = TestApp.open(MyCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCommentActivity.class));
        // The string returned by ShopCarActivityTest.shown is searched for the review text and
        // also used as the failure message.
        String shown = ShopCarActivityTest.shown(mine);
        assertTrue(shown, shown.contains("注音清楚，孩子爱读"));
    }

    /** Buys one of the goods now from its detail and commits the order: the backend's record of it. */
    private static JsonObject placeOrder(String goodsId) throws Exception {
        // The order is placed by a tap on the immediate-buy button, the popup's confirm, following
        // to the confirm screen and a commit there.
        Activity detail = TestApp.open(GoodsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goods_id", goodsId));
        detail.findViewById(R.id.tv_immedate_buy).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        TestApp.settle();
        Activity confirm = TestApp.follow(detail);
        confirm.findViewById(R.id.tv_commit_order).performClick();
        TestApp.settle();
        // Returns element 0 of orders. When there are several orders, which one that is depends on
        // how the server stores them.
        return TestApp.server.db.getAsJsonArray("orders").get(0).getAsJsonObject();
    }

    /** My orders as the mine page opens them: the tab of all orders. */
    private static Activity openOrders() {
        // type 0 opens the list on its tab of all orders.
        return TestApp.open(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("type", 0));
    }

    private static void refresh() {
        // An event with target update_order_list and msg 0 is what the order lists react to in
        // these tests; after it settles, they show the server's current orders.
        BusEvent event = new BusEvent();
        event.setMTarget("update_order_list");
        event.setMMsg(0);
        EventBusManager.getInstance().post(event);
        TestApp.settle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
    }

    private static RecyclerView list(Activity orders) {
        return list(orders, 0);
    }

    /**
     * Searches every fragment of the activity for the one whose order_status argument equals
     * status, skipping fragments that have no arguments. The list is laid out at 1000x5000 on each
     * call so that findViewByPosition can find rows.
     */
    private static RecyclerView list(Activity orders, int status) {
        for (Fragment f : ((AppCompatActivity) orders).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("order_status") == status) {
                RecyclerView list = f.getView().findViewById(R.id.rv);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 5000);
                return list;
            }
        }
        throw new AssertionError("no list of all orders");
    }

    private static View item(Activity orders, int position) {
        return list(orders).getLayoutManager().findViewByPosition(position);
    }

    /** The texts of the visible buttons of an order in the list. */
    private static String buttons(View item) {
        StringBuilder out = new StringBuilder();
        // Returns "" when the button container is hidden, whatever its children's visibility.
        // Otherwise it adds labels in the order orange, white, white1.
        if (item.findViewById(R.id.linear_btn_container).getVisibility() != View.VISIBLE) return "";
        for (int id : new int[]{R.id.tv_orange, R.id.tv_white, R.id.tv_white1}) {
            if (item.findViewById(id).getVisibility() == View.VISIBLE) out.append(text(item, id)).append('|');
        }
        return out.toString();
    }

    /**
     * Searches the whole window through the decor view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
