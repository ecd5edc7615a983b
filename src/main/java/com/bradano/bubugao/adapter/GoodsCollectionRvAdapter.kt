/*
 * Binds a selectable list of saved goods on top of SelectRvAdapter. The selection flag is stored
 * on each GoodsCollection item through isSelect and setSelect rather than in the adapter.
 * getCheckViewId names the checkbox that toggles it. onConvert fills the name, prices and cover,
 * then shows or hides a sold-out overlay.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GoodsCollection

class GoodsCollectionRvAdapter(mContext: Context, @LayoutRes layoutId: Int, courseList: MutableList<GoodsCollection>)
    : SelectRvAdapter<GoodsCollection>(mContext, layoutId, courseList) {

    override fun getCheckViewId(): Int {
        return R.id.cb_product_collection
    }

    /**
     * Reading and writing the flag on the item keeps selection tied to the data, so it survives
     * view recycling; position must be a valid index into dataList.
     */
    override fun isSelect(position: Int): Boolean {
        return dataList[position].isSelect
    }

    override fun setSelect(position: Int, select: Boolean) {
        dataList[position].isSelect = select
    }

    override fun onConvert(holder: ViewHolder, data: GoodsCollection, position: Int) {
        holder.setText(R.id.tv_product_collection_name, data.goodsName) //商品名称
        // price2 is shown as the selling price and price1 as the market price, both formatted
        // through the same price_text resource.
        holder.setText(
            R.id.tv_product_collection_price, //售价
            String.format(
                context.resources.getString(R.string.price_text),
                data.price2
            )
        )
        holder.setText(
            R.id.tv_product_collection_market_price, //市场价
            String.format(
                context.resources.getString(R.string.price_text),
                data.price1
            )
        )
        holder.setImageRes(context, data.imgUrl, R.id.iv_product_collection_cover)

        val rl = holder.getView(R.id.rl_sold_out) as RelativeLayout
        val tv = holder.getView(R.id.tv_sold_out) as TextView
        val checkBox = holder.getView(R.id.cb_product_collection) as CheckBox

        // Only the exact string "N" counts as sold out; null or any other status takes the else
        // branch. A sold-out row's checkbox is disabled, and the row itself is enabled only while
        // getIsSelectMode() is true.
        if (data.activeStatus == "N") {
            rl.visibility = View.VISIBLE
            tv.visibility = View.VISIBLE
            holder.itemView.isEnabled = getIsSelectMode()
            checkBox.isEnabled = false
        } else {
            // Every property set in the sold-out branch is reset here because holders are recycled
            // between rows.
            rl.visibility = View.GONE
            tv.visibility = View.GONE
            holder.itemView.isEnabled = true
            checkBox.isEnabled = true
        }
    }
}
