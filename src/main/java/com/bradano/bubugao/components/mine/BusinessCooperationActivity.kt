/*
 * Shows business contact details. Tapping the phone or the name starts a dial of the phone text
 * through PermissionUtils.dial. Tapping the email or the address copies that text to the clipboard
 * and shows a confirming toast. All four views share this activity as their click listener, and
 * onClick tells them apart by identity.
 */
package com.bradano.bubugao.components.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View

import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.utils.PermissionUtils

import kotlinx.android.synthetic.main.activity_business_cooperation.*

class BusinessCooperationActivity : ToolbarActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_business_cooperation

    override fun getToolBarId() = R.id.common_toolbar

    override fun getToolBarTitle() = "商务合作"

    override fun initParams(savedInstanceState: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvPhone.setOnClickListener(this)
        tvName.setOnClickListener(this)
        tvEmail.setOnClickListener(this)
        tvAddress.setOnClickListener(this)
    }

    /**
     * 复制到粘贴板
     */
    private fun copyText(text: String) {
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces whatever the clipboard held with a single plain-text clip.
        cmb.primaryClip = ClipData.newPlainText("content", text)
    }

    override fun initViewParams() {
    }

    override fun onClick(v: View?) {
        when (v) {
            // Tapping the name also dials, and it uses the phone view's text, not the name's.
            tvPhone, tvName -> {
                PermissionUtils.dial(this, tvPhone.text.toString())
            }
            tvEmail -> {
                copyText(tvEmail.text.toString())
                showToast("已将 电子邮件 复制到剪贴板")
            }
            tvAddress -> {
                copyText(tvAddress.text.toString())
                showToast("已将 公司地址 复制到剪贴板")
            }
        }
    }
}
