/*
 * Collects a feedback message of up to 200 characters and a feedback type picked from a radio
 * group, with optional voice-recognized text, then posts them to the server. afterTextChanged
 * keeps textCount and the counter label in step with the edit box, and commitSuggestion checks
 * that count before sending. The voice popup is created in initViewParams, fills the box through
 * onResult, and is torn down in onDestroy, so initViewParams must run before any click or destroy.
 * A successful post shows a toast and closes the activity. The loading dialog opened before the
 * request is closed in completion.
 */
package com.bradano.bubugao.components.mine.setting

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup

import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.popupwindow.VoiceRecognizerPopupWindow
import com.bradano.bubugao.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_suggestion.*

import retrofit2.Call
import retrofit2.Response

class SuggestionActivity : ToolbarActivity(), TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener, VoiceRecognizerPopupWindow.RecognitionListener {

    /**
     * Codes sent to the server as strings. The numbering skips 2.
     */
    companion object {

        // 留言
        private const val SUGGESTION_TYPE_MESSAGE = 0

        // 投诉
        private const val SUGGESTION_TYPE_COMPLAINT = 1

        // 咨询
        private const val SUGGESTION_TYPE_QUESTION = 3

        // 售后
        private const val SUGGESTION_TYPE_AFTER_SALE = 4

        // 购买
        private const val SUGGESTION_TYPE_BUY = 5
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.suggestion_text)
    }

    override fun getToolBarId() = R.id.custom_toolbar

    override fun getLayoutId() = R.layout.activity_suggestion

    override fun initParams(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Assigned in initViewParams. onClick and onDestroy throw if that has not happened yet.
     */
    private lateinit var voicePopup: VoiceRecognizerPopupWindow

    private val maxTextLength = 200 // 留言最大字数上限
    /**
     * Length of the whole edit box as of the last afterTextChanged. It is not clamped to
     * maxTextLength.
     */
    private var textCount = 0 // 当前输入文字数
    private var suggestionType = SUGGESTION_TYPE_MESSAGE // 留言类型

    override fun initViewParams() {

        voicePopup = VoiceRecognizerPopupWindow(this)

        voicePopup.recogniteListener = this

        et_suggestion.addTextChangedListener(this)

        val countText = resources.getString(R.string.suggestion_word_count_text)

        // The count goes into the resource's first placeholder and the limit into the second, so
        // the label reads with 0 and 200 on open.
        tv_suggestion_word_count.text = String.format(countText, "$textCount", maxTextLength)

        rg_suggestion_type.setOnCheckedChangeListener(this)

        tv_commit_suggestion.setOnClickListener(this)

        tv_suggestion_word_count.setOnClickListener(this)
    }

    override fun onDestroy() {

        voicePopup.onDestroy()

        super.onDestroy()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Runs on typing and also on setText from onResult, so voice input updates the count too.
     */
    override fun afterTextChanged(s: Editable?) {

        textCount = et_suggestion.text.length

        val countText = resources.getString(R.string.suggestion_word_count_text)

        tv_suggestion_word_count.text = String.format(countText, "$textCount", maxTextLength)


        // Red only past the limit: 200 characters stays gray and 201 turns red. Each branch checks
        // the current colour so an unchanged colour is not set again.
        if (textCount > maxTextLength) {

            if (tv_suggestion_word_count.currentTextColor != ContextCompat.getColor(this, R.color.colorRedFF)) {

                tv_suggestion_word_count.setTextColor(ContextCompat.getColor(this, R.color.colorRedFF))
            }
        } else {

            if (tv_suggestion_word_count.currentTextColor != ContextCompat.getColor(this, R.color.colorGray66)) {

                tv_suggestion_word_count.setTextColor(ContextCompat.getColor(this, R.color.colorGray66))
            }
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        // Unlisted ids leave suggestionType unchanged. It starts at SUGGESTION_TYPE_MESSAGE before
        // any selection.
        when (checkedId) {

            R.id.rb_message -> {

                suggestionType = SUGGESTION_TYPE_MESSAGE
            }

            R.id.rb_complaint -> {

                suggestionType = SUGGESTION_TYPE_COMPLAINT
            }

            R.id.rb_question -> {

                suggestionType = SUGGESTION_TYPE_QUESTION
            }

            R.id.rb_after_sale -> {

                suggestionType = SUGGESTION_TYPE_AFTER_SALE
            }

            R.id.rb_buy -> {

                suggestionType = SUGGESTION_TYPE_BUY
            }
        }
    }

    /**
     * Rejects empty text and over-limit text with a toast before any network work. For example,
     * 205 characters shows the limit message and sends nothing.
     */
    private fun commitSuggestion() {

        val content = et_suggestion.text.toString()

        if (TextUtils.isEmpty(content)) {

            ToastUtil.showToast(this, "请输入留言内容")

            return
        }

        if (textCount > maxTextLength) {

            ToastUtil.showToast(this, "留言字数不得超过${maxTextLength}字")

            return
        }

        // The matching onDialogEnd is in the callback's completion below.
        onDialogStart()

        // Posts the type code as text, for example "3" for a question, along with the content and
        // the fixed source "APP". On failure it shows the throwable's message and keeps the
        // activity open, so the text can be sent again.
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java).commitSuggestion("$suggestionType", content, "APP").enqueue(object : ServerCallback<Any>(this) {

            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {

                ToastUtil.showToast(this@SuggestionActivity, "留言成功")

                finish()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {

                ToastUtil.showToast(this@SuggestionActivity, t.message)
            }

            override fun completion() {

                onDialogEnd()
            }
        })
    }

    override fun onClick(v: View?) {

        if (v == tv_commit_suggestion) { // 提交留言

            commitSuggestion()

        } else if (v == tv_suggestion_word_count) {

            // Tapping the counter label, not the commit button, opens the voice popup at the
            // bottom of the root layout.
            voicePopup.showAtLocation(activity_suggestion, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Appends rather than replaces, then moves the cursor to the end. The added text can push
     * textCount past the limit, and commitSuggestion then rejects it.
     */
    override fun onResult(result: String) {

        val str = et_suggestion.text.toString() + result

        et_suggestion.setText(str)

        et_suggestion.setSelection(str.length)
    }
}
