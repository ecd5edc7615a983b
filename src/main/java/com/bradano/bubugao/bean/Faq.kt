/*
 * Parcelable FAQ item with a title and nullable content.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Faq(val title: String, val content: String?) : Parcelable
