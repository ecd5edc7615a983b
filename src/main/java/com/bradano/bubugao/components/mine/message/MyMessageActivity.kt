/*
 * Shows the signed-in user's messages as a paged, pull-to-refresh list, with an edit mode for
 * marking messages read or deleting them in bulk. Network results from getMessageList fill the
 * shared messageList, which the adapter displays, and each later screen update is derived from
 * that list. The adapter reports swipe-deletes, taps and select-all changes back through its
 * listener. The mark-read and delete requests are handed to separate callback classes that receive
 * this activity and the target position.
 */
package com.bradano.bubugao.components.mine.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.MyMessageRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataMessage
import com.bradano.bubugao.bean.RowMessage
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.activity_my_message.*
import retrofit2.Call
import retrofit2.Response

class MyMessageActivity : ToolbarActivity(), View.OnClickListener, MyMessageRvAdapter.OnClickDeleteItemListener, BaseRefreshListener {

    internal lateinit var myMessageRvAdapter: MyMessageRvAdapter

    private lateinit var service: RetrofitService

    internal var tvEdit: TextView? = null

    internal val messageList: MutableList<RowMessage> = arrayListOf()

    private var seqIds: MutableList<String> = arrayListOf()

    private var isOpenEdit: Boolean = false

    /**
     * Next page to request. It starts at 1, goes up by one after each successful load and is reset
     * to 1 by refresh().
     */
    private var page: Int = 1

    internal var pageCount: Int = 10

    /**
     * Never changed in this class, so every list request sends "0".
     */
    private var fromTs = 0

    private var isSelectAll = false

    internal var isSlideDelete = true

