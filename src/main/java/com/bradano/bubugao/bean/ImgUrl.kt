/*
 * Parcelable wrapper around a single image URL string.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ImgUrl(val url: String) : Parcelable
