/*
 * Robolectric tests for the help screens of the mine section: the FAQ list, its categories and
 * answers, the feedback form and its list, and the business-cooperation contacts. Before each test
 * the local server starts, user 10001 logs in and CALL_PHONE is granted, which the dialling checks
 * rely on. Screen values are read through the text helper at the end. Posted feedback is read back
 * from TestApp.server.db.
 */
package com.bradano.bubugao.components.mine;

import static com.bradano.bubugao.TestApp.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.mine.setting.FeedbackActivity;
import com.bradano.bubugao.popupwindow.TakePhotoPopupWindow;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
        // Granted on the application, so the phone rows can start their call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** FAQ: the common questions and the categories; a category lists its questions, a question shows its answer. */
    @Test
    public void faqByCategoryToAnswer() throws Exception {
        FaqActivity faq = TestApp.open(FaqActivity.class, new Intent());
        // The first list holds three common questions. Tapping the first category opens another
        // FaqActivity, titled with that category, listing its two questions.
        assertEquals(3, ((RecyclerView) faq.findViewById(R.id.rvFaq)).getAdapter().getItemCount());
        item(faq.findViewById(R.id.rvFaqClassify), 0).performClick();
        FaqActivity category = (FaqActivity) TestApp.follow(faq);
        assertEquals("课程学习", category.getToolBar().getTitle().toString());
        RecyclerView questions = category.findViewById(R.id.rvFaq);
        assertEquals(2, questions.getAdapter().getItemCount());
        // Position 1 is the second question; its answer screen shows the question as title and
        // content that contains the answer text.
        item(questions, 1).performClick();
        FaqDetailActivity answer = (FaqDetailActivity) TestApp.follow(category);
        assertEquals("视频可以下载离线观看吗？", text(answer, R.id.tvFaqTitle));
        assertTrue(text(answer, R.id.htvFaqContent).contains("下载完成后可在无网络时观看"));
    }

    /** Feedback: commit only with a type, a text and a contact; a picture is uploaded with it; the list shows it; phone and QR from the station. */
    @Test
    public void feedbackPosted() throws Exception {
        Feedback2Activity feedback = TestApp.open(Feedback2Activity.class, new Intent());
        // The contact row starts an intent whose data is the station's number as a tel: URI, and
        // the code row shows a popup window.
        feedback.findViewById(R.id.llContactPhone).performClick();
        assertEquals(Uri.parse("tel:400-800-1234"), shadowOf(feedback).getNextStartedActivity().getData());
        feedback.findViewById(R.id.tvGetCode).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        View commit = feedback.findViewById(R.id.tvCommit);
        ((TextView) feedback.findViewById(R.id.etQuestionContent)).setText("第二章视频没有声音");
        ((TextView) feedback.findViewById(R.id.etContactWay)).setText("13800000001");
        // With content and contact filled but no type chosen, commit stays disabled. Choosing the
        // second type in the dialog enables it, and whitespace-only content disables it again, so
        // the button follows all three fields.
        assertFalse(commit.isEnabled());
        feedback.findViewById(R.id.llSelectQuestionType).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvQuestionType2).performClick();
        assertEquals("内容问题", text(feedback, R.id.tvQuestionType));
        assertTrue(commit.isEnabled());
        ((TextView) feedback.findViewById(R.id.etQuestionContent)).setText("  ");
        assertFalse(commit.isEnabled());
        ((TextView) feedback.findViewById(R.id.etQuestionContent)).setText("第二章视频没有声音");

        // 裁剪页交回的图片
        File pic = File.createTempFile("feedback", ".jpg");
        // A three-byte file is enough for the upload. It goes to onActivityResult directly as a
        // REQUEST_CROP_PHOTO result, and the counter then reads 1/3.
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        feedback.onActivityResult(TakePhotoPopupWindow.REQUEST_CROP_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        assertEquals("1/3", text(feedback, R.id.tvQuestionPicCount));

        // Commit uploads the picture and posts the feedback, then toasts and finishes. The last
        // entry of the server's feedbacks array is the one just posted, with type 2.
        commit.performClick();
        TestApp.settle();
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        JsonArray all = TestApp.server.db.getAsJsonArray("feedbacks");
        JsonObject posted = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("2", posted.get("type").getAsString());
        assertEquals("第二章视频没有声音", posted.get("msgContent").getAsString());
        // fileUrls must point into the test server's files path, which shows the picture was
        // uploaded before the feedback was posted.
        assertTrue(posted.get("fileUrls").getAsString().startsWith("http://127.0.0.1:8686/files/"));

        // The list shows two rows, with the feedback just posted at position 0.
        FeedbackActivity list = TestApp.open(FeedbackActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.rv);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("第二章视频没有声音", ((TextView) item(rows, 0).findViewById(R.id.tv_question)).getText().toString());
    }

    /** Business cooperation: the phone dials, the e-mail and the address go to the clipboard. */
    @Test
    public void businessCooperationDialsAndCopies() throws Exception {
        BusinessCooperationActivity business = TestApp.open(BusinessCooperationActivity.class, new Intent());
        // The phone row starts ACTION_CALL with the number shown on the row as a tel: URI.
        business.findViewById(R.id.tvPhone).performClick();
        Intent dial = shadowOf(business).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:" + text(business, R.id.tvPhone)), dial.getData());

        // Tapping the e-mail or address row puts that row's text on the clipboard as the first
        // item of the primary clip.
        ClipboardManager clipboard = (ClipboardManager) business.getSystemService(Context.CLIPBOARD_SERVICE);
        business.findViewById(R.id.tvEmail).performClick();
        assertEquals(text(business, R.id.tvEmail), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已将 电子邮件 复制到剪贴板", ShadowToast.getTextOfLatestToast());
        business.findViewById(R.id.tvAddress).performClick();
        assertEquals(text(business, R.id.tvAddress), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Returns a TextView's current text as a String; it is used both for reading screens and in
     * comparisons.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
