/*
 * Catalog section with a name, an optional media URL and optional children.
 */
package com.bradano.bubugao.bean

data class Catalog(
        val catName: String,
        val mediaUrl: String?,
        val child: List<Child>?
)
