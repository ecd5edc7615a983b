/*
 * Parcelable item with an integer id, a name and an image URL.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubItem(val id: Int, val name: String, val imgUrl: String) : Parcelable
