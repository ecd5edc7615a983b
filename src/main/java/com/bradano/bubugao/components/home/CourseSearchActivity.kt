/*
 * Implements a course search screen: a text box, a list of server-side search history shown as
 * tappable chips, and a result list of goods. At start-up the screen builds its API client and
 * empty state, wires the input listeners and the result adapter, then loads the logged-in user's
 * history into mSearchWords. setUIState switches among three exclusive panels: the history, the
 * result list and the no-data view. Other classes in this package handle editor actions, chip
 * clicks and result clicks, and call back into searchCourses, addHistoryWords, setUIState and
 * mGoodsList.
 */
package com.bradano.bubugao.components.home

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.SearchCourseListAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.bean.SearchWord
import com.bradano.bubugao.bean.SearchWords
import com.bradano.bubugao.bean.request.GetGoodsReq
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ScreenUtils

import kotlinx.android.synthetic.main.activity_course_search.*

import retrofit2.Call
import retrofit2.Response

class CourseSearchActivity : BaseActivity() {
    private lateinit var mApi: RetrofitService
    /**
     * Holds the history shown as chips. It starts as SearchWords(null) and is replaced by the
     * server result, so its list may be null until then.
     */
    private lateinit var mSearchWords: SearchWords
    /**
     * This same list instance is handed to the result adapter in initRecycleView, so the instance
     * must not be reassigned after that.
     */
    internal lateinit var mGoodsList: MutableList<GoodsV2>

