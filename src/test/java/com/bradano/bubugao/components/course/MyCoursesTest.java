/*
 * Checks where bought, expired and gift courses appear on the main screen's course tab, the
 * watch-history and offline pages of MyCourseActivity, the gift purchase and sending flow, and
 * QR-code scanning. Every test runs against a freshly started server as member 10001. Buying
 * follows one path: buy opens the detail and confirms the popup, then commitAndPay commits the
 * order form it started and settles payment through OrderApi.pay. myCourses finds the course
 * fragment, turns its pager, and returns the list of the child page whose type argument matches.
 */
package com.bradano.bubugao.components.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradano.bubugao.Main2Activity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.category.EditBookOrderActivity;
import com.bradano.bubugao.components.mine.MyCourseActivity;
import com.bradano.bubugao.components.mine.QrCodeActivity;
import com.bradano.bubugao.components.mine.VideoPlayActivity;
import com.bradano.bubugao.views.LewenVideoPlayer;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.OrderApi;

@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        // Logging in here means every test below acts as member 10001, the owner of the orders,
        // gifts and history it checks.
        TestApp.login("10001");
    }

    private static void click(View view) {
        view.performClick();
        TestApp.settle();
    }

    /** Commits the order form the activity started and pays it through the payment service's notice. */
    private static void commitAndPay(Activity from) throws Exception {
        Activity order = TestApp.follow(from);
        click(order.findViewById(R.id.tv_commit_order));
        // Only the first order is read, so each test calls this after placing exactly one order.
        JsonObject placed = TestApp.server.list("orders").get(0).getAsJsonObject();
        // The payment serial the server stored on the order is handed back through OrderApi.pay,
        // standing in for the payment service's notice.
        OrderApi.pay(TestApp.server, placed.get("paymentSn").getAsString());
    }

    /** Buys the course from its detail. */
    private static void buy(String goodsId) throws Exception {
        CourseDetail2Activity detail = TestApp.open(CourseDetail2Activity.class, new Intent().putExtra(CourseDetail2Activity.KEY_GOODS_ID, goodsId));
        click(detail.findViewById(R.id.stvBuy));
        // The same popup confirm as a direct purchase opens the order form that commitAndPay then
        // follows.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm));
        commitAndPay(detail);
    }

    /** The list of the course tab's page (0 bought, 1 expired, 2 gifts), after the user turned to it. */
    private static RecyclerView myCourses(Main2Activity main, int page) {
        Fragment course = null;
        // The last CourseFragment found is used. If the course tab was never opened, course stays
        // null and the next line fails with a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CourseFragment) course = f;
        ((ViewPager) course.getView().findViewById(R.id.viewPager)).setCurrentItem(page);
        TestApp.settle();
        // Child pages are told apart by their "type" argument, which matches the pager index; a
        // child without arguments would fail here.
        for (Fragment f : course.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("type") == page) return f.getView().findViewById(R.id.rv);
        // Reached when no child page with that type exists yet, for example when the pager never
        // built it.
        throw new AssertionError("no page " + page);
    }

    private static MyCourseActivity openMine(int type) {
        // The type extra picks the page; the tests pass TYPE_HISTORY and TYPE_OFFLINE.
        return TestApp.open(MyCourseActivity.class, new Intent().putExtra("type", type));
    }

    private static View row(Activity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The scanner hands the decoded text on as the camera would. */
    private static QrCodeActivity scan(String text) {
        QrCodeActivity scanner = TestApp.open(QrCodeActivity.class, new Intent());
        // dealDecode gets a QR_CODE result carrying only the text, with no raw bytes or points;
        // the null and 1f arguments are passed as given.
        scanner.dealDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null, 1f);
        TestApp.settle();
        return scanner;
    }

    private static View lesson(Activity list, int chapter, int position) {
        View row = row(list, R.id.listCourseByCode, chapter);
        // Lessons sit two lists deep: the chapter row of listCourseByCode holds its own listCata
        // list.
        return ((RecyclerView) row.findViewById(R.id.listCata)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Main2Activity openCourseTab() {
        TestApp.server.find("ads", "uuid", "ad-pop").addProperty("state", 0); // 首页不投放弹窗广告
        Main2Activity main = TestApp.open(Main2Activity.class, new Intent());
        // myCourses needs the course tab's fragment, which exists only after this tab is chosen.
        click(main.findViewById(R.id.rbCourse));
        return main;
    }

    /** A course bought in the app is listed among my courses and opens its course. */
    @Test
    public void boughtCourseIsListedAndOpens() throws Exception {
        buy("2002");
        Main2Activity main = openCourseTab();
        RecyclerView bought = myCourses(main, 0);
        assertEquals(1, bought.getAdapter().getItemCount());
        bought.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        Activity course = TestApp.follow(main);
        // A bought course opens CourseDetailsActivity, not the CourseDetail2Activity used to buy
        // it.
        assertTrue(course instanceof CourseDetailsActivity);
        assertTrue(((TextView) course.findViewById(R.id.tvVideoTitle)).getText().toString().contains("阅读写作提升课"));
    }

    /** Once its term has passed, a bought course moves from the bought page to the expired one. */
    @Test
    public void expiredCourseIsListedAsExpired() throws Exception {
        buy("2002");
        // Only the owned record changes; the tab reads it when opened, so no purchase is repeated.
        TestApp.server.find("owned", "goodsId", "2002").addProperty("expireDate", "2020-01-01 00:00:00"); // 有效期已过
        Main2Activity main = openCourseTab();
        // The same course is counted 0 on page 0 and 1 on page 1.
        assertEquals(0, myCourses(main, 0).getAdapter().getItemCount());
        assertEquals(1, myCourses(main, 1).getAdapter().getItemCount());
    }

    /** Leaving the course tab while its lists are being refreshed is quiet. */
    @Test
    public void leavingWhileListsRefresh() throws Exception {
        TestApp.server.find("ads", "uuid", "ad-pop").addProperty("state", 0);
        // A controller is used so the activity can be destroyed mid-refresh.
        ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class).setup();
        TestApp.settle();
        click(main.get().findViewById(R.id.rbCourse));
        RecyclerView bought = myCourses(main.get(), 0);
        RecyclerView gifts = myCourses(main.get(), 2);
        // Each list's parent is pulled 600, starting a refresh on both the bought and gift pages
        // before destroy.
        TestApp.pull((View) bought.getParent(), 600);
        TestApp.pull((View) gifts.getParent(), 600);
        // There is no assertion; the test passes when destroying with refreshes pending throws
        // nothing.
        main.pause().stop().destroy();
        TestApp.settle();
    }

    /** A course bought as a gift is listed among my gifts; its detail leads to sending it with a card and words, shared as the share service answers. */
    @Test
    public void giftIsBoughtListedAndSent() throws Exception {
        CourseDetail2Activity detail = TestApp.open(CourseDetail2Activity.class, new Intent().putExtra(CourseDetail2Activity.KEY_GOODS_ID, "2002"));
        // The gift button starts BoughtGiftActivity, the type the later cast expects.
        detail.findViewById(R.id.ivSendGift).performClick();
        Activity buyGift = TestApp.follow(detail);
        ArrayList<View> guide = new ArrayList<>();
        // The guide entry is found by its text rather than by an id.
        buyGift.getWindow().getDecorView().findViewsWithText(guide, "赠礼指南", View.FIND_VIEWS_WITH_TEXT);
        guide.get(0).performClick();
        Activity instructions = TestApp.follow(buyGift);
        assertTrue(((RecyclerView) instructions.findViewById(R.id.rvListGuess)).getAdapter().getItemCount() > 0);
        ((ViewGroup) buyGift.findViewById(R.id.npCount)).getChildAt(2).performClick();
        // Child 2 of the number picker raises the count to 2, so the total is 2 × 49.00 = 98.00.
        assertEquals("98.00", ((TextView) buyGift.findViewById(R.id.tvTotalPrice)).getText().toString());
        EditText count = (EditText) ((ViewGroup) buyGift.findViewById(R.id.npCount)).getChildAt(1);
        // Emptying the count and then calling onInputStateChange puts back the last count, 2, so
        // an empty field never reaches the order.
        count.setText("");
        ((BoughtGiftActivity) buyGift).onInputStateChange(); // 清空数量后收起键盘
        assertEquals("2", count.getText().toString());
        // Sending starts the order form that commitAndPay follows and pays.
        click(buyGift.findViewById(R.id.stvSendGift));
        commitAndPay(buyGift);

        Main2Activity main = openCourseTab();
        RecyclerView gifts = myCourses(main, 2);
        assertEquals(1, gifts.getAdapter().getItemCount());
        gifts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        Activity giftDetail = TestApp.follow(main);
        // The two copies bought both show as unclaimed.
        assertEquals("您有 2 份礼物未被领取", ((TextView) giftDetail.findViewById(R.id.tvGiftLeft)).getText().toString());

        giftDetail.findViewById(R.id.stvSendGift).performClick();
        Activity send = TestApp.follow(giftDetail);
        ViewPager cards = (ViewPager) ((ViewGroup) send.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2 + 2, cards.getAdapter().getCount()); // 两张卡片，首尾各多一页供循环
        send.findViewById(R.id.tvChangeGiftWord).performClick();
        // The words are read after the change button fills them, and trimmed, because the stored
        // share word is compared to this trimmed text.
        String words = ((TextView) send.findViewById(R.id.etGiftWords)).getText().toString().trim();
        click(send.findViewById(R.id.stvSendGift));
        // Sending saves a share record on the server's first gift before the share dialog appears.
        JsonObject share = TestApp.server.list("gifts").get(0).getAsJsonObject().getAsJsonArray("shares").get(0).getAsJsonObject();
        assertEquals(words, share.get("shareWord").getAsString());
        // The first share choice ends as the share service answers, with the error toast.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
    }

    /** A free lesson played from a course not bought is listed and opens its goods; edit mode deletes only what is selected. */
    @Test
    public void watchHistoryListsOpensAndDeletes() {
        CourseDetail2Activity course = TestApp.open(CourseDetail2Activity.class, new Intent().putExtra(CourseDetail2Activity.KEY_GOODS_ID, "2001"));
        // Row 1 is the free lesson; clicking start while it plays pauses it and writes the history
        // record.
        click(row(course, R.id.rvCatalog, 1));
        click(course.findViewById(R.id.player).findViewById(R.id.start));

        MyCourseActivity history = openMine(MyCourseActivity.TYPE_HISTORY);
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.rv_course)).getAdapter().getItemCount());
        click(row(history, R.id.rv_course, 0));
        Intent opened = shadowOf(history).getNextStartedActivity();
        // A history entry opens GoodsDetailsActivity with the course id under goods_id.
        assertEquals("com.bradano.bubugao.components.category.GoodsDetailsActivity", opened.getComponent().getClassName());
        assertEquals("2001", opened.getStringExtra("goods_id"));

        ArrayList<View> edit = new ArrayList<>();
        // The edit action is found by its text inside the toolbar.
        history.findViewById(R.id.simple_customer_toolbar).findViewsWithText(edit, "编辑", View.FIND_VIEWS_WITH_TEXT);
        click(edit.get(0));
        // With nothing selected, delete removes nothing, and one record stays.
        click(history.findViewById(R.id.tv_delete));
        assertEquals(1, TestApp.server.list("watchHistory").size());
        // In edit mode a row click selects the row rather than opening it.
        click(row(history, R.id.rv_course, 0));
        TestApp.server.db.getAsJsonObject("sessions").remove("token-10001"); // 删除失败：记录仍在列表里
        click(history.findViewById(R.id.tv_delete));
        // The failed delete leaves the row in the list.
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.rv_course)).getAdapter().getItemCount());
        // Logging in again restores the session, so the same delete now succeeds.
        TestApp.login("10001");
        click(history.findViewById(R.id.tv_delete));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestApp.server.list("watchHistory").size());
        // Once the last record is gone, the empty-state layout shows.
        assertEquals(View.VISIBLE, history.findViewById(R.id.layout_no_layout).getVisibility());
    }

    /** The offline list opens a video in the player screen, which plays it once the user accepts playing off wifi. */
    @Test
    public void offlineVideoPlays() throws Exception {
        // deepCopy gives eleven separate copies of the first entry, making twelve offline entries
        // in all.
        for (int i = 0; i < 11; i++) TestApp.server.list("offline").add(TestApp.server.list("offline").get(0).deepCopy());
        MyCourseActivity offline = openMine(MyCourseActivity.TYPE_OFFLINE);
        assertEquals(12, ((RecyclerView) offline.findViewById(R.id.rv_course)).getAdapter().getItemCount());
        click(row(offline, R.id.rv_course, 0));
        // An offline entry opens VideoPlayActivity, whose player is driven below.
        VideoPlayActivity player = (VideoPlayActivity) TestApp.follow(offline);
        LewenVideoPlayer video = player.findViewById(R.id.videoPlayer);
        click(video.findViewById(R.id.start));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // 非 wifi 时确认继续播放
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, video.getCurrentState());
        // Completion is raised directly on the video manager's listener rather than by playing to
        // the end.
        GSYVideoManager.instance().listener().onAutoCompletion(); // 播放到结尾
        assertEquals(GSYVideoView.CURRENT_STATE_AUTO_COMPLETE, video.getCurrentState());
    }

    /** A course's code lists its chapters and lessons: a free one opens, a paid one asks to buy; buying leads to the order form. */
    @Test
    public void qrCodeListsLessonsAndBuys() throws Exception {
        // The decoded text names course 2001, and follow picks up the lesson list that the scanner
        // starts.
        Activity list = TestApp.follow(scan("lewen:/2001"));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.listCourseByCode)).getAdapter().getItemCount());
        // Lesson 1 of chapter 0 is paid, so it only shows the toast; lesson 0 is free and opens
        // goods 2001.
        lesson(list, 0, 1).performClick();
        assertEquals("该视频收费，请先购买", ShadowToast.getTextOfLatestToast());
        lesson(list, 0, 0).performClick();
        assertEquals("2001", shadowOf(list).getNextStartedActivity().getStringExtra("goods_id"));

        for (int time = 0; time < 2; time++) { // 返回后再买一次，仍只有这一门课
            // Each pass starts a new order form, and each shows 99.00, the price of course 2001
            // alone.
            click(list.findViewById(R.id.tv_immedate_buy));
            Activity order = TestApp.follow(list);
            assertTrue(order instanceof EditBookOrderActivity);
            assertEquals("¥99.00", ((TextView) order.findViewById(R.id.tv_price)).getText().toString());
        }
    }

    /** A code that is not the platform's shows the tip; the platform's code of something that is not a course is refused. */
    @Test
    public void qrCodesOfTheWrongKind() throws Exception {
        // A code outside the platform shows the tip dialog and starts no activity.
        QrCodeActivity scanner = scan("https://example.com/x");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("该二维码不属于平台所有", ((TextView) tip.findViewById(R.id.tv_common_dialog_hint)).getText().toString());
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
        for (String image : new String[]{"missing.png", "stubs/server/files/pop.png"}) { // 相册里的图读不出来，或没有二维码
            scanner.findViewById(R.id.tvSelectIcon).performClick();
            // The picker intent started by the select-icon view is answered with RESULT_OK and the
            // image's file Uri.
            shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(image))));
        }
        // Only the toast from the second image is checked, as each result replaces the last toast.
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());

        // The code has the platform's form, but 3001 is not a course, so only the toast follows.
        TestApp.follow(scan("lewen:/3001"));
        assertEquals("未找到该二维码对应的课程", ShadowToast.getTextOfLatestToast());
    }
}
