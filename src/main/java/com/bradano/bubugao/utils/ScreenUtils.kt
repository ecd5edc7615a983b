/*
 * Screen metric helpers that read the context's display metrics; dp2px truncates, so at density 2,
 * 1.5 dp gives 3 px and 0.7 dp gives 1.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.util.TypedValue

object ScreenUtils {

    fun dp2px(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
