/*
 * Plain event holder; isEqual reads and writes the equal field, which @JvmField exposes to Java
 * directly.
 */
package com.bradano.bubugao.eventbus

/**
 * EventBus 传递的事件：mTarget 区分事件，其余字段携带数据
 */
class BusEvent {
    var mTarget: String? = null
    var mMsg: Any? = null
    var position: Int = 0
    var num: Int = 0
    var tag: String? = null
    @JvmField
    var equal: Boolean = false
    var isEqual: Boolean
        get() = equal
        set(value) {
            equal = value
        }
}
