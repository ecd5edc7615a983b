/*
 * Parcelable FAQ category with a number and a question title.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FaqClassify(val number: String, val questionTitle: String) : Parcelable
