/*
 * Exercises the order confirmation screen, EditBookOrderActivity: buying now from the goods or
 * course detail, choosing a coupon, voucher and invoice, committing, paying, and then reading the
 * order stored on TestApp's server. Chooser screens are not run by themselves. click returns the
 * intent a tap started, TestApp.open starts that screen from it, and back hands its result code
 * and intent to the order screen. That hand-over is how a choice made elsewhere reaches the price.
 * text, item, click and back are package-private rather than private.
 */
package com.bradano.bubugao.components.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.course.BoughtGiftActivity;
import com.bradano.bubugao.components.course.CourseDetail2Activity;
import com.bradano.bubugao.components.course.SendGiftActivity;
import com.bradano.bubugao.components.home.ShopCarActivityTest;
import com.bradano.bubugao.components.mine.order.OrderListActivity;
import com.bradano.bubugao.components.mine.setting.AgreementActivity;
import com.bradano.bubugao.components.order.PayOrderActivity;
import com.bradano.bubugao.utils.ShareUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class EditBookOrderActivityTest {

    /**
     * Runs before each test: the server is started, then user 10001 is logged in, so orders are
     * placed as that user unless a test logs in another.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** Buy-now from the goods detail: default address, postage, coupon, voucher and invoice; the order waits unpaid with all of them. */
    @Test
    public void buyNowOrderWithCouponVoucherAndInvoice() throws Exception {
        // Two copies of goods 3001 at 29.80 come to 59.60; the shown ¥69.60 means 10.00 of postage
        // on top.
        Activity order = buyNow("3001", 2);
        assertEquals("王芳\t\t13800000001", text(order, R.id.tv_address));
        // The first display shows two decimals; prices recomputed after a choice show one, as in
        // ¥61.6.
        assertEquals("¥69.60", text(order, R.id.tv_price));

        // The first coupon takes 8.00 off: 69.60 − 8.00 = 61.6, which matches couponAmt on the
        // stored order.
        chooseCoupon(order);
        assertEquals("¥61.6", text(order, R.id.tv_price));

        // Opening the voucher row and typing a code applies it once settle runs; this code takes
        // 20 off, so 61.6 − 20 = 41.6.
        order.findViewById(R.id.linear_choose_voucher).performClick();
        ((EditText) order.findViewById(R.id.edit_voucher_num)).setText("LW2019"); // 满50减20：按 2 x 29.80 判断
        TestApp.settle();
        assertEquals("¥41.6", text(order, R.id.tv_price));

        order.findViewById(R.id.linear_choose_invoice).performClick();
        // The invoice screen is started from the intent the row tap produced, and confirm below
        // sets its result.
        Intent toInvoice = click(order, R.id.rl_invoice_contaienr);
        Activity invoice = TestApp.open(EditInvoiceActivity.class, toInvoice);
        invoice.findViewById(R.id.rb_company).performClick();
        ((EditText) invoice.findViewById(R.id.tv_company_name)).setText("乐问公司");
        ((EditText) invoice.findViewById(R.id.edit_num)).setText("91440000");
        ((EditText) invoice.findViewById(R.id.edit_invoice_content)).setText("图书");
        invoice.findViewById(R.id.tv_comfirm).performClick();
        // back delivers the invoice screen's result to the order screen, which then shows the
        // company title.
        back(order, toInvoice, invoice);
        assertEquals("公司发票", text(order, R.id.tv_invoice_content));

        order.findViewById(R.id.tv_commit_order).performClick();
        TestApp.settle();
        // follow returns the screen the commit started, the payment screen, which must show the
        // same 41.60.
        Activity pay = TestApp.follow(order);
        assertEquals("¥41.60", text(pay, R.id.tv_pay_money));
        pay.findViewById(R.id.tv_pay).performClick();
        // Settles repeatedly for up to five seconds of wall-clock time, stopping as soon as any
        // toast has appeared.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) TestApp.settle();
        // Payment does not complete here, so the stored order stays in the unpaid status checked
        // below.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        // Element 0 of the server's orders list is the order this test just committed.
        JsonObject placed = TestApp.server.db.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("待付款", placed.get("status").getAsString());
        assertEquals("41.60", placed.get("total").getAsString());
        assertEquals("8.00", placed.get("couponAmt").getAsString());
        assertEquals("体育东路88号", placed.getAsJsonObject("address").get("daddr").getAsString());
        assertEquals("乐问公司", placed.getAsJsonObject("invoice").get("invCusName").getAsString());
        // The used coupon's record, seq 501, is expected to have state "1" once the order is
        // placed.
        assertEquals("1", TestApp.server.find("userCoupons", "seq", "501").get("state").getAsString());
        Activity orders = TestApp.open(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("type", 0));
        // shown is also passed as the failure message, so a miss prints what the order list
        // displayed.
        String shown = ShopCarActivityTest.shown(orders);
        assertTrue(shown, shown.contains("唐诗三百首（注音版）") && shown.contains("¥41.60") && shown.contains("待付款"));
    }

    /** A coupon chosen again replaces the first, a voucher code typed over replaces the first, a voucher turned off is not sent; a personal invoice stays personal. */
    @Test
    public void couponAgainVoucherReplacedAndOffPersonalInvoice() throws Exception {
        Activity order = buyNow("3001", 2);
        // Choosing the first coupon twice still takes 8.00 off only once: 69.60 − 8.00 = 61.6.
        chooseCoupon(order);
        chooseCoupon(order);
        assertEquals("¥61.6", text(order, R.id.tv_price));
        order.findViewById(R.id.linear_choose_voucher).performClick();
        // Each code is typed over the last and settled; LW0010 takes 10 off 61.6, giving 51.6
        // rather than 41.6 − 10.
        for (String code : new String[]{"LW2019", "LW0010"}) {
            ((EditText) order.findViewById(R.id.edit_voucher_num)).setText(code);
            TestApp.settle();
        }
        assertEquals("¥51.6", text(order, R.id.tv_price));
        // A second tap on the voucher row turns the voucher off and restores 61.6.
        order.findViewById(R.id.linear_choose_voucher).performClick();
        assertEquals("¥61.6", text(order, R.id.tv_price));

        order.findViewById(R.id.linear_choose_invoice).performClick();
        Intent toInvoice = click(order, R.id.rl_invoice_contaienr);
        Activity invoice = TestApp.open(EditInvoiceActivity.class, toInvoice);
        // Even for a personal title, the name goes into the tv_company_name field.
        invoice.findViewById(R.id.rb_person).performClick();
        ((EditText) invoice.findViewById(R.id.tv_company_name)).setText("张三");
        invoice.findViewById(R.id.tv_comfirm).performClick();
        back(order, toInvoice, invoice);
        assertEquals("个人发票", text(order, R.id.tv_invoice_content));

        order.findViewById(R.id.tv_commit_order).performClick();
        TestApp.settle();
        JsonObject placed = TestApp.server.db.getAsJsonArray("orders").get(0).getAsJsonObject();
        // The amounts are joined into one string so a mismatch shows all three; voucherAmt is 0.00
        // because the voucher was turned off.
        assertEquals("61.60 8.00 0.00", placed.get("total").getAsString() + " " + placed.get("couponAmt").getAsString() + " " + placed.get("voucherAmt").getAsString());
        JsonObject chosen = placed.getAsJsonObject("invoice");
        // Expects invFlag, invSeq and invTitleType all to be "1", followed by the personal name.
        assertEquals("1 1 1 张三", chosen.get("invFlag").getAsString() + " " + chosen.get("invSeq").getAsString() + " "
                + chosen.get("invTitleType").getAsString() + " " + chosen.get("invCusName").getAsString());
    }

    /** A coupon whose threshold the order total (with postage) does not reach is not applied. */
    @Test
    public void couponBelowItsThresholdRefused() throws Exception {
        // One copy comes to 29.80 + 10.00 postage = 39.80, below the first coupon's threshold.
        Activity order = buyNow("3001", 1);
        Intent toCoupons = click(order, R.id.rl_coupon_container);
        Activity coupons = TestApp.open(com.bradano.bubugao.components.order.ChooseCouponActivity.class, toCoupons);
        item(coupons, R.id.list_choose_coupon, 0).findViewById(R.id.item_container).performClick();
        assertEquals("您的订单总额不符合条件", ShadowToast.getTextOfLatestToast());
        // On refusal, the coupon screen stays open and the order price keeps its first value.
        assertFalse(coupons.isFinishing());
        assertEquals("¥39.80", text(order, R.id.tv_price));
    }

    /** An order of total 0 is paid at commit: the order list, or the gift page for a gift. */
    @Test
    public void zeroTotalOrderIsPaidAtCommit() throws Exception {
        // Goods 2003 costs 0, so committing skips the payment screen and goes straight to the
        // order list.
        Activity order = buyNow("2003", 1);
        order.findViewById(R.id.tv_commit_order).performClick();
        TestApp.settle();
        assertEquals(OrderListActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertEquals("待评价", TestApp.server.db.getAsJsonArray("orders").get(0).getAsJsonObject().get("status").getAsString());
        // The zero-total order also records goods 2003 as owned by user 10001.
        assertEquals("2003", TestApp.server.find("owned", "memId", "10001").get("goodsId").getAsString());

        // The gift page gets goods 2003 at price 0 as JSON; its send-gift button starts a new
        // order screen, which follow returns.
        Activity gift = TestApp.open(BoughtGiftActivity.class, new Intent(RuntimeEnvironment.getApplication(), BoughtGiftActivity.class)
                .putExtra(BoughtGiftActivity.EXTRA_DATA, "{\"goodsId\":\"2003\",\"goodsName\":\"趣味奥数思维训练\",\"goodsImgUrl\":\"\",\"price\":0}"));
        gift.findViewById(R.id.stvSendGift).performClick();
        TestApp.settle();
        order = TestApp.follow(gift);
        order.findViewById(R.id.tv_commit_order).performClick();
        TestApp.settle();
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(SendGiftActivity.class.getName(), next.getComponent().getClassName());
        // The gift page must receive the giftPrimeId of the first stored gift as the extra
        // gift.prime.id.
        assertEquals(TestApp.server.db.getAsJsonArray("gifts").get(0).getAsJsonObject().get("giftPrimeId").getAsString(),
                next.getStringExtra("gift.prime.id"));
    }

    /** Buy-now from the course detail by a user without a phone: the protocol link, then a phone bound before the order is committed. */
    @Test
    public void userWithoutPhoneBindsOneBeforeCommit() throws Exception {
        // Logging in 10002 replaces the user set in setUp for this test.
        TestApp.login("10002");
        Activity course = TestApp.open(CourseDetail2Activity.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetail2Activity.class)
                .putExtra(CourseDetail2Activity.KEY_GOODS_ID, "2002"));
        course.findViewById(R.id.stvBuy).performClick();
        // Confirms the course's buy popup, the latest popup shown in the application.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        TestApp.settle();
        Activity order = TestApp.follow(course);
        Intent agreement = click(order, R.id.tv_agreement);
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // The protocol link opens AgreementActivity with type 5.
        assertEquals(5, agreement.getIntExtra("type", 0));

        order.findViewById(R.id.tv_commit_order).performClick();
        // Committing without a phone shows the bind dialog, taken here as the latest dialog.
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.et_phone_dialog_bind)).setText("13900000002");
        bind.findViewById(R.id.stv_get_code_dialog_bind).performClick();
        TestApp.run(5000);
        bind.dismiss(); // 倒计时中关闭，再打开时倒计时已到期
        TestApp.settle();
        // Zeroing the saved send time is what makes the reopened dialog treat the countdown as
        // over, so its get-code button is enabled again.
        new ShareUtil(order).saveLong("bind_get_code_time", 0L);
        order.findViewById(R.id.tv_commit_order).performClick();
        // The test keeps using the first Dialog object, so the second commit must show that same
        // instance.
        assertTrue(bind.findViewById(R.id.stv_get_code_dialog_bind).isEnabled());
        ((EditText) bind.findViewById(R.id.et_code_dialog_bind)).setText(TestApp.server.sms.get("13900000002"));
        bind.findViewById(R.id.stv_bind_dialog_bind).performClick();
        TestApp.settle();
        assertEquals("13900000002", TestApp.server.find("users", "memId", "10002").get("mobile").getAsString());
        assertEquals(PayOrderActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        // After binding, the commit goes on to payment, and the stored total is the course's
        // 49.00.
        assertEquals("49.00", TestApp.server.db.getAsJsonArray("orders").get(0).getAsJsonObject().get("total").getAsString());
    }

    /** Opens the goods detail, sets the amount in the buy popup and buys now: the order confirmation. */
    private Activity buyNow(String goodsId, int amount) throws Exception {
        // Opens the detail screen for goodsId and reads the buy popup's content view.
        Activity detail = TestApp.open(GoodsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goods_id", goodsId));
        detail.findViewById(R.id.tv_immedate_buy).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup starts at one copy and each shop_jia tap adds one, so amount − 1 taps give
        // amount copies; an amount below 2 gives no taps.
        for (int i = 1; i < amount; i++) popup.findViewById(R.id.shop_jia).performClick();
        popup.findViewById(R.id.tv_confirm).performClick();
        TestApp.settle();
        // follow returns the screen the confirm started, the order confirmation.
        return TestApp.follow(detail);
    }

    /** Chooses the first coupon on the coupon screen and comes back to the order. */
    private static void chooseCoupon(Activity order) {
        Intent toCoupons = click(order, R.id.rl_coupon_container);
        Activity coupons = TestApp.open(com.bradano.bubugao.components.order.ChooseCouponActivity.class, toCoupons);
        item(coupons, R.id.list_choose_coupon, 0).findViewById(R.id.item_container).performClick();
        back(order, toCoupons, coupons);
    }

    /**
     * Taps and settles, then pops the next started intent, which is null if the tap started
     * nothing.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestApp.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the result of a finished screen back to the one that started it. */
    static void back(Activity to, Intent started, Activity from) {
        // The result is delivered with the intent that started the screen, which Robolectric uses
        // to match the original request.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        TestApp.settle();
    }

    /**
     * Measuring and laying out with fixed 1000 × 5000 bounds makes the RecyclerView create its
     * rows, so findViewByPosition can return one. A position with no laid-out row still yields
     * null.
     */
    static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Searches the whole decor view, so views outside the content area are found too.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
