/*
 * Forwards Aria scheduler callbacks to a Home2Fragment. setListener must run first to bind the
 * lateinit target. Each completed task, asserted non-null, then goes to taskComplete.
 */
package com.bradano.bubugao.components.home

import com.arialyy.aria.core.download.DownloadTask
import com.arialyy.aria.core.inf.AbsNormalEntity
import com.arialyy.aria.core.scheduler.AbsSchedulerListener

class `Home2Fragment$$DownloadListenerProxy` : AbsSchedulerListener<DownloadTask, AbsNormalEntity>() {

    private lateinit var obj: Home2Fragment

    override fun setListener(o: Any?) {
        obj = o as Home2Fragment
    }

    override fun onTaskComplete(task: DownloadTask?) {
        obj.taskComplete(task!!)
    }

}
