/*
 * Shows each person who received a gift: a circular avatar, a nickname and a pick time.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GiftPicks
import com.bradano.bubugao.utils.GlideUtils

class GiftReceiverListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<GiftPicks>)
    : BaseRvAdapter<GiftPicks>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: GiftPicks, position: Int) {
        // TextUtils.isEmpty is true for both null and "", which load the bundled example avatar
        // instead; both paths set an image, so no recycled row keeps a previous avatar.
        if (TextUtils.isEmpty(data.pickImgUrl)) GlideUtils.loadAsCircle(context, R.mipmap.example_avatar, holder.getView(R.id.ivAvatar) as ImageView)
        else GlideUtils.loadAsCircle(context, data.pickImgUrl, holder.getView(R.id.ivAvatar) as ImageView)

        holder.setText(R.id.tvNickName, data.pickUserName)
        holder.setText(R.id.tvReceiverTime, data.pickTime)
    }
}
