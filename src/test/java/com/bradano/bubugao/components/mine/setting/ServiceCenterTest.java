package com.bradano.bubugao.components.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.category.GoodsDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {

    /** The help centre from the goods detail: phone, WeChat QR, questions by type, and a suggestion (an empty one refused). */
    @Test
    public void phoneQrQuestionsAndSuggestion() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
        GoodsDetailsActivity goods = TestApp.open(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", "3001"));
        goods.findViewById(R.id.linear_service_container).performClick();
        ServiceCenterActivity centre = (ServiceCenterActivity) TestApp.follow(goods);
        assertEquals(2, ((RecyclerView) centre.findViewById(R.id.rv_question)).getAdapter().getItemCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        centre.findViewById(R.id.tv_consultant).performClick();
        Intent call = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
        centre.findViewById(R.id.tv_wechat).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        centre.findViewById(R.id.tv_book_problem).performClick();
        Activity book = TestApp.follow(centre);
        assertEquals(2, ((RecyclerView) book.findViewById(R.id.rv)).getAdapter().getItemCount());

        centre.findViewById(R.id.tv_feedback).performClick();
        SuggestionActivity suggestion = (SuggestionActivity) TestApp.follow(centre);
        suggestion.findViewById(R.id.tv_commit_suggestion).performClick();
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        assertFalse(suggestion.isFinishing());
        suggestion.findViewById(R.id.rb_complaint).performClick();
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("发货太慢了");
        suggestion.findViewById(R.id.tv_commit_suggestion).performClick();
        TestApp.settle();
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        assertTrue(suggestion.isFinishing());
        JsonArray feedbacks = TestApp.server.list("feedbacks");
        JsonObject sent = feedbacks.get(feedbacks.size() - 1).getAsJsonObject();
        assertEquals("发货太慢了", sent.get("msgContent").getAsString());
        assertEquals("1", sent.get("type").getAsString());
        assertEquals("10001", sent.get("memId").getAsString());
    }
}
