/*
 * Holds one node of a content tree that an expandable list adapter can show, taking its level and
 * view type from the node type. Each node can be written to a Parcel and rebuilt from one,
 * together with its whole subtree, its optional selection flag and its optional material.
 * createFromParcel reads fields purely by position, so it must keep the exact order that
 * writeToParcel uses.
 */
package com.bradano.bubugao.bean

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.util.ArrayList

data class ContentTree(
        val pid: String,
        val id: String,
        val text: String,
        val duration: String,
        val mtype: String,
        val mfree: String,
        val nodeType: String,
        val isLeaf: Boolean,//叶子节点
        val children: List<ContentTree>?,//子节点
        var isSelected: Boolean?,//是否选中
        var materialInfo: Material?//节点资源信息
) : AbstractExpandableItem<ContentTree>(), MultiItemEntity, Parcelable {

    // Nodes of type "C" sit on level 0, all others on level 1
    override fun getLevel(): Int {
        return if (nodeType == "C") 0 else 1
    }

    /**
     * The view type matches getLevel, so "C" nodes get view type 0 and all others get 1.
     */
    override fun getItemType(): Int {
        return if (nodeType == "C") 0 else 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentTree> = object : Parcelable.Creator<ContentTree> {

            override fun createFromParcel(`in`: Parcel): ContentTree {
                val pid = `in`.readString()
                val id = `in`.readString()
                val text = `in`.readString()
                val duration = `in`.readString()
                val mtype = `in`.readString()
                val mfree = `in`.readString()
                val nodeType = `in`.readString()
                // Booleans travel as ints, and any nonzero value reads as true.
                val isLeaf = `in`.readInt() != 0
                var children: MutableList<ContentTree>? = null
                // A flag int says whether a children list follows. For example, a node with two
                // leaves is read as 1, then 2, then each leaf's full record.
                if (`in`.readInt() != 0) {
                    val size = `in`.readInt()
                    children = ArrayList<ContentTree>(size)
                    var i = size
                    while (i != 0) {
                        // Each child is read recursively by this same creator, so nesting follows
                        // the written tree.
                        children.add(createFromParcel(`in`))
                        --i
                    }
                }
                var isSelected: Boolean? = null
                // With a zero flag, isSelected stays null.
                if (`in`.readInt() != 0) {
                    isSelected = `in`.readInt() != 0
                }
                var materialInfo: Material? = null
                if (`in`.readInt() != 0) {
                    materialInfo = Material.CREATOR.createFromParcel(`in`)
                }
                return ContentTree(pid, id, text, duration, mtype, mfree, nodeType, isLeaf, children, isSelected, materialInfo)
            }

            override fun newArray(size: Int): Array<ContentTree?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pid)
        dest.writeString(id)
        dest.writeString(text)
        dest.writeString(duration)
        dest.writeString(mtype)
        dest.writeString(mfree)
        dest.writeString(nodeType)
        dest.writeInt((if (isLeaf) 1 else 0))
        // Null children write a single 0, so the list comes back null, while an empty list writes
        // 1 and then 0.
        if (children != null) {
            dest.writeInt(1)
            dest.writeInt(children.size)
            for (child in children) {
                // Children are written depth first, matching the recursive read.
                child.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        if (isSelected != null) {
            dest.writeInt(1)
            dest.writeInt((if (isSelected!!) 1 else 0))
        } else {
            dest.writeInt(0)
        }
        if (materialInfo != null) {
            dest.writeInt(1)
            materialInfo!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
}
