/*
 * Region entry pairing a region id with its display name.
 */
package com.bradano.bubugao.bean

data class DataRegion(val region_id: String, val region_name: String)
