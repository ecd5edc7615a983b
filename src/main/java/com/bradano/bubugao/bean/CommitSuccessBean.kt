/*
 * Bundles paymentSn, grandTtl and a nullable giftPrimeId as strings.
 */
package com.bradano.bubugao.bean

data class CommitSuccessBean(
        val paymentSn: String,
        val grandTtl: String,
        val giftPrimeId: String?
)
