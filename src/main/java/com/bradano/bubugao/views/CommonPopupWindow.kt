/*
 * Base popup class. intitPop is open and runs from init, so a subclass override runs before the
 * subclass's own properties are initialized. Subclasses share view, context and backgroundAlpha
 * for dimming the host window.
 */
package com.bradano.bubugao.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 弹窗的基类：加载布局作为内容，宽度铺满，点击外部关闭
 */
open class CommonPopupWindow(protected val context: Context, @LayoutRes layoutId: Int) : PopupWindow(context) {

    /**
     * Inflated with a null parent, so the root's layout params are dropped and the popup's size
     * comes from intitPop.
     */
    protected val view: View = LayoutInflater.from(context).inflate(layoutId, null)

    init {
        contentView = view
        intitPop()
    }

    open fun intitPop() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * 设置窗口背景的透明度
     */
    protected fun backgroundAlpha(alpha: Float) {
        // Requires the context to be an Activity, or the cast fails; 0.5 dims the whole window to
        // half, and 1 restores it.
        val window = (context as Activity).window
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }
}
