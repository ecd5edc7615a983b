/*
 * Parcelable advert holding a nullable link and a nullable picture.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Advert(val adLink: String?, val adPic: String?) : Parcelable
