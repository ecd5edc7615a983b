// Stand-in for Aria 3.x (not served): the entry point; keeps the objects registered for download events, each with its <Class>$$DownloadListenerProxy.
package com.arialyy.aria.core;

import android.util.Log;

import com.arialyy.aria.core.download.DownloadReceiver;
import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Aria {
    private static final Map<Object, AbsSchedulerListener<DownloadTask, ?>> listeners = new IdentityHashMap<>();

    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }

    /** Registers obj by the proxy class that its class name plus "$$DownloadListenerProxy" names. */
    @SuppressWarnings("unchecked")
    public static synchronized void register(Object obj) {
        try {
            Class<?> proxyClass = Class.forName(obj.getClass().getName() + "$$DownloadListenerProxy", true, obj.getClass().getClassLoader());
            AbsSchedulerListener<DownloadTask, ?> proxy = (AbsSchedulerListener<DownloadTask, ?>) proxyClass.getDeclaredConstructor().newInstance();
            proxy.setListener(obj);
            listeners.put(obj, proxy);
        } catch (ReflectiveOperationException e) {
            Log.e("Aria", "no download listener proxy for " + obj.getClass().getName(), e);
        }
    }

    public static synchronized void unRegister(Object obj) {
        listeners.remove(obj);
    }

    /** The proxies registered now, for a task event on the main looper. */
    public static synchronized List<AbsSchedulerListener<DownloadTask, ?>> registeredListeners() {
        return new ArrayList<>(listeners.values());
    }
}
