/*
 * Drives the category tab of MainActivity against TestApp's server: it opens from the guide page,
 * taps the category radio button and finds the CategoryFragment among the activity's fragments.
 * Each test reads what the side list and the visible child page render, taps an item and checks
 * which screen the tap started and with which extra. next pops that intent from the Robolectric
 * shadow and checks its target class. shown finds the page by visibility, so a side-list tap,
 * followed by TestApp.run, must come before the page is read.
 */
package com.bradano.bubugao.components.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradano.bubugao.GuiderPageActivity;
import com.bradano.bubugao.MainActivity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.bean.Normal;
import com.bradano.bubugao.bean.SubItem;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /** The category tab: the side list, recommended categories, a first level's banner, levels and hot goods, and where each item leads. */
    @Test
    public void sideListLevelsHotGoodsAndWhereTheyLead() throws Exception {
        TestApp.startServer();
        MainActivity main = openFromGuide();
        main.findViewById(R.id.rb_category).performClick();
        TestApp.run(500);
        CategoryFragment category = null;
        // Scans every fragment the activity holds. If none matches, category stays null and the
        // next line throws; if several match, the last one wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CategoryFragment) category = (CategoryFragment) f;
        ViewGroup side = category.getView().findViewById(R.id.tools);
        List<String> names = new ArrayList<>();
        // Reads each side row's text view in child order, so the assertion fixes both the names
        // and their order.
        for (int i = 0; i < side.getChildCount(); i++) names.add(((TextView) side.getChildAt(i).findViewById(R.id.text)).getText().toString());
        assertEquals(Arrays.asList("推荐", "小学", "图书"), names);

        // 推荐：推荐的三级分类，点开是该分类的商品列表
        RecyclerView recommend = shown(category).findViewById(R.id.list);
        // texts reads only attached children, so a list longer than what is laid out would yield
        // fewer names.
        assertEquals(Arrays.asList("古诗词", "奥数思维", "绘本"), texts(recommend, R.id.tvName));
        recommend.getChildAt(0).findViewById(R.id.item_container).performClick();
        // The first recommended third-level category carries category id 111 as the int extra
        // cat_id.
        assertEquals(111, next(main, CategoryContentListActivity.class).getIntExtra("cat_id", 0));

        // 小学：广告、二级与三级分类、热销商品
        side.getChildAt(1).performClick();
        TestApp.run(500);
        View school = shown(category);
        RecyclerView levels = school.findViewById(R.id.list);
        assertEquals(Arrays.asList("语文", "数学"), texts(levels, R.id.tvCategoryTitle));
        // Each second-level row holds its own nested list of third-level categories, read through
        // the row's child view.
        RecyclerView chinese = levels.getChildAt(0).findViewById(R.id.lisCategoryContent);
        assertEquals(Arrays.asList("古诗词", "阅读写作"), texts(chinese, R.id.tvName));
        chinese.getChildAt(1).findViewById(R.id.item_container).performClick();
        assertEquals(112, next(main, CategoryContentListActivity.class).getIntExtra("cat_id", 0));
        RecyclerView hot = school.findViewById(R.id.listHotGoods);
        assertEquals(Arrays.asList("趣味奥数思维训练", "小学古诗词精讲", "阅读写作提升课", "小学语文全能套餐"), texts(hot, R.id.tvName));
        hot.getChildAt(1).findViewById(R.id.item_container).performClick();
        // Goods ids travel as the string extra goods_id, while category and special ids above are
        // int extras.
        assertEquals("2001", next(main, GoodsDetailsActivity.class).getStringExtra("goods_id"));
        clickBanner(school, 2);
        assertEquals(301, next(main, CategoryContentListActivity.class).getIntExtra("specialId", 0));
    }

    /** Banner links with more parameters after the id open what the id names. */
    @Test
    public void bannerLinksWithMoreParameters() throws Exception {
        TestApp.startServer();
        // Rewrites the stored adverts of category 1 before the main activity opens, so the screens
        // load the changed links.
        JsonArray ads = TestApp.server.find("categories", "id", 1).getAsJsonArray("advert");
        ads.get(0).getAsJsonObject().addProperty("adLink", "goodsId=2001&from=ad");
        ads.get(1).getAsJsonObject().addProperty("adLink", "specialId=301&from=ad");
        // deepCopy gives the third advert its own object, so setting its link on the next line
        // leaves the second advert unchanged.
        ads.add(ads.get(1).deepCopy());
        ads.get(2).getAsJsonObject().addProperty("adLink", "catId=211&from=ad");
        MainActivity main = openFromGuide();
        main.findViewById(R.id.rb_category).performClick();
        TestApp.run(500);
        CategoryFragment category = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CategoryFragment) category = (CategoryFragment) f;
        ((ViewGroup) category.getView().findViewById(R.id.tools)).getChildAt(1).performClick();
        TestApp.run(500);
        // Banner positions run one ahead of the advert indexes: position 1 opens the first advert
        // (goodsId=2001), 2 the second (specialId=301) and 3 the third (catId=211). The trailing
        // from=ad parameter does not change the target.
        clickBanner(shown(category), 1);
        assertEquals("2001", next(main, GoodsDetailsActivity.class).getStringExtra("goods_id"));
        clickBanner(shown(category), 2);
        assertEquals(301, next(main, CategoryContentListActivity.class).getIntExtra("specialId", 0));
        clickBanner(shown(category), 3);
        assertEquals(211, next(main, CategoryContentListActivity.class).getIntExtra("cat_id", 0));
    }

    /** Category pages removed before their categories arrive. */
    @Test
    public void pagesRemovedBeforeTheirCategoriesArrive() throws Exception {
        TestApp.startServer();
        MainActivity main = openFromGuide();
        // Each page is added, removed at once and then settled, so whatever it requested finishes
        // after its view is gone. The test passes as long as nothing throws.
        for (Fragment page : new Fragment[]{RecommendListFragment.Companion.getInstance("0"),
                CategoryListFragment.Companion.getInstance(new Normal(1, "小学", new ArrayList<SubItem>(), null))}) {
            main.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
            main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            TestApp.settle();
        }
    }

    /**
     * Moves the banner's inner pager to position without animation and waits. It then taps the
     * child whose left edge equals the pager's scroll offset, which is the page on screen. If no
     * child matches, nothing is tapped and the following next call fails.
     */
    private static void clickBanner(View page, int position) {
        ViewPager banner = (ViewPager) ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
        banner.setCurrentItem(position, false);
        TestApp.run(500);
        for (int i = 0; i < banner.getChildCount(); i++) if (banner.getChildAt(i).getLeft() == banner.getScrollX()) banner.getChildAt(i).performClick();
    }

    /**
     * Gives the guide two images through the integer-list extra, taps its got-it button and
     * follows the screen it starts; the cast throws unless that screen is MainActivity.
     */
    private static MainActivity openFromGuide() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuiderPageActivity.class)
                .putIntegerArrayListExtra("guide.pic.url", new ArrayList<>(Arrays.asList(R.mipmap.pic_guide_page_1, R.mipmap.pic_guide_page_2)));
        GuiderPageActivity guide = TestApp.open(GuiderPageActivity.class, intent);
        guide.findViewById(R.id.stvGotIt).performClick();
        return (MainActivity) TestApp.follow(guide);
    }

    /** The view of the page the side list shows. */
    private static View shown(CategoryFragment category) {
        // Takes the first non-hidden child fragment, so at most one page is expected to be visible
        // at a time.
        for (Fragment f : category.getChildFragmentManager().getFragments()) if (!f.isHidden()) return f.getView();
        throw new AssertionError("no page shows");
    }

    /**
     * Collects the text of the view with the given id from each attached row, in child order.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * With no started activity the intent is null, and reading its component throws.
     */
    private static Intent next(MainActivity main, Class<?> screen) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
