/*
 * Ad click request: a nullable uuid, a channel and an integer click type.
 */
package com.bradano.bubugao.bean.request

data class AdClick(val uuid: String?, val channel: String, val clickType: Int)
