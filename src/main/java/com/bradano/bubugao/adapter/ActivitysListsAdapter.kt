/*
 * Binds catalog sections, showing each section's name and, when it has children, a vertical nested
 * list driven by a CataLogListAdapter. That inner adapter receives the child items, this adapter's
 * full dataList and the click listener supplied by the caller, so clicks in any nested row report
 * through the same listener.
 */
package com.bradano.bubugao.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Catalog
import com.bradano.bubugao.bean.Child

/**
 * 活动目录的适配器
 */
class ActivitysListsAdapter @JvmOverloads constructor(
        context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Catalog>,
        var listener: CataLogListAdapter.OnClickMediaListener?)
    : BaseRvAdapter<Catalog>(context, layoutId, mDatas) {

    /**
     * 目录适配器
     */
    private var cataLogListAdapter: CataLogListAdapter? = null
    /**
     * 目录列表
     */
    private var listCatalog: RecyclerView? = null

    @SuppressLint("WrongConstant")
    override fun convert(holder: BaseRvAdapter.ViewHolder, data: Catalog, position: Int) {
        holder.setText(R.id.tv_catalog_title, data.catName)

        listCatalog = holder.getView(R.id.listCata) as RecyclerView
        // When child is null, the nested list's layout manager and adapter are left as they were,
        // so a recycled holder keeps its previous contents.
        if (data.child != null) {
            cataLogListAdapter = CataLogListAdapter(context, R.layout.item_catalog_list, data.child as MutableList<Child>, dataList, this.listener)
            // A new LinearLayoutManager is set on every bind, giving the nested list a vertical
            // layout.
            listCatalog!!.layoutManager = LinearLayoutManager(listCatalog!!.context)
            listCatalog!!.adapter = cataLogListAdapter
        }
    }
}
