/*
 * Tests the goods list screen, CategoryContentListActivity, as opened from a banner or a category,
 * plus SpecialTopicActivity. Sort headers are tapped and the order of the visible rows compared.
 * The search screen's result is handed back by hand. The second test drives the activity through
 * an ActivityController so it can deliver a new intent, and it makes the server's list call fail
 * so the pulls can be checked.
 */
package com.bradano.bubugao.components.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.course.CourseDetail2Activity;
import com.bradano.bubugao.components.home.SpecialTopicActivity;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {

    /** A special's goods as the category banner opens them: each sorting both ways, the next page, a hot-search keyword, an item. */
    @Test
    public void sortPageSearchAndOpen() throws Exception {
        TestApp.startServer();
        // The same extras a banner sends: special 301 with an empty keyword and zero category ids.
        Intent fromBanner = new Intent().putExtra("specialId", 301).putExtra("cat_id", 0).putExtra("keyword", "").putExtra("catId1", 0);
        CategoryContentListActivity list = TestApp.open(CategoryContentListActivity.class, fromBanner);
        assertEquals(Arrays.asList("小学古诗词精讲", "阅读写作提升课", "小学语文全能套餐"), names(list));
        // Each tap on the price header flips the order: the first tap gives 全能套餐, 古诗词, 阅读写作, and
        // the second gives exactly the reverse.
        click(list, R.id.linear_price);
        assertEquals(Arrays.asList("小学语文全能套餐", "小学古诗词精讲", "阅读写作提升课"), names(list));
        click(list, R.id.linear_price);
        assertEquals(Arrays.asList("阅读写作提升课", "小学古诗词精讲", "小学语文全能套餐"), names(list));
        click(list, R.id.linear_new_goods);
        assertEquals(Arrays.asList("小学语文全能套餐", "阅读写作提升课", "小学古诗词精讲"), names(list));
        click(list, R.id.linear_sales);
        // Sorting by sales gives the same order as the first load.
        assertEquals(Arrays.asList("小学古诗词精讲", "阅读写作提升课", "小学语文全能套餐"), names(list));
        // All three goods fit on the first page, so asking for the next one only shows the toast.
        list.loadMore();
        TestApp.settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, names(list).size());

        // 搜索页的热门搜索，关键字带回列表
        list.findViewById(R.id.linear_search_category).performClick();
        // Peeked rather than popped, so TestApp.follow can still take it; it is also kept for
        // matching the result below.
        Intent toSearch = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity search = TestApp.follow(list);
        // Sets the list as the caller so the search screen's getCallingActivity returns it.
        shadowOf(search).setCallingActivity(list.getComponentName());
        ViewGroup tags = search.findViewById(R.id.flow_hot_search);
        assertEquals("小学古诗词精讲", ((TextView) tags.getChildAt(2)).getText().toString());
        tags.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The search result is delivered by hand with the kept intent, and its keyword narrows the
        // list to one goods.
        shadowOf(list).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        TestApp.run(200);
        assertEquals(Arrays.asList("小学古诗词精讲"), names(list));

        RecyclerView goods = list.findViewById(R.id.listCategoryContentList);
        goods.getChildAt(0).findViewById(R.id.constrain_item_container).performClick();
        // Tapping the remaining row opens goods 2001.
        assertEquals("2001", shadowOf(list).getNextStartedActivity().getStringExtra("goods_id"));
    }

    /** Opened and reopened without a keyword; a refresh and a load-more whose calls fail still end. */
    @Test
    public void withoutKeywordAndFailedPullsEnd() throws Exception {
        TestApp.startServer();
        ActivityController<CategoryContentListActivity> screen = Robolectric.buildActivity(CategoryContentListActivity.class,
                new Intent().putExtra("specialId", 301)).setup();
        TestApp.settle();
        CategoryContentListActivity list = screen.get();
        assertEquals(3, names(list).size());
        // newIntent delivers category 111 to the same instance, which replaces its rows with that
        // category's single goods.
        screen.newIntent(new Intent().putExtra("cat_id", 111));
        TestApp.settle();
        assertEquals(Arrays.asList("小学古诗词精讲"), names(list));

        // From here on, every getGoodsListByCatId call throws Server.Fail, so both the refresh and
        // the load-more fail.
        TestApp.server.on("getGoodsListByCatId", r -> { throw new Server.Fail("系统繁忙"); });
        PullToRefreshLayout pull = list.findViewById(R.id.pullLayout);
        // One drag of each sign, one per pull direction.
        for (int dy : new int[]{1000, -1000}) {
            TestApp.pull(pull, dy);
            TestApp.settle();
            // A translation of 0 means the content is back at rest, so the failed pull has still
            // ended.
            assertEquals(0f, pull.getChildAt(0).getTranslationY(), 0f);
        }
    }

    /** A special topic from the home page lists the goods of its activity; an item opens the course detail. */
    @Test
    public void specialTopicListsAndOpens() throws Exception {
        TestApp.startServer();
        // Topic 401 with classify type "1" lists four goods; the second opens the course detail
        // for 2002.
        Intent topic = new Intent().putExtra(SpecialTopicActivity.KEY_SPECIAL_ID, 401)
                .putExtra(SpecialTopicActivity.KEY_SPECIAL_NAME, "暑期专题").putExtra(SpecialTopicActivity.KEY_CLASSIFY_TYPE, "1");
        SpecialTopicActivity special = TestApp.open(SpecialTopicActivity.class, topic);
        RecyclerView goods = special.findViewById(R.id.rv);
        assertEquals(4, goods.getAdapter().getItemCount());
        goods.getChildAt(1).performClick();
        Intent course = shadowOf(special).getNextStartedActivity();
        assertEquals(CourseDetail2Activity.class.getName(), course.getComponent().getClassName());
        assertEquals("2002", course.getStringExtra(CourseDetail2Activity.KEY_GOODS_ID));
    }

    /**
     * Taps the header, then waits 200 ms for the list to reorder before rows are read.
     */
    private static void click(Activity list, int id) {
        list.findViewById(id).performClick();
        TestApp.run(200);
    }

    /**
     * Reads each attached row's title in child order, removing the "图片 " prefix so only the goods
     * name remains.
     */
    private static List<String> names(Activity list) {
        RecyclerView goods = list.findViewById(R.id.listCategoryContentList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < goods.getChildCount(); i++) out.add(((TextView) goods.getChildAt(i).findViewById(R.id.tvCategoryTitle)).getText().toString().replace("图片 ", ""));
        return out;
    }
}
