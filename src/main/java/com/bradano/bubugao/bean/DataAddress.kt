package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 收货地址：addressId 为 "省id,市id,区id"，dflag 为 "1" 时是默认地址
 */
@Parcelize
data class DataAddress(
        val seq: String,
        val addressId: String,
        val cname: String,
        val cmobile: String,
        val province: String,
        val city: String,
        val district: String,
        val daddr: String,
        val dflag: String
) : Parcelable
