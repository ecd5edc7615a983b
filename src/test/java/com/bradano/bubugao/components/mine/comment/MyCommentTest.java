/*
 * Robolectric tests for the my-comments screen, whose pager has three tabs: goods reviews, article
 * comments, and replies others wrote to the user. setUp starts the local server and logs in user
 * 10001. page switches the pager and settles before returning that tab's fragment, and list takes
 * the fragment's rv.
 */
package com.bradano.bubugao.components.mine.comment;

import static com.bradano.bubugao.TestApp.text;
import static com.bradano.bubugao.TestApp.item;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.base.pager.CommonPageAdapter;
import com.bradano.bubugao.components.discovery.ArticalDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCommentTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** My comments by kind: my goods review, the article comment just written, and a reply others wrote to me. */
    @Test
    public void myCommentsByKind() throws Exception {
        ArticalDetailActivity article = TestApp.open(ArticalDetailActivity.class, new Intent().putExtra("artical_seq", 2));
        // Opening the publish box on article 2 and sending a comment makes it the first row of the
        // article-comment tab.
        article.findViewById(R.id.linear_publish).performClick();
        ((TextView) article.findViewById(R.id.edit_publish_content)).setText("读完很有收获");
        article.findViewById(R.id.tv_publish_article).performClick();
        TestApp.settle();

        MyCommentActivity mine = TestApp.open(MyCommentActivity.class, new Intent());
        // The first row of tab 0 is the fixture goods review. Tab 2 holds exactly one reply, with
        // the replier's name in the title view.
        assertEquals("每课都不长，方便坚持。", text(item(list(page(mine, 0)), 0), R.id.tv_artical_comment_content));
        View comment = item(list(page(mine, 1)), 0);
        assertEquals("读完很有收获", text(comment, R.id.tv_artical_comment_content));
        RecyclerView replies = list(page(mine, 2));
        assertEquals(1, replies.getAdapter().getItemCount());
        assertEquals("步步高编辑部", text(item(replies, 0), R.id.tv_artical_comment_title));
        assertEquals("谢谢分享，继续加油！", text(item(replies, 0), R.id.tv_artical_comment_content));
    }

    /** A refresh that fails (the server no longer knows the user) still ends the pull. */
    @Test
    public void failedRefreshEndsThePull() throws Exception {
        MyCommentActivity mine = TestApp.open(MyCommentActivity.class, new Intent());
        RecyclerView rv = list(page(mine, 0));
        // Removing the session after the list has loaded makes the refresh fail. The pull acts on
        // the list's parent, and a translationY back at 0 shows the pull still ended.
        TestApp.server.db.getAsJsonObject("sessions").remove("token-10001");
        TestApp.pull((View) rv.getParent(), 600);
        TestApp.settle();
        assertEquals(0f, rv.getTranslationY(), 0f);
    }

    /**
     * Switching and settling first lets the fragment build its view before list reads rv from it.
     */
    private static Fragment page(MyCommentActivity mine, int tab) {
        ViewPager pager = mine.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        TestApp.settle();
        return ((CommonPageAdapter) pager.getAdapter()).getItem(tab);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rv);
    }
}
