/*
 * Binds one home-page section per XDataIndexBean: a header with title and icon, an optional advert
 * banner and an optional embedded goods list. Banner taps read a goodsId, specialId or catId
 * parameter out of the advert link and open goods details or the category list with it. The goods
 * list is a two-column grid or a single-column list, and the nested RecyclerView is reconfigured
 * on every binding because row views are reused.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.bradano.bubugao.R
import com.bradano.bubugao.base.CircleAdvertImageLoader
import com.bradano.bubugao.bean.RowGoods
import com.bradano.bubugao.bean.XDataIndexBean
import com.bradano.bubugao.components.category.CategoryContentListActivity
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.utils.DividerGridItemDecoration
import com.bradano.bubugao.utils.ScreenUtils
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

class HomeMenuAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<XDataIndexBean>
) : BaseRvAdapter<XDataIndexBean>(context, layoutId, mDatas) {


    /**
     * Each binding replaces these, so they hold only the adapters made for the most recently bound
     * section.
     */
    private var bookListAdapter: CategoryListAdapter? = null
    private var hotCourseListAdapter: CourseRvAdapter? = null

    override fun convert(holder: ViewHolder, data: XDataIndexBean, position: Int) {
        val banner = holder.getView(R.id.iv_advert_book) as Banner
        val layout = holder.getView(R.id.linear_book_container) as LinearLayout
        val rvBook = holder.getView(R.id.rv_book) as RecyclerView
        holder.setText(R.id.tv_book_title, data.name)
        holder.setImageRes(context, data.imgUrl, R.id.iv_book_sign_icon)
        // With a null or empty subDict the banner is hidden and none of its setup below runs.
        if (data.ad.subDict==null || data.ad.subDict.isEmpty()){
            banner.visibility = View.GONE
        }else{
            banner.visibility = View.VISIBLE
            //图片加载器
            banner.setImageLoader(CircleAdvertImageLoader())
            //设置图片地址集合
            banner.setImages(data?.ad?.subDict)
            //广告位图片单击监听事件
            banner.setOnBannerListener(object : OnBannerListener{
                override fun OnBannerClick(position: Int) {
                    // Links are checked for goodsId=, then specialId=, then catId=, so a link
                    // holding several keys is routed by the first in that order; a null or empty
                    // link, or one with none of these keys, does nothing.
                    if (!TextUtils.isEmpty(data?.ad?.subDict?.get(position)?.adLink)){
                        if (data?.ad?.subDict?.get(position)?.adLink?.contains("goodsId=") == true) {
                            val keyIndex = data?.ad?.subDict?.get(position)?.adLink?.indexOf("goodsId=")!!
                            if (keyIndex != -1) {
                                val intent = Intent(context, GoodsDetailsActivity::class.java)
                                // The id is the text after "goodsId=" up to the next "&", passed
                                // as a String: for "x?goodsId=A12&from=ad" the substring is
                                // "goodsId=A12&from=ad", the replace leaves "A12&from=ad" and
                                // substringBefore gives "A12"; with no "&" the rest of the link is
                                // used.
                                intent.putExtra("goods_id", data?.ad?.subDict?.get(position)?.adLink?.substring(keyIndex)?.replace("goodsId=","")?.substringBefore("&") )
                                context.startActivity(intent)
                            }

                        } else if (data?.ad?.subDict?.get(position)?.adLink?.contains("specialId=")== true) {
                            val keyIndex = data?.ad?.subDict?.get(position)?.adLink?.indexOf("specialId=")!!
                            val link = data?.ad?.subDict?.get(position)?.adLink?.substring(keyIndex)?.replace("specialId=","")?.substringBefore("&")
                            // Same extraction as for goodsId but parsed to an Int, so
                            // "specialId=12&x=1" gives "12" and then 12.
                            val specialId  = link!!.toInt()
                            if (keyIndex != -1) {
                                // Only specialId carries the value here; cat_id and catId1 are 0
                                // and keyword is empty.
                                val intent = Intent(context, CategoryContentListActivity::class.java)
                                intent.putExtra("specialId", specialId)
                                intent.putExtra("cat_id", 0)
                                intent.putExtra("keyword", "")
                                intent.putExtra("catId1", 0)
                                context.startActivity(intent)
                            }
                        } else if (data?.ad?.subDict?.get(position)?.adLink?.contains("catId=")== true) {
                            val keyIndex = data?.ad?.subDict?.get(position)?.adLink?.indexOf("catId=")!!
                            val link = data?.ad?.subDict?.get(position)?.adLink?.substring(keyIndex)?.replace("catId=","")?.substringBefore("&")
                            val catId  = link!!.toInt()
                            if (keyIndex != -1) {
                                // Here cat_id carries the parsed id and specialId is 0, the
                                // reverse of the specialId branch.
                                val intent = Intent(context, CategoryContentListActivity::class.java)
                                intent.putExtra("cat_id", catId)
                                intent.putExtra("keyword", "")
                                intent.putExtra("catId1", 0)
                                intent.putExtra("specialId", 0)
                                context.startActivity(intent)
                            }
                        }
                    }
                }
            })
            // start() comes after the loader, images and listener are set, so the banner runs with
            // them.
            banner.start()
        }


        // The goods area appears only when the list has items and activeStatus is exactly "Y";
        // otherwise the whole container is gone.
        if (data.goodsList != null && !data.goodsList.isEmpty() && data.activeStatus == "Y") {
            layout.visibility = View.VISIBLE
            // The cast requires rv_book's parent to be a LinearLayout; the margins are changed in
            // place on the existing params.
            val layoutParams = rvBook.layoutParams as LinearLayout.LayoutParams

            // The first item's goodsFlag alone picks the layout for the whole list: "0" gives a
            // two-column grid with 5 dp side margins, any other value a single-column list with no
            // margins.
            if (data.goodsList[0].goodsFlag=="0"){
                layoutParams.leftMargin = ScreenUtils.dp2px(context,5f)
                layoutParams.rightMargin = ScreenUtils.dp2px(context,5f)
                bookListAdapter = CategoryListAdapter(
                    context,
                    R.layout.item_category_content_list,
                    data.goodsList as MutableList<RowGoods>
                )

                rvBook.layoutManager = GridLayoutManager(rvBook.context, 2)
                // Rows are reused, so the divider is added only when none is attached; without
                // this check each rebinding would stack another divider.
                if (rvBook.itemDecorationCount == 0) rvBook.addItemDecoration(DividerGridItemDecoration(rvBook.context))
                rvBook.adapter = bookListAdapter
                rvBook.isNestedScrollingEnabled = false
                rvBook.isFocusableInTouchMode = false
                rvBook.requestFocus()
            }else{
                layoutParams.leftMargin = ScreenUtils.dp2px(context,0f)
                layoutParams.rightMargin = ScreenUtils.dp2px(context,0f)
                hotCourseListAdapter =
                    CourseRvAdapter(
                        context,
                        R.layout.item_couse,
                        data.goodsList as MutableList<RowGoods>
                    )
                rvBook.layoutManager = LinearLayoutManager(rvBook.context)
                // A reused row may still carry the grid divider from an earlier "0" binding;
                // removing index 0 clears it, since the grid branch adds at most one.
                if (rvBook.itemDecorationCount > 0) rvBook.removeItemDecorationAt(0)
                rvBook.adapter = hotCourseListAdapter
                rvBook.isNestedScrollingEnabled = false
                rvBook.isFocusableInTouchMode = false
                rvBook.requestFocus()
            }

        } else {
            layout.visibility = View.GONE
        }

        // The header opens the category list filtered by this section's id as specialId, with the
        // same zero and empty extras as the banner's specialId branch.
        holder.getView(R.id.rl_classify_container).setOnClickListener {
            val intent = Intent(context, CategoryContentListActivity::class.java)
            intent.putExtra("specialId", data.id)
            intent.putExtra("cat_id", 0)
            intent.putExtra("keyword", "")
            intent.putExtra("catId1", 0)
            context.startActivity(intent)
        }

    }

}
