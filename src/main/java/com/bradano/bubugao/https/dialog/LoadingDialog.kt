/*
 * A dialog with a spinner beside a message, built in code with a horizontal LinearLayout.
 */
package com.bradano.bubugao.https.dialog

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中对话框
 */
class LoadingDialog(context: Context, message: String) : Dialog(context) {

    init {
        // Back presses and outside taps can't close it, so whoever shows it must dismiss it.
        setCancelable(false)
        // 16dp converted to pixels, e.g. 32 at density 2.0.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                text = message
                setPadding(padding, 0, 0, 0)
            })
        })
    }
}
