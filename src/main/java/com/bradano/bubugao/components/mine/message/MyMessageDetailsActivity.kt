/*
 * Shows one message's title, time and content, taken from the "title", "time" and "content" intent
 * extras, on a toolbar screen with a fixed title.
 */
package com.bradano.bubugao.components.mine.message

import android.os.Bundle
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity

class MyMessageDetailsActivity : ToolbarActivity() {

    private lateinit var title: String
    private lateinit var content: String
    private lateinit var time: String

    override fun initParams(savedInstanceState: Bundle?) {
        // The caller must pass all three extras, because a missing one throws a
        // NullPointerException here.
        title = intent.getStringExtra("title")!!
        content = intent.getStringExtra("content")!!
        time = intent.getStringExtra("time")!!

        findViewById<TextView>(R.id.tv_msg_title).text = title
        findViewById<TextView>(R.id.tv_msg_time).text = time
        findViewById<TextView>(R.id.tv_msg_content).text = content
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun getToolBarId(): Int {
        return R.id.title_bar
    }

    override fun getToolBarTitle(): String {
        return "消息详情"
    }

    /**
     * No view setup happens here; all text is bound in initParams.
     */
    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {

    }
}
