/*
 * Immutable data holder for five fields, each typed as Any.
 */
package com.bradano.bubugao.bean

data class AttachInfo(
        val seq: Any,
        val attName: Any,
        val attAmt: Any,
        val dflag: Any,
        val fixFlag: Any
)
