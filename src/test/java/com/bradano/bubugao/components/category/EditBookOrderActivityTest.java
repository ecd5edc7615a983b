package com.bradano.bubugao.components.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class EditBookOrderActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** Buy-now from the goods detail: default address, postage, coupon, voucher and invoice; the order waits unpaid with all of them. */
    @Test
    public void buyNowOrderWithCouponVoucherAndInvoice() throws Exception {
        Activity order = buyNow("3001", 2);
        assertEquals("王芳\t\t13800000001", text(order, R.id.tv_address));
        assertEquals("¥69.60", text(order, R.id.tv_price));

        Intent toCoupons = click(order, R.id.rl_coupon_container);
        Activity coupons = TestApp.open(com.bradano.bubugao.components.order.ChooseCouponActivity.class, toCoupons);
        item(coupons, R.id.list_choose_coupon, 0).findViewById(R.id.item_container).performClick();
        back(order, toCoupons, coupons);
        assertEquals("¥61.6", text(order, R.id.tv_price));

        order.findViewById(R.id.linear_choose_voucher).performClick();
        ((EditText) order.findViewById(R.id.edit_voucher_num)).setText("LW0010");
        TestApp.settle();
        assertEquals("¥51.6", text(order, R.id.tv_price));

        order.findViewById(R.id.linear_choose_invoice).performClick();
        Intent toInvoice = click(order, R.id.rl_invoice_contaienr);
        Activity invoice = TestApp.open(EditInvoiceActivity.class, toInvoice);
        invoice.findViewById(R.id.rb_company).performClick();
        ((EditText) invoice.findViewById(R.id.tv_company_name)).setText("乐问公司");
        ((EditText) invoice.findViewById(R.id.edit_num)).setText("91440000");
        ((EditText) invoice.findViewById(R.id.edit_invoice_content)).setText("图书");
        invoice.findViewById(R.id.tv_comfirm).performClick();
        back(order, toInvoice, invoice);
        assertEquals("公司发票", text(order, R.id.tv_invoice_content));

        order.findViewById(R.id.tv_commit_order).performClick();
        TestApp.settle();
        Activity pay = TestApp.follow(order);
        assertEquals("¥51.60", text(pay, R.id.tv_pay_money));
        pay.findViewById(R.id.tv_pay).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) TestApp.settle();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        JsonObject placed = TestApp.server.db.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("待付款", placed.get("status").getAsString());
        assertEquals("51.60", placed.get("total").getAsString());
        assertEquals("8.00", placed.get("couponAmt").getAsString());
        assertEquals("体育东路88号", placed.getAsJsonObject("address").get("daddr").getAsString());
        assertEquals("乐问公司", placed.getAsJsonObject("invoice").get("invCusName").getAsString());
        assertEquals("1", TestApp.server.find("userCoupons", "seq", "501").get("state").getAsString());
    }

    /** Opens the goods detail, sets the amount in the buy popup and buys now: the order confirmation. */
    private Activity buyNow(String goodsId, int amount) throws Exception {
        Activity detail = TestApp.open(GoodsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goods_id", goodsId));
        detail.findViewById(R.id.tv_immedate_buy).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 1; i < amount; i++) popup.findViewById(R.id.shop_jia).performClick();
        popup.findViewById(R.id.tv_confirm).performClick();
        TestApp.settle();
        return TestApp.follow(detail);
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestApp.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the result of a finished screen back to the one that started it. */
    static void back(Activity to, Intent started, Activity from) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        TestApp.settle();
    }

    static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
