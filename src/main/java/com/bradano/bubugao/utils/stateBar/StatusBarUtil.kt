/*
 * Switches the status bar to dark text and icons on Android 6.0 and later, and does nothing on
 * older versions.
 */
package com.bradano.bubugao.utils.stateBar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

object StatusBarUtil {

    /**
     * 状态栏浅色模式：dark 为 true 时状态栏为白底，文字和图标为黑色
     */
    fun statusBarLightMode(activity: Activity, dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        if (dark) {
            activity.window.statusBarColor = Color.WHITE
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Turning the mode off clears only the light-status-bar flag, so the status bar keeps
            // its colour, white if an earlier call set it.
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
