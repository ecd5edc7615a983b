/*
 * Robolectric tests for the favourites screen, whose view pager holds a goods tab at position 0
 * and an article tab at position 1; each page lists its items in an rv RecyclerView. The list
 * helper switches the pager to a tab, settles, and takes rv from that position's fragment in
 * CommonPageAdapter, and editButton finds the toolbar's text button by its label. The tests
 * favourite an article on its detail screen, then check listing, opening, cancelling in edit mode,
 * and a cancel the server refuses after the session is removed.
 */
package com.bradano.bubugao.components.mine.collection;

import static com.bradano.bubugao.TestApp.item;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.base.pager.CommonPageAdapter;
import com.bradano.bubugao.components.category.GoodsDetailsActivity;
import com.bradano.bubugao.components.discovery.ArticalDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** Goods and an article favourited on its detail screen are listed; each opens its detail screen. */
    @Test
    public void favouritesListAndOpen() throws Exception {
        ArticalDetailActivity article = TestApp.open(ArticalDetailActivity.class, new Intent().putExtra("artical_seq", 1));
        // Tapping the collect icon on article 1 favourites it, which gives the article tab its one
        // row.
        article.findViewById(R.id.iv_collect_icon).performClick();
        TestApp.settle();

        CollectionActivity collection = TestApp.open(CollectionActivity.class, new Intent());
        RecyclerView goods = list(collection, 0);
        // The goods tab holds the two goods favourites from the fixture. The first opens
        // GoodsDetailsActivity with goods_id "3001" as a string extra, while an article opens with
        // artical_seq as an int.
        assertEquals(2, goods.getAdapter().getItemCount());
        item(goods, 0).performClick();
        Intent open = shadowOf(collection).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3001", open.getStringExtra("goods_id"));

        RecyclerView articles = list(collection, 1);
        assertEquals(1, articles.getAdapter().getItemCount());
        item(articles, 0).performClick();
        open = shadowOf(collection).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("artical_seq", 0));
    }

    /** Edit mode: delete with nothing chosen cancels nothing; a chosen one is no longer a favourite. */
    @Test
    public void editModeCancels() throws Exception {
        CollectionActivity collection = TestApp.open(CollectionActivity.class, new Intent());
        RecyclerView goods = list(collection, 0);
        TextView edit = editButton(collection);
        // Edit mode relabels the button to done. Deleting with nothing selected leaves both
        // entries in the server's favourites.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        collection.findViewById(R.id.tv_delete).performClick();
        TestApp.settle();
        assertEquals(2, TestApp.server.db.getAsJsonArray("favourites").size());

        // In edit mode, tapping a row selects it rather than opening it. Deleting it leaves only
        // the entry with id 2001 on the server and one row in the list.
        item(goods, 0).performClick();
        collection.findViewById(R.id.tv_delete).performClick();
        TestApp.settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestApp.server.db.getAsJsonArray("favourites").size());
        assertEquals("2001", TestApp.server.db.getAsJsonArray("favourites").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(1, goods.getAdapter().getItemCount());
    }

    /** A cancel the server refuses keeps the chosen goods and article listed. */
    @Test
    public void refusedCancelKeepsTheFavourites() throws Exception {
        ArticalDetailActivity article = TestApp.open(ArticalDetailActivity.class, new Intent().putExtra("artical_seq", 1));
        article.findViewById(R.id.iv_collect_icon).performClick();
        TestApp.settle();
        // Both tabs run the same check. Logging in again each pass is needed because the previous
        // pass removed the session. The session is removed after selecting, so the delete is
        // refused and the row count must stay the same.
        for (int tab = 0; tab < 2; tab++) {
            TestApp.login("10001");
            CollectionActivity collection = TestApp.open(CollectionActivity.class, new Intent());
            RecyclerView list = list(collection, tab);
            int count = list.getAdapter().getItemCount();
            editButton(collection).performClick();
            item(list, 0).performClick();
            TestApp.server.db.getAsJsonObject("sessions").remove("token-10001");
            collection.findViewById(R.id.tv_delete).performClick();
            TestApp.settle();
            assertEquals(count, list.getAdapter().getItemCount());
        }
    }

    /**
     * The pager is switched and settled before rv is looked up, so the page fragment's view is in
     * place.
     */
    private static RecyclerView list(CollectionActivity collection, int tab) {
        ViewPager pager = collection.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        TestApp.settle();
        Fragment page = ((CommonPageAdapter) pager.getAdapter()).getItem(tab);
        return page.getView().findViewById(R.id.rv);
    }

    /**
     * Only the toolbar's direct children are searched, and the label must match exactly. Once edit
     * mode has relabelled the button to done, this throws an AssertionError.
     */
    private static TextView editButton(CollectionActivity collection) {
        Toolbar bar = collection.findViewById(R.id.toolbar_vp);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof TextView && "编辑".contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        throw new AssertionError("no edit button");
    }
}
