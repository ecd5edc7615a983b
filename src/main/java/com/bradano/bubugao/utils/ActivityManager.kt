/*
 * Keeps an app-wide, insertion-ordered list of activities in a singleton that is created on first
 * use. Callers can reach the newest activity, finish some or all of them, and judge foreground
 * state from resume and pause counts. Finishing and removing are separate steps: only
 * finishAllActivity clears the list, so other callers must call RemoveActivity themselves.
 */
package com.bradano.bubugao.utils

import android.app.Activity
import java.util.LinkedList

class ActivityManager private constructor() {

    private val activitys = LinkedList<Activity>()

    /**
     * Returns the last element, which is the most recently added activity, and throws
     * IndexOutOfBoundsException when the list is empty.
     */
    val foregroundActivity: Activity
        get() {
            return activitys[activitys.size - 1]
        }

    fun addActivity(activity: Activity) {
        // Duplicates are ignored, so an activity added twice keeps its first position.
        if (!activitys.contains(activity))
            activitys.add(activity)
    }

    fun exit() {
        // Calls finish on each entry but leaves all of them in the list, unlike finishAllActivity.
        if (activitys.size > 0)
            for (activity in this.activitys)
                activity.finish()
    }

    fun RemoveActivity(activity: Activity) {
        if (this.activitys.contains(activity))
            this.activitys.remove(activity)
    }

    fun finishAllActivity() {
        for (i in this.activitys.indices) {
            this.activitys[i].finish()
        }
        this.activitys.clear()
    }

    // Finishes every tracked activity that is not of the given class
    fun pushActivityTop(activity: Class<*>) {
        for (i in this.activitys.indices) {
            if (activity != this.activitys[i].javaClass) {
                this.activitys[i].finish()
            }
        }
    }

    /**
     * Both counters only grow, so an even count means background. For example, resumed 3 and
     * paused 2 gives true, while 2 and 2 gives false.
     */
    private var paused: Int = 0
    private var resumed: Int = 0

    fun onActivityResumed() {
        ++resumed
    }

    fun onActivityPaused() {
        ++paused
    }

    fun appInForeground(): Boolean {
        return resumed > paused
    }


    companion object {
        private var instance: ActivityManager? = null

        fun getInstances(): ActivityManager {
            if (instance == null) {
                instance = ActivityManager()
            }
            return instance as ActivityManager
        }
    }
}
