package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// 一级分类
@Parcelize
data class Normal(
        val id: Int,
        val name: String,
        val subItems: List<SubItem>,
        val advert: List<Advert>?
) : Parcelable
