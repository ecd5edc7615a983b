/*
 * Shows one text page chosen by an integer type taken from the launching intent. The type picks
 * the toolbar title, is sent as a string to getStationInfo, and picks which field of the returned
 * DataStationInfo is rendered as HTML in a WebView. A loading dialog opened before the request is
 * closed in completion, and a failure shows the throwable's message as a toast.
 */
package com.bradano.bubugao.components.mine.setting

import android.os.Bundle
import android.webkit.WebView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.DataStationInfo
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import retrofit2.Call
import retrofit2.Response

/**
 * 页面-关于
 */
class AgreementActivity : ToolbarActivity() {
    companion object {
        const val TYPE_PARAM = "type"
        const val TYPE_SERVICE_PROTOCOL = 5//服务协议
        const val TYPE_USER_PROTOCOL = 6//用户协议
        const val TYPE_COPYRIGHT = 7//版权
        const val TYPE_ABOUT = 8//关于
    }

    /**
     * Stays 6 unless initParams reads another value; the title and the content both switch on it,
     * so they match the intent only after initParams has run.
     */
    private var type: Int = TYPE_USER_PROTOCOL
    private val service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

    override fun getToolBarId() = R.id.toolbar

    override fun getToolBarTitle(): String {
        return when (type) {
            TYPE_SERVICE_PROTOCOL -> getString(R.string.service_protocol_text)
            TYPE_USER_PROTOCOL -> resources.getString(R.string.protocol_text)
            TYPE_COPYRIGHT -> resources.getString(R.string.copyright_text)
            else -> resources.getString(R.string.about_us_text)
        }
    }

    override fun getLayoutId() = R.layout.activity_agreement

    override fun initParams(bundle: Bundle?) {
        // A missing extra keeps the user-protocol type 6.
        type = intent.getIntExtra(TYPE_PARAM, TYPE_USER_PROTOCOL)
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initViewParams() {
        loadData()
    }

    override fun loadData() {
        onDialogStart()
        // The type goes to the server as its decimal string, so 7 becomes "7".
        service.getStationInfo(type.toString()).enqueue(object : ServerCallback<DataStationInfo>(this) {
            override fun success(call: Call<BaseBean<DataStationInfo>>, response: Response<BaseBean<DataStationInfo>>) {
                // body()!! throws if the response has no body; the HTML is loaded with a null
                // encoding argument, relying on the charset given in the MIME type.
                findViewById<WebView>(R.id.wv).loadData(getContent(response.body()!!.data), "text/html; charset=UTF-8", null)
            }

            override fun fail(call: Call<BaseBean<DataStationInfo>>, t: Throwable) {
                ToastUtil.showToast(this@AgreementActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun getContent(info: DataStationInfo): String {
        // Mirrors getToolBarTitle's branches, so any type other than 5, 6 or 7, including 8,
        // renders aboutUs.
        return when (type) {
            TYPE_SERVICE_PROTOCOL -> info.serviceContract.cvalue
            TYPE_USER_PROTOCOL -> info.userContract.cvalue
            TYPE_COPYRIGHT -> info.lincense.cvalue
            else -> info.aboutUs.cvalue
        }
    }
}
