/*
 * Named detail group pairing a name with a list of strings.
 */
package com.bradano.bubugao.bean

data class Detail(val name: String, val ary: List<String>)
