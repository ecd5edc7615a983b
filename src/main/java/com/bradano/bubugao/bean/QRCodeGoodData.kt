/*
 * Pairs a goodsId with its list of Catalog sections.
 */
package com.bradano.bubugao.bean

data class QRCodeGoodData(val goodsId: String, val catalog: List<Catalog>)
