/*
 * Displays one FAQ entry: the toolbar title and the Faq parcelable both arrive as intent extras,
 * the entry's title goes into a text view, and its HTML content is rendered with its images
 * fetched over HTTP.
 */
package com.bradano.bubugao.components.mine

import android.os.Bundle
import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.Faq
import kotlinx.android.synthetic.main.activity_faq_detail.*
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

/**
 * 问题和答案界面
 */
class FaqDetailActivity : ToolbarActivity() {

    companion object {
        const val FAQ = "faq"
        const val TITLE = "title"
    }

    //标题
    private lateinit var mTitle: String
    //问题对象
    private lateinit var mFaq: Faq

    override fun getToolBarId(): Int = R.id.toolbar
    override fun getToolBarTitle(): String = mTitle

    override fun getLayoutId(): Int = R.layout.activity_faq_detail

    override fun initParams(savedInstanceState: Bundle?) {
        // Falls back to 问题详情 when no title extra is sent; FaqActivity always sends one.
        mTitle = intent.getStringExtra(TITLE) ?: "问题详情"
        mFaq = intent.getParcelableExtra(FAQ)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        tvFaqTitle.text = mFaq.title

        // Content is optional; when it is null, the HTML view is left empty.
        mFaq.content?.apply {
            htvFaqContent.setHtml(this, HtmlHttpImageGetter(htvFaqContent))
        }
    }
}
