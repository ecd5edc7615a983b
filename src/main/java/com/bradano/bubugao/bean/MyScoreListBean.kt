/*
 * Score list response wrapping MyScoreList entries.
 */
package com.bradano.bubugao.bean

data class MyScoreListBean(val rows: List<MyScoreList>)
