package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// 监护的孩子
@Parcelize
data class Monitor(val childrenMemId: String?, val childrenRemarks: String?) : Parcelable
