/*
 * One hot search keyword, held in name.
 */
package com.bradano.bubugao.bean

data class HotSearchList(val name: String)
