/*
 * One search keyword entry, held in name.
 */
package com.bradano.bubugao.bean

data class MySearchList(val name: String)
