/*
 * Robolectric tests of the message list and detail for member 10001. Opening a message marks it
 * read on the server and in the list. Edit mode marks or deletes the chosen messages, and a
 * swiped-open delete button removes one message. Another test checks that the swipe menu closes on
 * a tap beside it. Assertions compare the list rows with the messages array in TestApp.server.db,
 * looked up by seq.
 */
package com.bradano.bubugao.components.mine.message;

import static com.bradano.bubugao.TestApp.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyMessageTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** Messages newest first with unread marks; opening one shows it and marks it read. */
    @Test
    public void openingAMessageReadsIt() throws Exception {
        // There are three messages: row 0 shows the unread mark (view_read) and row 2 does not.
        MyMessageActivity messages = TestApp.open(MyMessageActivity.class, new Intent());
        RecyclerView rv = messages.findViewById(R.id.rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(rv, 0).findViewById(R.id.view_read).getVisibility());
        assertEquals(View.GONE, item(rv, 2).findViewById(R.id.view_read).getVisibility());

        // The tap starts the detail screen, which follow returns. Seq 703 gets readFlag "Y", so
        // row 0 is that message, and its mark hides in the list without the list being reopened.
        item(rv, 0).findViewById(R.id.item_container).performClick();
        TestApp.settle();
        MyMessageDetailsActivity details = (MyMessageDetailsActivity) TestApp.follow(messages);
        assertEquals("学习卡即将到期", ((TextView) details.findViewById(R.id.tv_msg_title)).getText().toString());
        assertEquals("Y", TestApp.server.find("messages", "seq", "703").get("readFlag").getAsString());
        assertEquals(View.GONE, item(rv, 0).findViewById(R.id.view_read).getVisibility());

        // 刷新失败（服务器已不认这个账号）时下拉也会结束
        TestApp.server.db.getAsJsonObject("sessions").remove("token-10001");
        // The session is gone, so this refresh cannot succeed; a translation back to 0 shows the
        // pull was ended anyway.
        TestApp.pull((View) rv.getParent(), 600);
        TestApp.settle();
        assertEquals(0f, rv.getTranslationY(), 0f);
    }

    /** Edit mode: nothing chosen deletes nothing; the one chosen is marked read; the chosen ones and a swiped one are deleted. */
    @Test
    public void editModeDeletes() throws Exception {
        MyMessageActivity messages = TestApp.open(MyMessageActivity.class, new Intent());
        RecyclerView rv = messages.findViewById(R.id.rv);
        // Edit mode is entered through the toolbar's 编辑 text. Delete with nothing chosen only
        // shows a toast, and the server keeps all three messages.
        editButton(messages).performClick();
        messages.findViewById(R.id.tv_delete).performClick();
        TestApp.settle();
        assertEquals("请先选择消息", ShadowToast.getTextOfLatestToast());
        assertEquals(3, TestApp.server.db.getAsJsonArray("messages").size());

        // Row 1 is chosen and marked read: only its mark goes while row 0 stays unread, so the
        // action covers just the chosen rows.
        item(rv, 1).findViewById(R.id.iv_choose).performClick();
        messages.findViewById(R.id.tv_all_read).performClick();
        TestApp.settle();
        assertEquals(View.GONE, item(rv, 1).findViewById(R.id.view_read).getVisibility());
        assertEquals(View.VISIBLE, item(rv, 0).findViewById(R.id.view_read).getVisibility());

        // Row 1 (seq 702) is chosen and deleted. The server loses 702 and the list shrinks from 3
        // to 2.
        item(rv, 1).findViewById(R.id.iv_choose).performClick();
        messages.findViewById(R.id.tv_delete).performClick();
        TestApp.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.server.find("messages", "seq", "702"));
        assertEquals(2, rv.getAdapter().getItemCount());

        // The swipe menu's delete button on row 0 deletes seq 703 without a confirm dialog, and
        // the list shrinks from 2 to 1.
        item(rv, 0).findViewById(R.id.btnDelete).performClick();
        TestApp.settle();
        assertNull(TestApp.server.find("messages", "seq", "703"));
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** A swipe opens a message's delete menu; a tap on the message beside the menu closes it. */
    @Test
    public void tapBesideTheOpenMenuClosesIt() {
        MyMessageActivity messages = TestApp.open(MyMessageActivity.class, new Intent());
        View row = item(messages.findViewById(R.id.rv), 0);
        // The drag starts 10 px inside the right edge and moves left by twice the menu's width.
        // The row then rests scrolled by exactly the menu width, so the scroll stops at the menu.
        int menu = row.findViewById(R.id.btnDelete).getWidth();
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() - 10);
        touch(row, MotionEvent.ACTION_MOVE, row.getWidth() - 10 - 2 * menu);
        touch(row, MotionEvent.ACTION_MOVE, row.getWidth() - 10 - 2 * menu);
        touch(row, MotionEvent.ACTION_UP, row.getWidth() - 10 - 2 * menu);
        TestApp.run(300);
        assertEquals(menu, row.getScrollX());
        // This tap lands 20 px left of the open menu, on the message itself, and afterwards the
        // row scrolls back to 0.
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() - menu - 20);
        touch(row, MotionEvent.ACTION_UP, row.getWidth() - menu - 20);
        TestApp.run(300);
        assertEquals(0, row.getScrollX());
    }

    /**
     * Every event uses down time and event time 0 and y = 10; only the action and x change between
     * calls.
     */
    private static void touch(View row, int action, float x) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    /**
     * Finds the toolbar child whose text is 编辑 and throws AssertionError when there is none, so a
     * missing button fails the test with a clear message.
     */
    private static View editButton(MyMessageActivity messages) {
        Toolbar bar = messages.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof TextView && "编辑".contentEquals(((TextView) v).getText())) return v;
        }
        throw new AssertionError("no edit button");
    }
}
