/*
 * Catalog child describing one media item. isPlayingMeda is the only mutable field, so it can be
 * flipped without copying.
 */
package com.bradano.bubugao.bean

data class Child(
        val catId: String,
        val catName: String,
        val catType: String,
        val courseId: String,
        val mediaId: String,
        val mediaUrl: String,
        val fileSize: String?,
        val freeFlag: Int,
        val duplicate: String?,
        var isPlayingMeda: Boolean
)
