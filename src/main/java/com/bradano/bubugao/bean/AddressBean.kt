package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// 地址增删改后返回的完整地址列表
@Parcelize
data class AddressBean(val data: List<DataAddress>?) : Parcelable
