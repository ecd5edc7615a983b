package com.bradano.bubugao.components.mine.learningcard;

import static com.bradano.bubugao.TestApp.text;
import static com.bradano.bubugao.TestApp.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.base.pager.CommonPageAdapter;
import com.bradano.bubugao.components.category.CategoryContentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LearningCardTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** Cards by state; a card added by its number is ready to use and opens the goods it covers; wrong or used numbers are refused. */
    @Test
    public void addCardAndOpenWhatItCovers() throws Exception {
        LearningCardActivity cards = TestApp.open(LearningCardActivity.class, new Intent());
        Fragment ready = page(cards, 0);
        // The user starts with no ready cards, so the empty view shows.
        assertEquals(View.VISIBLE, ready.getView().findViewById(R.id.noData).getVisibility());

        addButton(cards).performClick();
        AddLearningCardActivity add = (AddLearningCardActivity) TestApp.follow(cards);
        EditText key = add.findViewById(R.id.etCardKey);
        // Each wrong number has its own toast. The used card U005 later appears in the used tab.
        String[][] refused = {{"LW0000X000", "学习卡卡号错误"}, {"LW2024U005", "该学习卡已被使用"}};
        for (String[] r : refused) {
            key.setText(r[0]);
            add.findViewById(R.id.tvConfirm).performClick();
            TestApp.settle();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        // The spaces around the number must be tolerated: the add still succeeds with them.
        key.setText(" LW2024A001 ");
        add.findViewById(R.id.tvConfirm).performClick();
        TestApp.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A successful add closes the add screen.
        assertTrue(add.isFinishing());

        // The page is read again after the add. Its list holds only the new card.
        RecyclerView list = list(page(cards, 0));
        assertEquals(1, list.getAdapter().getItemCount());
        item(list, 0).performClick();
        Intent open = shadowOf(cards).getNextStartedActivity();
        assertEquals(CategoryContentListActivity.class.getName(), open.getComponent().getClassName());
        // The card covers three goods, passed as one comma-joined string of ids.
        assertEquals("2001,2002,2003", open.getStringExtra("goods_ids"));
        // Tab 1 lists used cards and tab 2 expired ones.
        assertEquals("LW2024U005", text(item(list(page(cards, 1)), 0), R.id.tvKey));
        assertEquals("LW2023X009", text(item(list(page(cards, 2)), 0), R.id.tvKey));
    }

    private static Fragment page(LearningCardActivity cards, int tab) {
        ViewPager pager = cards.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        TestApp.settle();
        return ((CommonPageAdapter) pager.getAdapter()).getItem(tab);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rvCardList);
    }

    /**
     * Toolbar's navigation icon is an ImageButton, so the first plain ImageView is taken as the
     * add button.
     */
    private static View addButton(LearningCardActivity cards) {
        Toolbar bar = cards.findViewById(R.id.toolBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof ImageView && !(v instanceof ImageButton)) return v;
        }
        throw new AssertionError("no add button");
    }
}