    internal val busEvent = BusEvent()

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.my_message_text)
    }

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getLayoutId(): Int = R.layout.activity_my_message

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initParams(extras: Bundle?) {

    }

    override fun onToolbarCreated() {
        // The right-hand toolbar text view exists only after this ViewStub is inflated. Later code
        // dereferences tvEdit with !!, so it must have run before they do.
        tvEdit = (toolBar.findViewById(R.id.right_view) as ViewStub).apply {
            layoutResource = R.layout.layout_toolbar_right_text
        }.inflate() as TextView
        tvEdit!!.text = "编辑"
        tvEdit!!.setOnClickListener(this)
    }

    override fun initViewParams() {
        pullLayout.setRefreshListener(this)
        cb_course_check_all.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        tv_all_read.setOnClickListener(this)
        // service and the adapter are lateinit and are used by getMessageList, so both must be set
        // before the first request.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        initList()
        getMessageList()
    }

    private fun getMessageList() {
        onDialogStart()
        service.getMessageList(fromTs.toString(), page.toString(), pageCount.toString())
                .enqueue(object : ServerCallback<DataMessage>(this) {
                    override fun success(call: Call<BaseBean<DataMessage>>, response: Response<BaseBean<DataMessage>>) {
                        // A first-page result replaces the list and later pages append to it. For
                        // example, after refresh page is 1, so the old rows are cleared.
                        if (page == 1) {
                            messageList.clear()
                        }
                        messageList.addAll(response.body()!!.data.rows)
                        // With pageCount 10, a third page that returns 4 rows shows the
                        // no-more-data toast. A short first page does not.
                        if (response.body()!!.data.rows.size < pageCount && page > 1) {
                            ToastUtil.showToast(this@MyMessageActivity,getString(R.string.txt_nothing_tips))
                        }
                        // When there is nothing to show, the empty layout appears and the edit
                        // button is hidden.
                        if (messageList.size == 0) {
                            layout_no_layout.visibility = View.VISIBLE
                            tvEdit!!.visibility = View.GONE
                        } else {
                            layout_no_layout.visibility = View.GONE
                            tvEdit!!.visibility = View.VISIBLE
                        }
                        // page only advances on success, so after a failure the next loadMore asks
                        // for the same page again.
                        page++
                        pullLayout.finishLoadMore()
                        pullLayout.finishRefresh()
                        // Every successful load leaves edit mode and clears its checkbox state.
                        openEditState(View.GONE, false)
                        myMessageRvAdapter.notifyDataSetChanged()
                    }

                    override fun fail(call: Call<BaseBean<DataMessage>>, t: Throwable) {
                        ToastUtil.showToast(this@MyMessageActivity, t.message)
                        // Both finish calls are made whichever gesture started the request, so the
                        // spinner stops in either case.
                        pullLayout.finishLoadMore()
                        pullLayout.finishRefresh()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    private fun initList() {
        myMessageRvAdapter = MyMessageRvAdapter(this, R.layout.item_my_message, messageList).apply {
            listener = this@MyMessageActivity
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = myMessageRvAdapter
    }

    override fun onClick(v: View?) {
        when (v) {
            tvEdit -> if (isOpenEdit) {
                openEditState(View.GONE, false)
            } else {
                openEditState(View.VISIBLE, true)
            }
            cb_course_check_all -> {
                // Flips the select-all flag and pushes the new state to every row through the
                // adapter.
                isSelectAll = if (isSelectAll) {
                    myMessageRvAdapter.setAllSelect(false)
                    false
                } else {
                    myMessageRvAdapter.setAllSelect(true)
                    true
                }
            }
            tv_delete -> {
                if (checkSelectItem()) {
                    // isSlideDelete records that this delete came from the bulk button rather than
                    // a swipe. Position 0 is passed here, and the ids string carries all selected
                    // messages.
                    isSlideDelete = false
                    deleteMessage(0, getSeqIds())
                } else {
                    ToastUtil.showToast(this, "请先选择消息")
                }
            }
            tv_all_read -> {
                if (checkSelectItem()) {
                    // The position passed is the index of the first selected message.
                    setMessageRead(messageList.indexOfFirst { it.isSelect }, getSeqIds())
                } else {
                    ToastUtil.showToast(this, "请先选择消息")
                }
            }
        }
    }

    private fun checkSelectItem(): Boolean {
        for (message in messageList) {
            if (message.isSelect) {
                return true
            }
        }
        return false
    }

    override fun selectAllState(isChecked: Boolean) {
        cb_course_check_all.isChecked = isChecked
    }

    // Joins the seq ids of the selected messages with commas
    private fun getSeqIds(): String {
        // With selected seqs "a" and "b" the result is "a,b". With no selection it is "".
        var joinedIds = ""
        // seqIds is a reused buffer, cleared on each call so earlier selections do not leak in.
        seqIds.clear()
        messageList.mapIndexed { _, rowMessage ->
            if (rowMessage.isSelect) {
                seqIds.add(rowMessage.seq)
            }
        }
        seqIds.mapIndexed { index, s ->
            joinedIds = if (index != seqIds.size - 1) {
                joinedIds + s + ","
            } else {
                joinedIds + s
            }
        }
        return joinedIds
    }


    /**
     * When edit mode opens, isSelectAll becomes false and the checkbox is unchecked. When it
     * closes, both are set to the opposite.
     */
    internal fun openEditState(visible: Int, isOpen: Boolean) {
        ll_edit.visibility = visible
        myMessageRvAdapter.setShowChoose(isOpen)
        isOpenEdit = isOpen
        isSelectAll = !isOpen
        cb_course_check_all.isChecked = !isOpen
        // The button label toggles between its two texts to match the mode.
        tvEdit!!.text = if (isOpen) "完成" else "编辑"
    }

    override fun onClickItem(position: Int, seq: String, title: String, time: String, content: String) {
        // Taps are ignored while edit mode is open, because rows are being selected then.
        if (!isOpenEdit) {
            var intent = Intent(this, MyMessageDetailsActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("time", time)
            intent.putExtra("content", content)
            startActivity(intent)
            // The detail screen gets title, time and content as extras, and the message is then
            // marked read.
            setMessageRead(position, seq)
        }
    }

    private fun setMessageRead(position: Int, seq: String) {
        onDialogStart()
        // getUserId()!! throws if no user id is available.
        service.setMessageRead(AppApplication.getUserId()!!, seq)
                .enqueue(MyMessageActivitySetMessageReadClosure(this, seq, position, this))
    }

    override fun onDelete(position: Int, seq: String) {
        // A swipe delete targets a single message at its own position.
        isSlideDelete = true
        deleteMessage(position, seq)
    }

    private fun deleteMessage(position: Int, seq: String) {
        onDialogStart()
        service.deleteMessage(AppApplication.getUserId()!!, seq)
                .enqueue(MyMessageActivityDeleteMessageClosure(this, position, this))
    }

    override fun loadMore() {
        getMessageList()
    }

    override fun refresh() {
        // Resetting page to 1 makes the next successful response replace the list.
        page = 1
        getMessageList()
    }
}
