/*
 * Adds a full-size overlay view to the activity's content frame and recolors the bars for night
 * mode, returning the overlay. removeNightMode takes that same view out, sets the bar colors to
 * 0x00FFFFFF, and does nothing for null. Bar colors change only on API 21 and above, and
 * light-icon flags are added on API 23 and 26 and above.
 */
package com.bradano.bubugao.utils.ktx

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.FrameLayout

/**
 * 夜间模式
 */
fun Activity.nightMode(): View {
    val mask = View(this)
    val decorView = window.decorView
    var flag: Int = decorView.systemUiVisibility
    //21
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        //判断是否有沉浸式状态栏
        flag = if (flag and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN == 0) {
            //状态栏相关
            window.statusBarColor = 0x43817426
            flag
        } else {
            flag
        }
        //navigation bar 相关
        window.navigationBarColor = 0x43817426
        //判断是否是 M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            //判断是否是 O
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //图标黑色
                flag = flag or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }
    //设置修改后的属性
    decorView.systemUiVisibility = flag
    //半透明遮罩
    mask.setBackgroundColor(0x43817426)

    // Added with no layout params, the mask gets the FrameLayout defaults of match_parent. As the
    // last child, it draws over the content.
    val contentView = decorView.findViewById<FrameLayout>(Window.ID_ANDROID_CONTENT)
    contentView.addView(mask)
    return mask
}

/**
 * 去除夜间模式
 */
fun Activity.removeNightMode(view: View?) = view?.let {
    val decorView = window.decorView
    val contentView = decorView.findViewById<FrameLayout>(Window.ID_ANDROID_CONTENT)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The status bar color is reset under the same non-fullscreen check that was used when
        // setting it.
        if (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN == 0) {
            window.statusBarColor = 0x00FFFFFF
        }
        window.navigationBarColor = 0x00FFFFFF
    }
    contentView.removeView(view)
}
