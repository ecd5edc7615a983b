package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// 组合商品的子商品：type 为 "0" 时是实物
@Parcelize
data class GroupGoods(val id: String, val name: String, val price: String, val type: String) : Parcelable
