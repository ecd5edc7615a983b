/*
 * Lets the user type a learning card key and submit it to the server. The confirm button is
 * enabled only while the trimmed key is non-empty. A click shows a progress dialog, wraps the key
 * in a LearnCardReq under the "studyCard" entry of a BaseRequest's extend map, and sends it
 * through addLearningCards. On success the screen shows a toast, posts a bus event so a card list
 * can refresh, and then closes itself.
 */
package com.bradano.bubugao.components.mine.learningcard

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.request.LearnCardReq
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService

import retrofit2.Call
import retrofit2.Response

class AddLearningCardActivity : ToolbarActivity() {

    /**
     * Set only in initParams; calling addLearningCard before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mApi: RetrofitService

    override fun initParams(savedInstanceState: Bundle?) {
        // The !! throws a NullPointerException if getInstance returns null.
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener { addLearningCard() }

        val etCardKey = findViewById<EditText>(R.id.etCardKey)
        etCardKey.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Uses the same trim as addLearningCard, so "   " keeps the button disabled and
                // only a real key can be sent.
                findViewById<TextView>(R.id.tvConfirm).isEnabled = s.toString().trim().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_learning_card
    }

    override fun getToolBarId(): Int {
        return R.id.toolBar
    }

    override fun getToolBarTitle(): String {
        return "添加学习卡"
    }

    override fun initViewParams() {

    }

    private fun addLearningCard() {
        onDialogStart()
        val etCardKey = findViewById<EditText>(R.id.etCardKey)
        val key = etCardKey.text.toString().trim()
        val studyCard = LearnCardReq(studyCard = key)
        // The request carries the key nested twice: extend maps "studyCard" to a LearnCardReq
        // whose own studyCard field holds the key.
        val params = BaseRequest<Any>(extend = mapOf("studyCard" to studyCard))

        mApi.addLearningCards(params)
                .enqueue(object : ServerCallback<Any>(this) {
                    // Dismisses the dialog opened in addLearningCard, so the fail and success
                    // branches do not need to.
                    override fun completion() {
                        onDialogEnd()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        showToast(t.message.toString())
                    }

                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        showToast("添加成功")
                        // The mTarget value is a plain string, so any receiver that compares
                        // against it must use exactly this spelling.
                        EventBusManager.instance.post(BusEvent().apply { mTarget = "update_learning_card_list" })
                        finish()
                    }
                })
    }
}
