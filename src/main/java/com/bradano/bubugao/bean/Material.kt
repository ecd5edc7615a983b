/*
 * Hand-written Parcelable for a resource name and its address list. writeToParcel and
 * createFromParcel must use the same order: name, a presence flag, then the count, then the
 * masterAddress and resolvingPower of each address.
 */
package com.bradano.bubugao.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程目录节点的资源：urlList 为各清晰度的播放地址
 */
data class Material(val name: String?, val urlList: List<MediaAddress>?) : Parcelable {

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Material> = object : Parcelable.Creator<Material> {

            override fun createFromParcel(`in`: Parcel): Material {
                val name = `in`.readString()
                var urlList: MutableList<MediaAddress>? = null
                // A flag of 0 restores a null list. An empty list is distinct: it is written as 1
                // followed by count 0 and comes back as an empty ArrayList.
                if (`in`.readInt() != 0) {
                    urlList = ArrayList()
                    // The until range is built once, so the count is read before any address
                    // strings.
                    for (i in 0 until `in`.readInt()) {
                        // Arguments are evaluated left to right, so the first string read is the
                        // one written from masterAddress and the second the one written from
                        // resolvingPower.
                        urlList.add(MediaAddress(`in`.readString(), `in`.readString()))
                    }
                }
                return Material(name, urlList)
            }

            override fun newArray(size: Int): Array<Material?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        if (urlList != null) {
            dest.writeInt(1)
            dest.writeInt(urlList.size)
            for (address in urlList) {
                dest.writeString(address.masterAddress)
                dest.writeString(address.resolvingPower)
            }
        } else {
            dest.writeInt(0)
        }
    }
}
