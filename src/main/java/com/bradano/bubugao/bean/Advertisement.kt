package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 广告：adtype 1 图片 2 视频；adposition 00 启动页 02 浮窗 03 弹窗
 */
@Parcelize
data class Advertisement(
        val uuid: String?,
        val adtype: String?,
        val adposition: String?,
        val bebinDate: String,
        val state: Int,
        var clickType: Int?,
        val filepath: String,
        val link: String?,
        val repeatShow: String?,
        val channel: String?,
        val device: String?
) : Parcelable
