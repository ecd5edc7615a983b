/*
 * Shows the user's course rows in one of two modes, chosen by the "type" intent extra: an offline
 * list or a watch history. initParams builds the adapter over mDatas. initViewParams then attaches
 * the adapter and fetches the list from the endpoint that matches the mode, and each success
 * callback refills mDatas in place and switches between the empty layout and the list. Edit-mode,
 * check-all and delete hooks drive the adapter's selection, and a delete sends the comma-joined
 * playIds of the selected rows. Tapping a row opens another screen for a result, and a RESULT_OK
 * return reloads the list.
 */
package com.bradano.bubugao.components.mine

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.MyCourseRvAdapter
import com.bradano.bubugao.adapter.SelectRvAdapter
import com.bradano.bubugao.base.EditableActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.MyPlayHistoryBean
import com.bradano.bubugao.bean.RowMyPlayHistory
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.components.course.CourseDetailsActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_my_course.*
import retrofit2.Call
import retrofit2.Response

class MyCourseActivity : EditableActivity(), BaseRvAdapter.OnItemClickListener, SelectRvAdapter.OnSelectAllChangedListener {


    /**
     * Mode flag, either TYPE_OFFLINE or TYPE_HISTORY. It is read once in initParams, defaulting to
     * TYPE_OFFLINE, and then decides the title, endpoint, delete behaviour, click routing and
     * reload.
     */
    private var type: Int = 0
    /**
     * page and pageCount are sent to both list endpoints as strings. The success callbacks only
     * replace mDatas when page is 1, so with these values every load replaces the whole list with
     * up to 100 rows.
     */
    private var page = 1
    private var pageCount = 100
    /**
     * List handed to the adapter. It is cleared, refilled and filtered in place, and each change
     * is followed by notifyDataSetChanged so the adapter redraws.
     */
    private var mDatas: MutableList<RowMyPlayHistory> = mutableListOf()
    private lateinit var myCourseRvAdapter: MyCourseRvAdapter
    private lateinit var playerId: String
    private val service = RetrofitUtils.instance!!.create(RetrofitService::class.java)
    /**
     * Request code used when opening a row's screen. onActivityResult does not check it and
     * reloads on any RESULT_OK.
     */
    private val REFRESH_STATE = 1000
    private var isEditState = false


    override fun getLayoutId(): Int {
        return R.layout.activity_my_course
    }

    override fun getToolBarId(): Int {
        return R.id.simple_customer_toolbar
    }

    override fun onItemChildClick(childView: View, position: Int) {

    }

    override fun initParams(savedInstanceState: Bundle?) {
        // Must run before the views are set up, because initViewParams and getToolBarTitle both
        // branch on type.
        type = intent.getIntExtra("type", TYPE_OFFLINE)
        myCourseRvAdapter = MyCourseRvAdapter(this, R.layout.item_my_course, this.mDatas)
        myCourseRvAdapter.onSelectAllChangedListener = this
        myCourseRvAdapter.setOnItemClickListener(this)
    }

    override fun initViewParams() {
        rv_course.setLayoutManager(LinearLayoutManager(this))
        rv_course.setItemAnimator(null)
        rv_course.adapter = myCourseRvAdapter
        if (type == TYPE_OFFLINE) {
            loadOfflineList()
        } else {
            loadWatchHistory()
        }
    }

    override fun getToolBarTitle(): String {
        return if (type == TYPE_OFFLINE) {
            this.resources.getString(R.string.offline_center_text)
        } else {
            this.resources.getString(R.string.history_text)
        }
    }

    override fun getEditBar(): ViewGroup {
        return ll_course_edit_bar
    }

    override fun getCheckAllButton(): CheckBox {
        return cb_course_check_all
    }

    override fun onDelete() {
        // Only the history mode sends a delete request; in offline mode this hook does nothing.
        if (type == TYPE_HISTORY) {
            deleteWatchHistory(getSelectIds())
        }
    }

    override fun onCheckAll(isChecked: Boolean) {
        myCourseRvAdapter.setSelectAll(isChecked)
    }

    override fun onEditStatusChanged(isEditable: Boolean) {
        this.isEditState = isEditable
        myCourseRvAdapter.showSelection(isEditable)
    }

    /**
     * Called by the adapter when its selection changes to or from every row being selected, so the
     * check-all state follows per-row selection.
     */
    override fun onSelectAllChanged(isSelectAll: Boolean) {
        cbCheckAll.isChecked = isSelectAll
    }

    override fun onItemClick(itemView: View, position: Int) {
        val intent = Intent()
        if (type == TYPE_HISTORY) {
            // A positive bookingId opens course details with the booking, course and image extras.
            // Zero or a negative value opens goods details by goodsId, and offline rows open the
            // video player with the row's url and name.
            if (mDatas[position].bookingId > 0) {
                intent.setClass(this@MyCourseActivity, CourseDetailsActivity::class.java)
                intent.putExtra("bookingId", mDatas[position].bookingId.toString())
                intent.putExtra("courseId", mDatas[position].courseId.toString())
                intent.putExtra("imgUrl", mDatas[position].imgUrl)
            } else {
                intent.setClass(this@MyCourseActivity, GoodsDetailsActivity::class.java)
                intent.putExtra("goods_id", mDatas[position].goodsId.toString())
            }
        } else {
            intent.setClass(this@MyCourseActivity, VideoPlayActivity::class.java)
            intent.putExtra("vedio_url", mDatas[position].url)
            intent.putExtra("vedio_name", mDatas[position].name)
        }
        startActivityForResult(intent, REFRESH_STATE)
    }

