/*
 * A Robolectric test of the points screen for member 10001. It reads the total and the tabbed
 * point lines, checks in from the Mine tab of MainActivity, and then opens the points screen again
 * to find the total and lines updated. page selects and settles a tab before taking its fragment
 * from the pager's CommonPageAdapter, and list takes that page's rv.
 */
package com.bradano.bubugao.components.mine.score;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradano.bubugao.MainActivity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.base.pager.CommonPageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyScoreTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
        TestApp.server.find("ads", "uuid", "ad-pop").addProperty("state", 0); // 首页不投放弹窗广告
    }

    /** Points: the total and the lines by kind; a check-in on Mine adds a line and its points. */
    @Test
    public void pointsAndCheckIn() throws Exception {
        MyScoreActivity score = TestApp.open(MyScoreActivity.class, new Intent());
        // The starting total is 20, tab 0 has one line, and tab 2 has none, so it shows its empty
        // layout.
        assertEquals("20", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(1, list(page(score, 0)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page(score, 2).getView().findViewById(R.id.layout_no_layout).getVisibility());

        MainActivity main = TestApp.open(MainActivity.class, new Intent());
        // rb_mine switches to the Mine tab, whose stvClock button checks in.
        main.findViewById(R.id.rb_mine).performClick();
        TestApp.settle();
        main.findViewById(R.id.stvClock).performClick();
        TestApp.settle();

        // A new points screen is opened rather than refreshing the old one. The total is 20 + 5 =
        // 25 and tab 0 now holds two lines.
        score = TestApp.open(MyScoreActivity.class, new Intent());
        assertEquals("25", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
        RecyclerView all = list(page(score, 0));
        assertEquals(2, all.getAdapter().getItemCount());
        // An exact 1080x4000 measure and layout create the row views, so
        // findViewHolderForAdapterPosition(0) is not null. The check-in line sits at position 0.
        all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        all.layout(0, 0, 1080, 4000);
        View first = all.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("打卡", ((TextView) first.findViewById(R.id.tv_score_info)).getText().toString());
        assertEquals("+5", ((TextView) first.findViewById(R.id.tv_score)).getText().toString());
    }

    /**
     * The tab is selected and settled before its fragment is returned, so the fragment's view
     * exists for list.
     */
    private static Fragment page(MyScoreActivity score, int tab) {
        ViewPager pager = score.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        TestApp.settle();
        return ((CommonPageAdapter) pager.getAdapter()).getItem(tab);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rv);
    }
}
