/*
 * Runs a course search when the keyboard's search action is pressed. When results come back it
 * records the keyword and replaces the activity's result list.
 */
package com.bradano.bubugao.components.home

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_course_search.*

/**
 * 软键盘“搜索”：按输入的关键词搜索课程
 */
class SearchEditorActionListener(private val activity: CourseSearchActivity) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false for any other action leaves it to the system's default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        val keyWords = v.text.toString().trim()
        // History, the list and the UI state are updated only inside the callback given to
        // searchCourses. The state passed is 2 for an empty result and 1 otherwise.
        activity.searchCourses(keyWords) {
            activity.addHistoryWords(keyWords)
            activity.mGoodsList.clear()
            activity.mGoodsList.addAll(it)
            activity.rvSearchResultList.adapter?.notifyDataSetChanged()
            activity.setUIState(if (it.isEmpty()) 2 else 1)
        }
        // Returning true marks the search action as handled.
        return true
    }
}