    /**
     * 获取观看记录
     */
    private fun loadWatchHistory() {
        onDialogStart()
        service.getWatchHistory("0", page.toString(), pageCount.toString()).enqueue(object : ServerCallback<MyPlayHistoryBean>(this) {
            override fun success(call: Call<BaseBean<MyPlayHistoryBean>>, response: Response<BaseBean<MyPlayHistoryBean>>) {
                // Only the first page replaces the list. An empty result shows layout_no_layout
                // and hides the list and edit bar; otherwise the list is shown, but the edit bar
                // is not made visible again here.
                if (page == 1) {
                    mDatas.clear()
                    mDatas.addAll(response.body()!!.data.rows)
                    if (mDatas.size == 0) {
                        layout_no_layout.visibility = View.VISIBLE
                        rv_course.visibility = View.GONE
                        ll_course_edit_bar.visibility = View.GONE
                    } else {
                        layout_no_layout.visibility = View.GONE
                        rv_course.visibility = View.VISIBLE
                    }
                }
                myCourseRvAdapter.notifyDataSetChanged()
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<MyPlayHistoryBean>>, t: Throwable) {
                ToastUtil.showToast(this@MyCourseActivity, t.message)
                onDialogEnd()
            }
            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * 删除观看记录
     */
    private fun deleteWatchHistory(id: String) {
        // getSelectIds returns "" when no row is selected, so an empty selection sends no request.
        if (id == "") {
            return
        }
        service.deleteWatchHistory(id, "").enqueue(object : ServerCallback<MyPlayHistoryBean>(this) {
            override fun success(call: Call<BaseBean<MyPlayHistoryBean>>, response: Response<BaseBean<MyPlayHistoryBean>>) {
                ToastUtil.showToast(this@MyCourseActivity, "删除成功")
                // Drops the selected rows locally instead of refetching. This relies on the
                // isSelect flags staying unchanged between getSelectIds and this callback; an
                // empty result then switches to the empty layout.
                mDatas.removeAll { it.isSelect }
                if (mDatas.size == 0) {
                    layout_no_layout.visibility = View.VISIBLE
                    rv_course.visibility = View.GONE
                    ll_course_edit_bar.visibility = View.GONE
                } else {
                    layout_no_layout.visibility = View.GONE
                    rv_course.visibility = View.VISIBLE
                }
                myCourseRvAdapter.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<MyPlayHistoryBean>>, t: Throwable) {
                ToastUtil.showToast(this@MyCourseActivity, t.message)
            }

            override fun completion() {}
        })
    }

    /**
     * Joins the playIds of the selected rows with commas. For example, selected playIds 5 and 9
     * build "5,9,", and the final substring cuts the trailing comma to give "5,9"; with no
     * selection the result is "".
     */
    private fun getSelectIds(): String {
        val selectString = StringBuilder("")
        mDatas.forEach {
            if (it.isSelect) {
                selectString.append("${it.playId},")
            }
        }
        if (selectString.toString() == "") {
            return ""
        }

        return selectString.substring(0, selectString.length - 1)
    }

    private fun loadOfflineList() {
        onDialogStart()
        // Same flow as loadWatchHistory, but it calls getOfflineList and fills the list the video
        // player opens from.
        service.getOfflineList("0", page.toString(), pageCount.toString()).enqueue(object : ServerCallback<MyPlayHistoryBean>(this) {
            override fun success(call: Call<BaseBean<MyPlayHistoryBean>>, response: Response<BaseBean<MyPlayHistoryBean>>) {
                if (page == 1) {
                    mDatas.clear()
                    mDatas.addAll(response.body()!!.data.rows)
                    if (mDatas.size == 0) {
                        layout_no_layout.visibility = View.VISIBLE
                        rv_course.visibility = View.GONE
                        ll_course_edit_bar.visibility = View.GONE
                    } else {
                        layout_no_layout.visibility = View.GONE
                        rv_course.visibility = View.VISIBLE
                    }
                }
                myCourseRvAdapter.notifyDataSetChanged()
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<MyPlayHistoryBean>>, t: Throwable) {
                ToastUtil.showToast(this@MyCourseActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only on RESULT_OK, picking the endpoint by type. Because page stays 1, the
        // reload fully replaces mDatas.
        if (RESULT_OK == resultCode) {
            if (type == TYPE_OFFLINE) {
                loadOfflineList()
            } else {
                loadWatchHistory()
            }
        }
    }

    companion object {

        public const val TYPE_OFFLINE: Int = 0
        public const val TYPE_HISTORY: Int = 1

    }

}
