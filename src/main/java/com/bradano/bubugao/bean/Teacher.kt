/*
 * Parcelable teacher with optional name, avatar and intro.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Teacher(val name: String?, val avatar: String?, val intro: String?) : Parcelable
