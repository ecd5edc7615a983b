/*
 * Binds each RowGoods to a category list row: it loads the image, picks a title image and count
 * caption by goodsFlag, shows the price, and opens GoodsDetailsActivity with the goods id on tap.
 * All bound values come from the passed RowGoods and the adapter's context.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.RowGoods
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.GlideUtils

class CategoryListAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mData: MutableList<RowGoods>
) : BaseRvAdapter<RowGoods>(context, layoutId, mData) {
    override fun convert(holder: ViewHolder, data: RowGoods, position: Int) {
        GlideUtils.loadImageView(
            context,
            data.imgUrl,
            holder.getView(R.id.ivCategoryTitleImage) as ImageView
        )
        val mTextView = holder.getView(R.id.tvCategoryTitle) as TextView
        // Flag "0" is goods, "1" video and "2" audio. Each case pairs its own mipmap with the
        // title and fills buy_count_text, learn_count_text or listener_count_text with
        // purchaseTtl. Only the video title lacks the leading tab. Any other flag sets neither
        // title nor count, so those views keep whatever they held.
        when (data.goodsFlag) {
            "0" -> {
                //商品
                CommonUtils.setImageText(context, mTextView, "	" + data.goodsName, R.mipmap.ic_cotegory_list_title_sign_icon, 0, 0, 12, 13)
                holder.setText(R.id.tv_already_buy,
                    String.format(context.resources.getString(R.string.buy_count_text, data.purchaseTtl))
                )
            }
            "1" -> {
                //视频
                CommonUtils.setImageText(context, mTextView, data.goodsName, R.mipmap.ic_video_title_icon2, 0, 0, 21, 13)
                holder.setText(
                    R.id.tv_already_buy,
                    String.format(context.resources.getString(R.string.learn_count_text, data.purchaseTtl))
                )
            }
            "2" -> {
                //音频
                CommonUtils.setImageText(context, mTextView, "	" + data.goodsName, R.mipmap.ic_voice_title_icon, 0, 0, 12, 13)
                holder.setText(
                    R.id.tv_already_buy,
                    String.format(context.resources.getString(R.string.listener_count_text, data.purchaseTtl))
                )
            }
        }
        // The yen sign and a space go before the value, so a price2 of "9.90" shows as "¥ 9.90".
        holder.setText(R.id.tvPrice, "¥ " + data.price2)
        // The lambda captures data, so a tap opens the goods last bound to this row, passed under
        // the key "goods_id".
        holder.getView(R.id.constrain_item_container).setOnClickListener(View.OnClickListener {
            //跳转到商品详情
            context.startActivity(
                Intent(context, GoodsDetailsActivity::class.java).putExtra(
                    "goods_id",
                    data.goodsId
                )
            )
        })

    }
}
