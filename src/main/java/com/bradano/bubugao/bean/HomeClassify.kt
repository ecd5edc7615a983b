package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// 首页分类：classifyCode 1 课程列表，2 书本列表
@Parcelize
data class HomeClassify(
        val id: Int,
        val parentId: String?,
        val classifyName: String,
        val classifyCode: String?,
        val icon: String?,
        val sort: String?
) : Parcelable
