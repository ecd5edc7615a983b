/*
 * Schedules finishing an activity, or starting another one, after a delay on one shared Handler.
 * The no-argument Handler is bound to the looper of the thread that first initializes ExitUtils.
 */
package com.bradano.bubugao.utils

import android.app.Activity
import android.content.Intent
import android.os.Handler

object ExitUtils {
    private val handler = Handler()

    fun exitDelay(activity: Activity, delayInMills: Long) {
        handler.postDelayed({ activity.finish() }, delayInMills)
    }

    fun exitDelayWithFlags(
        activity: Activity,
        target: Class<*>,
        delayInMills: Long,
        vararg flags: Int
    ) {
        // The intent is built now but started later, each flag is OR-ed in, and the calling
        // activity is not finished.
        val intent = Intent(activity, target)
        for (flag in flags) {
            intent.addFlags(flag)
        }

        handler.postDelayed({ activity.startActivity(intent) }, delayInMills)
    }

    fun exitDelayWithFlags(
        activity: Activity,
        target: Class<*>,
        delayInMills: Long,
        flagParam: Int
    ) {
        val intent = Intent(activity, target)
        // This replaces any flags on the intent. A call with exactly one flag selects this
        // overload over the vararg one.
        intent.flags = flagParam

        handler.postDelayed({ activity.startActivity(intent) }, delayInMills)
    }
}
