/*
 * Wraps EventBus's default bus behind one shared instance. register and unregister check
 * isRegistered first, so repeating either call does nothing. post delivers to whatever is
 * registered on that bus.
 */
package com.bradano.bubugao.eventbus

import org.greenrobot.eventbus.EventBus

class EventBusManager private constructor() {

    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    companion object {
        @JvmField
        val instance = EventBusManager()

        @JvmStatic
        fun getInstance(): EventBusManager = instance
    }
}
