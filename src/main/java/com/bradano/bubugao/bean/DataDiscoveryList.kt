/*
 * Discovery data holding DiscoveryTitle entries and a list of Row items.
 */
package com.bradano.bubugao.bean

data class DataDiscoveryList(
        val currTitle: List<DiscoveryTitle>,
        val rows: List<Row>
)
