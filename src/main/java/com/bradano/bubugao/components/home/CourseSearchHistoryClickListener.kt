/*
 * Click listener for one search history tag. It copies the tag's text into the activity's search
 * box, moves the cursor to the end and runs searchCourses. The callback replaces mGoodsList with
 * the results, refreshes the result list and sets the UI state.
 */
package com.bradano.bubugao.components.home

import android.view.View
import com.coorchice.library.SuperTextView
import kotlinx.android.synthetic.main.activity_course_search.*

/**
 * 点击搜索历史：把历史关键词填入输入框并搜索
 */
class CourseSearchHistoryClickListener(
    private val view: SuperTextView,
    private val activity: CourseSearchActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val keyWords = view.text.toString()
        activity.etSearchWord.setText(keyWords)
        activity.etSearchWord.setSelection(keyWords.length)
        activity.searchCourses(keyWords) {
            activity.mGoodsList.clear()
            activity.mGoodsList.addAll(it)
            activity.rvSearchResultList.adapter?.notifyDataSetChanged()
            // An empty result sets UI state 2, and any other result sets state 1.
            activity.setUIState(if (it.isEmpty()) 2 else 1)
        }
    }
}
