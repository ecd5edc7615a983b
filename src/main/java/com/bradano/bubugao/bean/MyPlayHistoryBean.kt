/*
 * Play history response wrapping RowMyPlayHistory rows.
 */
package com.bradano.bubugao.bean

data class MyPlayHistoryBean(val rows: List<RowMyPlayHistory>)
