/*
 * Manages the child accounts the user guards. The list loads when the screen starts, and tapping a
 * row opens that account's record screen. The add button opens the scanner and waits for a result.
 * A successful scan returns an account code that addMonitor sends to the server, and a successful
 * add reloads the whole list instead of inserting the new entry locally.
 */
package com.bradano.bubugao.components.mine.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.Monitor
import com.bradano.bubugao.components.common.ScanActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_account_monitor.*
import retrofit2.Call
import retrofit2.Response

/**
 * 账号监护：监护的孩子账号列表，扫孩子的账号二维码添加，点击查看监管记录
 */
class AccountMonitorActivity : ToolbarActivity() {

    companion object {
        /**
         * Request code that links the scanner's result back to onActivityResult.
         */
        const val REQ_SCAN = 1
    }

    private lateinit var mService: RetrofitService
    /**
     * Backing list of the adapter; it is cleared and refilled in place so the adapter keeps the
     * same instance.
     */
    private val mMonitors = mutableListOf<Monitor>()

    override fun getLayoutId(): Int = R.layout.activity_account_monitor

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getToolBarTitle(): String = "账号监护"

    override fun initParams(savedInstanceState: Bundle?) {
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        rvMonitor.layoutManager = LinearLayoutManager(this)
        rvMonitor.adapter = object : BaseRvAdapter<Monitor>(this, R.layout.item_account_monitor, mMonitors) {
            override fun convert(holder: ViewHolder, data: Monitor, position: Int) {
                // Each row shows only the child's remark name.
                holder.setText(R.id.tvMonitorName, data.childrenRemarks)
            }
        }.apply {
            setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    // The whole Monitor at that position is passed as an extra, so Monitor must be
                    // Serializable or Parcelable.
                    startActivity(Intent(this@AccountMonitorActivity, MonitorRecordActivity::class.java)
                            .putExtra(MonitorRecordActivity.MONITOR_INFO, mMonitors[position]))
                }

                // This list does not use child clicks.
                override fun onItemChildClick(childView: View, position: Int) {}
            })
        }
        tvAddMonitor.setOnClickListener {
            startActivityForResult(Intent(this, ScanActivity::class.java), REQ_SCAN)
        }
    }

    override fun initViewParams() {
        getMonitorList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans and other request codes are ignored.
        if (requestCode == REQ_SCAN && resultCode == Activity.RESULT_OK) {
            // The scanner must return an account.info string; a null intent or a missing value
            // throws here.
            addMonitor(data!!.getStringExtra("account.info")!!)
        }
    }

    private fun getMonitorList() {
        onDialogStart()
        mService.getMonitorList().enqueue(object : ServerCallback<List<Monitor>>(this) {
            override fun success(call: Call<BaseBean<List<Monitor>>>, response: Response<BaseBean<List<Monitor>>>) {
                // The server data replaces the list instead of being merged into it, so accounts
                // removed on the server disappear as well.
                mMonitors.clear()
                mMonitors.addAll(response.body()!!.data)
                // The adapter is asserted non-null; initView always sets it before this load
                // starts.
                rvMonitor.adapter!!.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<List<Monitor>>>, t: Throwable) {
                ToastUtil.showToast(this@AccountMonitorActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun addMonitor(accountCode: String) {
        onDialogStart()
        mService.addMonitor(accountCode).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(this@AccountMonitorActivity, "添加成功")
                // The list is fetched again so the new account appears as the server stores it.
                getMonitorList()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@AccountMonitorActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }
}
