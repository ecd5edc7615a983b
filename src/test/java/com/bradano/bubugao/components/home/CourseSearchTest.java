/*
 * Robolectric tests of course search against the TestApp server, which setUp starts before each
 * test. A search types a keyword, fires the keyboard's search action, settles, and hands back the
 * result list. The tests check the results, the history panel, toasts and the server's
 * searchHistory array. History appears only for a logged-in user and is read again when the screen
 * reopens.
 */
package com.bradano.bubugao.components.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.course.CourseDetail2Activity;
import com.bradano.bubugao.views.CommonNoDataLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseSearchTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
    }

    /** A keyword finds its courses, which open their details; the keyword joins the history, a history word searches again, and clearing empties it on the server. */
    @Test
    public void searchKeepsItsHistory() {
        // History is kept only for a logged-in user.
        TestApp.login("10001");
        CourseSearchActivity search = TestApp.open(CourseSearchActivity.class, new Intent());
        // No search has run yet, so the history panel stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.llSearchHistory).getVisibility());
        RecyclerView results = search(search, "小学");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("小学古诗词精讲", title(results, 0));
        assertEquals("小学语文全能套餐", title(results, 1));
        assertEquals(3, results.getAdapter().getItemCount()); // and the footer
        // Row 1 is the second course and must open its detail with goods id 2004.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent course = shadowOf(search).getNextStartedActivity();
        assertEquals(CourseDetail2Activity.class.getName(), course.getComponent().getClassName());
        assertEquals("2004", course.getStringExtra(CourseDetail2Activity.KEY_GOODS_ID));

        // A fresh screen loads the history again, which now holds exactly the one keyword searched
        // above.
        search = TestApp.open(CourseSearchActivity.class, new Intent());
        ViewGroup history = search.findViewById(R.id.flSearchHistory);
        assertEquals(View.VISIBLE, search.findViewById(R.id.llSearchHistory).getVisibility());
        assertEquals(1, history.getChildCount());
        TextView word = history.getChildAt(0).findViewById(R.id.stvHistoryWord);
        assertEquals("小学", word.getText().toString());
        // Tapping a history word runs that search again and shows the same first result.
        word.performClick();
        TestApp.settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rvSearchResultList).getVisibility());
        assertEquals("小学古诗词精讲", title(search.findViewById(R.id.rvSearchResultList), 0));

        // Clearing must empty the server's history as well as hide the panel.
        search.findViewById(R.id.ivCleanHistory).performClick();
        TestApp.settle();
        assertEquals(0, TestApp.server.db.getAsJsonArray("searchHistory").size());
        assertEquals(View.GONE, search.findViewById(R.id.llSearchHistory).getVisibility());
    }

    /** Logged out: no history is asked for or kept; an empty keyword is refused; a keyword that fits nothing shows the no-data page. */
    @Test
    public void emptyKeywordAndNoResults() {
        CourseSearchActivity search = TestApp.open(CourseSearchActivity.class, new Intent());
        assertEquals(View.GONE, search.findViewById(R.id.llSearchHistory).getVisibility());
        // Two spaces count as an empty keyword, so the input is trimmed before this check.
        search(search, "  ");
        assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());

        search(search, "高中物理");
        CommonNoDataLayout noData = search.findViewById(R.id.noData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("很抱歉，未搜索到任何课程~", noData.getTv().getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.rvSearchResultList).getVisibility());
        // Logged out, the search "高中物理" must leave no history on the server and start no screen.
        assertEquals(0, TestApp.server.db.getAsJsonArray("searchHistory").size());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /**
     * onEditorAction with IME_ACTION_SEARCH triggers the field's editor listener as the keyboard
     * key would. The list is returned even when it is hidden, so callers check its visibility.
     */
    private static RecyclerView search(CourseSearchActivity search, String keyword) {
        EditText input = search.findViewById(R.id.etSearchWord);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.settle();
        return search.findViewById(R.id.rvSearchResultList);
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which makes
        // this throw NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCourseTitle)).getText().toString();
    }
}