    private fun addEditorActionListener() {
        etSearchWord.setOnEditorActionListener(SearchEditorActionListener(this))

        etSearchWord.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the text, including through ivClearInput, returns the screen to the
                // history panel through setUIState(0).
                if (s.isEmpty()) {
                    ivClearInput.visibility = View.INVISIBLE
                    //内容为空时直接显示历史记录
                    setUIState(0)
                } else {
                    ivClearInput.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Changes only the local history, not the server copy, and does not redraw the chips. For
     * example, with history [a, b], adding "c" gives [c, a, b], while adding "a" leaves it
     * unchanged.
     */
    internal fun addHistoryWords(keyWords: String) {
        if (keyWords.isBlank()) {
            return
        }
        // The history list is null until the server returns one, so it is created on first use.
        if (mSearchWords.searchHistoryList == null) {
            mSearchWords.searchHistoryList = mutableListOf()
        }
        //避免重复搜索记录
        if (mSearchWords.searchHistoryList!!.map { it.keywords }.contains(keyWords)) {
            return
        }
        //插入到集合的第0位
        mSearchWords.searchHistoryList!!.add(0, SearchWord("", "", keyWords))
    }

    /**
     * Deletes the user's history on the server. The local list is already cleared by the caller,
     * and the server result is ignored apart from dismissing the progress dialog.
     */
    private fun cleanSearchHistory() {
        // Guests have no server history, so no request is sent.
        if (!LoginUtil.isLogin(this)) {
            return
        }
        this.onDialogStart()
        val restRequest = BaseRequest<Any>(
            data = mapOf(
                "searchHistory" to mapOf(
                    "memId" to AppApplication.userId
                )
            )
        )
        mApi.deleteUserSearchHistory(restRequest)
            .enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                }

                override fun completion() {
                    this@CourseSearchActivity.onDialogEnd()
                }
            })
    }

    /**
     * Loads the history for AppApplication.userId. On success it replaces mSearchWords before
     * calling successCallback. A guest, a failed request or a response with no body each lead to
     * failCallback.
     */
    private fun getSearchHistory(
        failCallback: (() -> Unit)?,
        successCallback: ((SearchWords) -> Unit)?
    ) {
        if (!LoginUtil.isLogin(this)) {
            // Returns before onDialogStart, so no dialog is left open for guests.
            failCallback?.invoke()
            return
        }
        this.onDialogStart()
        val restRequest = BaseRequest<Any>(
            data = mapOf(
                "searchHistory" to mapOf(
                    "memId" to AppApplication.userId
                )
            )
        )
        mApi.getUserSearchHistory(restRequest)
            .enqueue(object : ServerCallback<SearchWords>(this) {
                override fun success(
                    call: Call<BaseBean<SearchWords>>,
                    response: Response<BaseBean<SearchWords>>
                ) {
                    // The elvis branch runs only when body() is null; a body whose data is null
                    // fails at the non-null assertion instead.
                    response.body()?.let {
                        mSearchWords = it.data!!
                        successCallback?.invoke(it.data)
                    } ?: failCallback?.invoke()
                }

                override fun fail(call: Call<BaseBean<SearchWords>>, t: Throwable) {
                    failCallback?.invoke()
                }

                override fun completion() {
                    // completion dismisses the dialog that onDialogStart opened, whatever the
                    // outcome.
                    this@CourseSearchActivity.onDialogEnd()
                }
            })
    }

    /**
     * Binds mGoodsList to the adapter once, so mGoodsList must already exist. A footer line with
     * 10dp of top padding and 25dp of bottom padding marks the end of the list.
     */
    private fun initRecycleView() {
        rvSearchResultList.layoutManager = LinearLayoutManager(this)
        val adapter = SearchCourseListAdapter(mGoodsList)
        //添加item点击事件
        adapter.onItemClickListener = CourseSearchItemClickListener(rvSearchResultList, this)
        //添加尾布局
        TextView(this).apply {
            text = "已经到底啦..."
            setPadding(
                0,
                ScreenUtils.dp2px(this@CourseSearchActivity, 10f),
                0,
                ScreenUtils.dp2px(this@CourseSearchActivity, 25f)
            )
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(Color.parseColor("#ffcccccc"))
            setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                13f
            )
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }.also {
            adapter.addFooterView(it)
        }
        rvSearchResultList.adapter = adapter
    }

    /**
     * An empty or null history only hides the history panel. Otherwise it hides the results and
     * rebuilds the chip container from scratch.
     */
    private fun initSearchHistory(words: SearchWords) {
        if (words.searchHistoryList.isNullOrEmpty()) {
            llSearchHistory.visibility = View.GONE
        } else {
            rvSearchResultList.visibility = View.GONE
            llSearchHistory.visibility = View.VISIBLE
            // Old chips are removed first; without this, each redraw would add duplicate chips.
            flSearchHistory.removeAllViews()
            words.searchHistoryList?.forEach {
                // attachToRoot is false, so the chip is added explicitly by the addView call
                // below.
                val child = LayoutInflater.from(this).inflate(
                    R.layout.item_search_history_words,
                    flSearchHistory,
                    false
                )
                val stvHistoryWord: SuperTextView = child.findViewById(R.id.stvHistoryWord)
                stvHistoryWord.text = it.keywords
                flSearchHistory.addView(child)
                stvHistoryWord.setOnClickListener(
                    CourseSearchHistoryClickListener(
                        stvHistoryWord,
                        this
                    )
                )
            }
        }

    }

    /**
     * A blank or null keyword shows a toast and sends no request. Results go only to
     * successCallback; this method neither fills mGoodsList nor changes the UI state.
     */
    internal fun searchCourses(keyWords: String?, successCallback: ((List<GoodsV2>) -> Unit)? = null) {
        if (keyWords.isNullOrBlank()) {
            this.showToast("关键词不能为空")
            return
        }
        this.onDialogStart()
        val getGoodsReq = GetGoodsReq(
            keyword = keyWords
        )
        // Requests one page of up to 500 goods, starting at page index 1, with no later paging.
        val page = Page(
            pageIndex = 1,
            pageSize = 500
        )
        val restRequest = BaseRequest<Any>(
            data = mapOf(
                "goods" to getGoodsReq
            ),
            page = page
        )
        mApi.getGoodsList(restRequest)
            .enqueue(object : ServerCallback<List<GoodsV2>>(this) {
                override fun success(
                    call: Call<BaseBean<List<GoodsV2>>>,
                    response: Response<BaseBean<List<GoodsV2>>>
                ) {
                    // Both body() and its data are asserted non-null here.
                    successCallback?.invoke(response.body()!!.data!!)
                }

                override fun fail(call: Call<BaseBean<List<GoodsV2>>>, t: Throwable) {
                    // Shows the throwable's message when there is one, and a fixed retry message
                    // otherwise.
                    t.message?.let { this@CourseSearchActivity.showToast(it) } ?: this@CourseSearchActivity.showToast("搜索失败，请重试")
                }

                override fun completion() {
                    this@CourseSearchActivity.onDialogEnd()
                }
            })
    }

    /**
     * type 0 初始化状态
     *      1 显示列表
     *      2 显示无数据页面
     */
    internal fun setUIState(type: Int) {
        // Values other than 0, 1 and 2 match no branch and leave the views unchanged.
        when (type) {
            0 -> {
                rvSearchResultList.visibility = View.GONE
                noData.visibility = View.GONE
                // If the history is empty, the screen shows no panel at all.
                if (mSearchWords.searchHistoryList.isNullOrEmpty()) {
                    llSearchHistory.visibility = View.GONE
                } else {
                    initSearchHistory(mSearchWords)
                }
            }
            1 -> {
                llSearchHistory.visibility = View.GONE
                rvSearchResultList.visibility = View.VISIBLE
                noData.visibility = View.GONE
            }
            2 -> {
                rvSearchResultList.visibility = View.GONE
                llSearchHistory.visibility = View.GONE
                noData.visibility = View.VISIBLE
                noData.tv.text = "很抱歉，未搜索到任何课程~"
            }
        }
    }

    /**
     * Order matters here. mSearchWords must exist before the text watcher can call setUIState, and
     * mGoodsList must exist before initRecycleView passes it to the adapter.
     */
    override fun initParams(savedInstanceState: Bundle?) {
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        mSearchWords = SearchWords(null)
        mGoodsList = mutableListOf()
        addEditorActionListener()
        initRecycleView()
        // The history panel starts hidden for guests and on failure.
        getSearchHistory(
            failCallback = {
                llSearchHistory.visibility = View.GONE
            },
            successCallback = {
                initSearchHistory(it)
            }
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        ivClearInput.setOnClickListener {
            // Setting empty text fires onTextChanged, which hides this icon and shows the history.
            etSearchWord.setText("")
        }
        tvCancel.setOnClickListener {
            finish()
        }
        ivCleanHistory.setOnClickListener {
            // Clearing and the server call happen only when there is history. setUIState(0) then
            // runs in every case, and with an empty list it hides the history panel.
            if (!mSearchWords.searchHistoryList.isNullOrEmpty()) {
                //清空数据
                mSearchWords.searchHistoryList!!.clear()
                cleanSearchHistory()
            }
            setUIState(0)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_course_search

    override fun initViewParams() {
    }
}
