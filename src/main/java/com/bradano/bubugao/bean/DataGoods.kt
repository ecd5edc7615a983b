/*
 * Goods response wrapping a list of RowGoods rows.
 */
package com.bradano.bubugao.bean

data class DataGoods(val rows: List<RowGoods>)
