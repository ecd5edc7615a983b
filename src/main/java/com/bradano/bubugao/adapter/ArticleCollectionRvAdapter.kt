/*
 * Selectable list of ArticleCollection items, supplying the check view id and the per-item read
 * and write of the checked state to SelectRvAdapter, and binding the title and cover image.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.ArticleCollection

/**
 * 类实现描述：文集相关
 */
class ArticleCollectionRvAdapter(mContext: Context, @LayoutRes layoutId: Int, courseList: MutableList<ArticleCollection>) : SelectRvAdapter<ArticleCollection>(mContext, layoutId, courseList) {

    override fun getCheckViewId() = R.id.cb_collection

    /**
     * The selected state lives in the item itself, so it survives view recycling and is seen by
     * anyone holding the same list.
     */
    override fun isSelect(position: Int): Boolean {
        return dataList[position].isSelect
    }

    override fun setSelect(position: Int, select: Boolean) {
        dataList[position].isSelect = select
    }

    override fun onConvert(holder: ViewHolder, data: ArticleCollection, position: Int) {
        holder.setText(R.id.tv_collection_name, data.title)
        // The cover image is loaded from the item's authorImgUrl field.
        holder.setImageRes(context, data.authorImgUrl, R.id.iv_collection_cover)
    }
}
