/*
 * Renders order items as rows showing name, spec, price, quantity and the first image. Items whose
 * status is "N" are covered by a sold-out mask and disabled. For bundle items, marked "Y", it
 * builds a nested list of the bundled goods with GoodsGroupAdapter. A flag saying whether any
 * non-bundle item counts as a book is computed at construction and recomputed in setBindList, so
 * callers replace data through that method to keep hasBook() in step.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GroupGoods
import com.bradano.bubugao.bean.OrderInfo

class GoodsRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<OrderInfo>) :
    BaseRvAdapter<OrderInfo>(context, layoutId, mDatas) {
    private var goodsGroupAdapter: GoodsGroupAdapter? = null

    /**
     * Evaluated after the base constructor has run, so it reflects the list passed in at creation.
     */
    private var hasBook: Boolean = checkHasBook()

    override fun convert(holder: ViewHolder, data: OrderInfo, position: Int) {
        holder.setText(R.id.tv_product_name, data.goodsName)

        holder.setText(R.id.tv_product_standard, "规格：" + data.yearAmt)

        val format = String.format(context.resources.getString(R.string.price_text), data.goodsAmt)
        holder.setText(R.id.tv_product_price, format)


        val format1 = String.format(context.resources.getString(R.string.product_num_text), data.amt)

        holder.setText(R.id.tv_product_count, format1)
        // Only the first image of the item is used as the cover.
        holder.setImageRes(context, data.imgUrl[0].url, R.id.riv_product_cover)

        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }

        val rlSoldOut = holder.getView(R.id.rl_sold_out) as RelativeLayout
        val tvSoldOut = holder.getView(R.id.tv_sold_out) as TextView
//        状态为 N 时显示下架遮罩并禁用点击
        if (data.activeStatus == "N") {

            rlSoldOut.visibility = View.VISIBLE
            tvSoldOut.visibility = View.VISIBLE
            // A disabled row does not fire its click listener, so sold-out items cannot be opened.
            holder.itemView.isEnabled = false
        } else {
            rlSoldOut.visibility = View.GONE
            tvSoldOut.visibility = View.GONE
            holder.itemView.isEnabled = true
        }


        val rvGroupList = holder.getView(R.id.rv_group_list) as RecyclerView
        val layoutGoodsGroup = holder.getView(R.id.layout_goods_group) as LinearLayout
//        套餐商品显示所包含的课程列表
        if (data.groupFlag == "Y") {
            layoutGoodsGroup.visibility = View.VISIBLE
            holder.setText(R.id.tv_goods_group, "套餐包含课程（" + data.groupGoods!!.size + "种）")

            // A fresh nested adapter is created on every bind, and the field keeps only the one
            // from the latest bound bundle row.
            goodsGroupAdapter = GoodsGroupAdapter(context, R.layout.item_goods_group, data.groupGoods as MutableList<GroupGoods>)
            rvGroupList.layoutManager = LinearLayoutManager(rvGroupList.context)

            rvGroupList.adapter = goodsGroupAdapter
            // Nested scrolling is turned off so the inner list scrolls with the outer one instead
            // of on its own.
            rvGroupList.isNestedScrollingEnabled = false
            rvGroupList.isFocusableInTouchMode = false
            goodsGroupAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(v: View, index: Int) {
                    // A tap on any bundled course is reported as a tap on the enclosing order row,
                    // using the outer position.
                    onItemClickListener?.onItemClick(holder.itemView, position)

                }

                override fun onItemChildClick(childView: View, position: Int) {


                }

            })
        } else {
            layoutGoodsGroup.visibility = View.GONE
        }


    }

    /**
     * The book flag is refreshed before notifyDataSetChanged so hasBook() matches the new list as
     * soon as rows redraw.
     */
    fun setBindList(list: List<OrderInfo>) {
        dataList = list
        hasBook = checkHasBook()
        notifyDataSetChanged()
    }


    /**
     * 是否包含图书：非套餐，且没有内容或内容类型为 "1"
     */
    private fun checkHasBook(): Boolean {
        dataList.forEach {
            // For example, a non-bundle item with no content, or whose first content entry has
            // type "1", makes the result true; bundle items never count.
            if (it.groupFlag != "Y" && (it.goodsContent == null || it.goodsContent[0].type == "1")) {
                return true
            }
        }
        return false
    }

    fun hasBook(): Boolean {
        return hasBook

    }
}
