/*
 * Drives the course detail screen and the new-user offer screen under Robolectric, and checks what
 * the user sees and what the server records. A server is started before each test, and
 * TestApp.login sets the member where a test needs one. Each test opens a screen with a goods id,
 * clicks through it, and then checks text, toasts, the latest dialog, started activities and the
 * server's lists through TestApp.server. Checks read state only after a settle call, which is why
 * most clicks go through the click helper. Four tests build activities with a controller and
 * destroy them while replies are still pending.
 */
package com.bradano.bubugao.components.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bradano.bubugao.AppApplication;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.category.EditBookOrderActivity;
import com.bradano.bubugao.components.mine.coupon.MyCouponActivity;
import com.bradano.bubugao.utils.ShareUtil;
import com.bradano.bubugao.views.LewenPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner supplies the shadows used throughout, such as latest dialog, latest
 * toast, popup menus, the package manager and next started activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this ahead of every test, so each test's counts and lookups start from the
        // server as this call leaves it.
        TestApp.startServer();
    }

    private static CourseDetail2Activity open(String goodsId) {
        // The detail loads the course named by this extra; these tests use 2001, a course with
        // free and locked lessons, and 2002, a course with coupons and a cart.
        Intent intent = new Intent().putExtra(CourseDetail2Activity.KEY_GOODS_ID, goodsId);
        return TestApp.open(CourseDetail2Activity.class, intent);
    }

    private static View row(View list, int id, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so an
        // off-screen or out-of-range position fails here with a NullPointerException rather than a
        // clear assertion.
        return ((RecyclerView) list.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View view) {
        view.performClick();
        // Checks made after a click see the toast, dialog or record it caused only after this
        // settle; places that call performClick directly rely on a later settle.
        TestApp.settle();
    }

    private static RecyclerView showComments(CourseDetail2Activity activity) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        TestApp.settle();
        // The list is looked up only after the pager has turned to page 2 and settled, so the
        // caller gets the comments page's list.
        return activity.findViewById(R.id.rvComments);
    }

    private static int count(String list, String key, String value) {
        int n = 0;
        // Values are compared as strings. For example, count("favourites", "id", "2002") counts
        // each record whose id reads "2002". A record without the key gives a null from get and
        // fails with a NullPointerException.
        for (JsonElement e : TestApp.server.list(list)) if (value.equals(e.getAsJsonObject().get(key).getAsString())) n++;
        return n;
    }

    /** Chooses the free courses at the given rows of the new-user offer's choice dialog and confirms. */
    private static void choose(Dialog choice, int... rows) {
        RecyclerView list = choice.findViewById(R.id.rvCourseList);
        // Rows are clicked in the given order with no settle between them; only the confirm click
        // below settles.
        for (int row : rows) list.findViewHolderForAdapterPosition(row).itemView.performClick();
        click(choice.findViewById(R.id.stvConfirm));
    }

    /** A new user, logged in, whose member property the mine page has stored. */
    private static void newUser() {
        TestApp.login("10001");
        // The user type is stored after the login, exactly as given.
        AppApplication.Companion.setUserType("U001");
    }

    /** The detail shows the course and its lessons without file extension; a free lesson plays at the starting speed and sharpness, the sharpness chosen is kept, and pausing records it in the watch history. */
    @Test
    public void freeLessonPlaysAndIsRecorded() {
        // The member id given here is the one expected later as memId in the watch-history record.
        TestApp.login("10001");
        CourseDetail2Activity activity = open("2001");
        assertEquals("小学古诗词精讲", ((TextView) activity.findViewById(R.id.tvCourseTitle)).getText().toString());
        assertEquals("￥99.00", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
        // The catalog adapter holds five items for this course; the rows used below are 1, the
        // free lesson, and 2, a locked one.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rvCatalog)).getAdapter().getItemCount());

        // The row's title comes out as its number and name with no file extension.
        assertEquals("2.春晓", TestApp.text(row(activity.getWindow().getDecorView(), R.id.rvCatalog, 2), R.id.tvItemTitle));

        // Row 1 is the lesson whose lock icon the next test expects to be hidden.
        click(row(activity.getWindow().getDecorView(), R.id.rvCatalog, 1));
        LewenPlayer player = activity.findViewById(R.id.player);
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, player.getCurrentState());
        assertEquals("1.0倍", TestApp.text(player, R.id.switchSpeed));
        assertEquals("标清", TestApp.text(player, R.id.switchSize));

        // Tapping the sharpness switch opens a dialog whose list is clicked at position 1 with id
        // 1. The stored setting then reads "1", the chosen position.
        player.findViewById(R.id.switchSize).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertEquals("1", new ShareUtil(activity).getSetting("setting.sharpness.position"));

        // Clicking start while the lesson plays pauses it, and the pause is what writes the
        // watch-history record.
        click(player.findViewById(R.id.start));
        // Only the first record is read, so this relies on the list holding no earlier entry for
        // the user.
        JsonObject watched = TestApp.server.list("watchHistory").get(0).getAsJsonObject();
        assertEquals("静夜思", watched.get("name").getAsString());
        assertEquals("10001", watched.get("memId").getAsString());
    }

    /** A locked lesson asks to buy it and does not play; buying while logged out asks to log in. */
    @Test
    public void lockedLessonAndLoggedOutBuy() {
        // No login here, which is what sends the buy button to the login screen below.
        CourseDetail2Activity activity = open("2001");
        View decor = activity.getWindow().getDecorView();
        assertEquals(View.GONE, row(decor, R.id.rvCatalog, 1).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.VISIBLE, row(decor, R.id.rvCatalog, 2).findViewById(R.id.ivLock).getVisibility());

        click(row(decor, R.id.rvCatalog, 2));
        assertEquals("该课程需要购买后才能观看~", ShadowToast.getTextOfLatestToast());
        // The locked lesson must not reach the playing state; only its toast is shown.
        assertNotEquals(GSYVideoView.CURRENT_STATE_PLAYING, ((LewenPlayer) activity.findViewById(R.id.player)).getCurrentState());

        click(activity.findViewById(R.id.stvBuy));
        assertEquals("com.bradano.bubugao.components.login.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The whole preOrders key is absent from the server database, so the logged-out buy did
        // not reach the server.
        assertNull(TestApp.server.db.get("preOrders"));
    }

    /** An empty comment cannot be sent; a written one is kept and listed; a comment can be reported. */
    @Test
    public void commentIsAddedAndReported() {
        TestApp.login("10001");
        RecyclerView comments = showComments(open("2001"));
        // The course starts with two comments.
        assertEquals(2, ((BaseQuickAdapter<?, ?>) comments.getAdapter()).getData().size());

        // The add-comment button sits inside row 0 of the comments list, not on the activity.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stvAddComment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText text = input.findViewById(R.id.etContent);
        // A whitespace-only entry keeps send disabled, so the input is judged after trimming.
        text.setText("   ");
        assertFalse(input.findViewById(R.id.stvSend).isEnabled());
        text.setText("背诵效果很好");
        assertTrue(input.findViewById(R.id.stvSend).isEnabled());
        click(input.findViewById(R.id.stvSend));
        assertEquals("评论成功，等待审核后就能显示啦~", ShadowToast.getTextOfLatestToast());

        // A fresh activity reloads the comments, and the new one is counted even though the toast
        // speaks of review.
        comments = showComments(open("2001"));
        assertEquals(3, ((BaseQuickAdapter<?, ?>) comments.getAdapter()).getData().size());

        click(comments.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivReport));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked through its views; its listener is called directly with the
        // first menu item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // The first reason is stored on the report as "1".
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvReason1));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JsonObject reported = TestApp.server.find("courseComments", "commentId", "2");
        assertEquals("1", reported.getAsJsonArray("reports").get(0).getAsJsonObject().get("reason").getAsString());
    }

    /** Leaving the detail before the comments, a sent comment or a favourite are answered is quiet. */
    @Test
    public void leavingBeforeCommentsAreAnswered() {
        TestApp.login("10001");
        Intent intent = new Intent().putExtra(CourseDetail2Activity.KEY_GOODS_ID, "2001");
        // Built through a controller rather than TestApp.open so the test can drive the activity
        // through pause, stop and destroy.
        ActivityController<CourseDetail2Activity> left = Robolectric.buildActivity(CourseDetail2Activity.class, intent).setup();
        TestApp.settle();
        ((ViewPager) left.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        // The activity is destroyed right after turning to the comments page, so the comment reply
        // arrives after destroy; the test passes only if nothing throws.
        left.pause().stop().destroy();
        TestApp.settle();

        ActivityController<CourseDetail2Activity> faved = Robolectric.buildActivity(CourseDetail2Activity.class, new Intent().putExtra(CourseDetail2Activity.KEY_GOODS_ID, "2002")).setup();
        TestApp.settle();
        // No settle here, so the favourite request is still pending when the activity is
        // destroyed.
        faved.get().findViewById(R.id.ivCollection).performClick();
        faved.pause().stop().destroy();
        TestApp.settle();
        // The reply came after destroy, yet the server holds exactly one favourite for 2002.
        assertEquals(1, count("favourites", "id", "2002"));

        ActivityController<CourseDetail2Activity> sent = Robolectric.buildActivity(CourseDetail2Activity.class, intent).setup();
        TestApp.settle();
        click(showComments(sent.get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stvAddComment));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.etContent)).setText("很好");
        // A bare performClick, so the send is still pending at destroy; the server must still hold
        // exactly one such comment.
        input.findViewById(R.id.stvSend).performClick();
        sent.pause().stop().destroy();
        TestApp.settle();
        assertEquals(1, count("courseComments", "content", "很好"));
    }

    /** The intro toggles the favourite and takes a coupon, which then shows among my coupons; a coupon taken up meanwhile is refused as sold out. */
    @Test
    public void favouriteAndCouponsFromTheIntro() {
        TestApp.login("10001");
        CourseDetail2Activity activity = open("2002");
        // The same icon toggles the favourite: the first click adds it and the second removes it,
        // so the count goes 1 and then 0.
        click(activity.findViewById(R.id.ivCollection));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("favourites", "id", "2002"));
        click(activity.findViewById(R.id.ivCollection));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("favourites", "id", "2002"));

        // The coupon dialog's list is filled only after the settle that follows the lookup.
        activity.findViewById(R.id.llCoupons).performClick();
        View coupons = ShadowDialog.getLatestDialog().findViewById(R.id.rvCouponList);
        TestApp.settle();
        assertEquals(5, ((RecyclerView) coupons).getAdapter().getItemCount());
        click(row(coupons, R.id.rvCouponList, 0).findViewById(R.id.stvGetBtn));
        // A taken coupon's button label changes in place and stays in the row.
        assertEquals("已领取", ((TextView) row(coupons, R.id.rvCouponList, 0).findViewById(R.id.stvGetBtn)).getText().toString());

        // Row 2 is expected to show this coupon. After its pick count is raised on the server, the
        // next take is refused even though the list has not reloaded.
        TestApp.server.find("coupons", "uuid", "cp3").addProperty("picknum", 20); // 另一位用户领走了最后一张
        click(row(coupons, R.id.rvCouponList, 2).findViewById(R.id.stvGetBtn));
        assertEquals("这张优惠券已经被抢完了，下次早点来哦~", ShadowToast.getTextOfLatestToast());
        assertEquals("已领完", ((TextView) row(coupons, R.id.rvCouponList, 2).findViewById(R.id.stvGetBtn)).getText().toString());

        MyCouponActivity mine = TestApp.open(MyCouponActivity.class, new Intent());
        // My coupons is a separate activity reading the server, so it shows what the server now
        // holds for the member.
        assertEquals(2, ((RecyclerView) mine.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** Buying now hands the pre-order on to the order form; adding to the cart lists the course in the cart. */
    @Test
    public void buyNowAndAddToCart() throws Exception {
        TestApp.login("10001");
        CourseDetail2Activity activity = open("2002");
        // Adding to the cart is checked both by its toast and by the cart screen's one row.
        click(activity.findViewById(R.id.stvAddShopCar));
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.llShopCar).performClick();
        // follow hands back the activity the detail started from the cart icon.
        Activity cart = TestApp.follow(activity);
        assertEquals(1, ((RecyclerView) cart.findViewById(R.id.listShopCar)).getAdapter().getItemCount());

        click(activity.findViewById(R.id.stvBuy));
        // Buying shows a popup window rather than a dialog, so its confirm button is reached
        // through the application shadow's latest popup window.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm));
        Activity order = TestApp.follow(activity);
        assertTrue(order instanceof EditBookOrderActivity);
        // The order form shows course 2002's price, 49.00. The gift test's total of 98.00 for two
        // copies agrees with this price.
        assertEquals("¥49.00", ((TextView) order.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(1, ((RecyclerView) order.findViewById(R.id.listGoods)).getAdapter().getItemCount());
    }

    /** Sharing needs WeChat and then answers as the share service does; casting finds no device. */
    @Test
    public void shareAndCastAnswerAsTheirServices() {
        TestApp.login("10001");
        CourseDetail2Activity activity = open("2001");
        click(activity.findViewById(R.id.ivShare));
        // Sharing checks for the WeChat package first; until it is installed, only the toast
        // appears.
        assertEquals("请您先安装微信", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing the package into the shadow package manager lets the second share click reach
        // the share dialog.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        click(activity.findViewById(R.id.ivShare));
        // Item 0 of the share dialog is chosen, and the share service's answer shows as the error
        // toast.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("分享出错", ShadowToast.getTextOfLatestToast());

        // Both permissions are granted before casting is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.ivTv));
        // The device search is given time through TestApp.run(1000) before the dialog's title is
        // read.
        TestApp.run(1000);
        assertEquals("没有发现可投屏的设备", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** The offer lists its banner and courses; nothing chosen cannot be confirmed; the free courses chosen become mine, once: a second take is refused. */
    @Test
    public void newUserCoursesAreTakenOnce() {
        newUser();
        // A stored phone number lets the choice be taken directly, unlike the bind test below.
        new ShareUtil(RuntimeEnvironment.getApplication()).savePhoneNum("13800000001");
        NewUserExclusiveActivity first = TestApp.open(NewUserExclusiveActivity.class, new Intent());
        // Opening the offer shows the choice dialog at once; this first dialog is kept and used
        // again at the end.
        Dialog firstChoice = ShadowDialog.getLatestDialog();
        assertFalse(firstChoice.findViewById(R.id.stvConfirm).isEnabled());
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.rvDiscountCourseList)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.rvRefundCourseList)).getAdapter().getItemCount());
        // The banner's first child is its ViewPager, which holds one page.
        ViewPager banner = (ViewPager) ((ViewGroup) first.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(1, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        // The banner page opens the detail of course 2001.
        assertEquals("2001", shadowOf(first).getNextStartedActivity().getStringExtra(CourseDetail2Activity.KEY_GOODS_ID));

        // A second opening brings a second choice dialog, which becomes the latest one.
        TestApp.open(NewUserExclusiveActivity.class, new Intent());
        choose(ShadowDialog.getLatestDialog(), 0, 1);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // Rows 0 and 1 give two owned records for member 10001.
        assertEquals(2, count("owned", "memId", "10001"));

        // The first dialog is still usable after the second take; the server refuses it, and the
        // count stays at 2.
        choose(firstChoice, 0);
        assertEquals("您已经领取过新人免费课程了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("owned", "memId", "10001"));
    }

    /** Without a phone number on record the user binds one with an SMS code before the course is taken. */
    @Test
    public void newUserBindsPhoneBeforeTaking() {
        // No phone number is saved, so confirming a choice opens the bind dialog instead of taking
        // the course.
        newUser();
        TestApp.open(NewUserExclusiveActivity.class, new Intent());
        choose(ShadowDialog.getLatestDialog(), 1);
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.et_phone_dialog_bind)).setText("13900000009");
        // Asking for the code makes the server keep it under the phone number, and the next line
        // reads it from there.
        click(bind.findViewById(R.id.stv_get_code_dialog_bind));
        ((EditText) bind.findViewById(R.id.et_code_dialog_bind)).setText(TestApp.server.sms.get("13900000009"));
        click(bind.findViewById(R.id.stv_bind_dialog_bind));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000009", TestApp.server.find("users", "memId", "10001").get("mobile").getAsString());
        // Only one row was chosen, so one owned record follows the bind.
        assertEquals(1, count("owned", "memId", "10001"));
    }
}
