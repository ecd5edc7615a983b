// Stand-in for Aria 3.x (not served): the base of the <Class>$$DownloadListenerProxy classes that pass task events on to the registered object.
package com.arialyy.aria.core.scheduler;

import com.arialyy.aria.core.inf.AbsNormalEntity;

public abstract class AbsSchedulerListener<TASK, ENTITY extends AbsNormalEntity> {
    public void setListener(Object obj) {
    }

    public void onTaskStart(TASK task) {
    }

    public void onTaskComplete(TASK task) {
    }

    public void onTaskFail(TASK task) {
    }
}
