/*
 * Parcelable coupon carrying seq, couponAmt, couConAmt and a nullable dateTo, all as strings.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CouponInfo(
        val seq: String,
        val couponAmt: String,
        val couConAmt: String,
        val dateTo: String?
) : Parcelable
