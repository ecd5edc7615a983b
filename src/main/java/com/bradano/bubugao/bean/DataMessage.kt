/*
 * Message list response wrapping RowMessage rows.
 */
package com.bradano.bubugao.bean

data class DataMessage(val rows: List<RowMessage>)
