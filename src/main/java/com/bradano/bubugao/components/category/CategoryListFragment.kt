/*
 * Shows one category's page: a banner of ads, a second-level category list and a grid of hot
 * goods, all drawn from the Normal passed in through getInstance. initParams builds the Retrofit
 * service, then initViewParams reads the arguments, binds both lists to their adapters and starts
 * the request. The request fills the two lists, and the adapters are told to redraw. Banner clicks
 * read an id from the ad link and open a goods detail page or a category content list.
 */
package com.bradano.bubugao.components.category

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CategoryHotGoodsAdapter
import com.bradano.bubugao.adapter.CategorySecondLevelAdapter
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.Advert
import com.bradano.bubugao.bean.DataCategoryList
import com.bradano.bubugao.bean.HotGoodsRow
import com.bradano.bubugao.bean.Normal
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ToastUtil
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import retrofit2.Call
import retrofit2.Response

/**
 * Describe:分类列表
 */
class CategoryListFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_category_content

    /**
     * Set in initViewParams from the "type" argument; the code after that point unwraps it with
     * !!.
     */
    private var categoryNor: Normal? = null

    /**
     * The same list objects are given to the adapters in initList, so the callback only appends to
     * them; replacing them with new lists would leave the adapters showing the old ones.
     */
    private var mDatas: MutableList<Normal> = mutableListOf()
    private var hotDatas: MutableList<HotGoodsRow> = mutableListOf()

    private lateinit var categoryAdapter: CategorySecondLevelAdapter
    private lateinit var hotGoodsAdapter: CategoryHotGoodsAdapter

    companion object {
        /**
         * Puts the Normal in the arguments under "type", the key initViewParams reads back.
         */
        fun getInstance(normal: Normal): CategoryListFragment {
            val fragment = CategoryListFragment()
            val bundle = Bundle()
            bundle.putParcelable("type", normal)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var service: RetrofitService

    override fun initParams(bundle: Bundle?) {
        // getCategoryList uses this lateinit field, so it must be assigned before initViewParams
        // runs.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initViewParams() {
        // Throws if the fragment was made without arguments, as getInstance always sets them.
        categoryNor = arguments!!.getParcelable("type")

        // The adapters must exist before the callback calls notifyDataSetChanged, so initList runs
        // before the request.
        initList()
        getCategoryList()
        // The banner is shown and loaded only when the category has ads; otherwise it takes no
        // space.
        if (!categoryNor!!.advert.isNullOrEmpty()) {
            view!!.findViewById<Banner>(R.id.banner).visibility = View.VISIBLE
            loadBanner(categoryNor!!.advert!!)
        } else {
            view!!.findViewById<Banner>(R.id.banner).visibility = View.GONE
        }
    }

    private fun getCategoryList() {
        onDialogStart()
        // The category id is sent as a string.
        service.getCategoryList(categoryNor!!.id.toString(), "1")
            .enqueue(object : ServerCallback<DataCategoryList>(context!!) {
                override fun success(call: Call<BaseBean<DataCategoryList>>, response: Response<BaseBean<DataCategoryList>>) {
                    // If the fragment's view is gone by the time the response arrives, no view or
                    // list is touched.
                    if (view == null) return
                    // Items are appended, not replaced, so a second call would add to what is
                    // already listed.
                    mDatas.addAll(response.body()!!.data.normal)
                    hotDatas.addAll(response.body()!!.data.hotGoods.rows)
                    // The recommend section is hidden when the response holds no hot goods.
                    view!!.findViewById<LinearLayout>(R.id.linear_recommend).visibility = if (hotDatas.size != 0) View.VISIBLE else View.GONE
                    categoryAdapter.notifyDataSetChanged()
                    hotGoodsAdapter.notifyDataSetChanged()
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<DataCategoryList>>, t: Throwable) {
                    if (view == null) return
                    ToastUtil.showToast(context, t.message)


                }

                // Ends the loading dialog as well, so the dialog is closed on both the success
                // path and the failure path.
                override fun completion() {
                    onDialogEnd()
                }
            })
    }


    private fun loadBanner(advert: List<Advert>) {

        view!!.findViewById<Banner>(R.id.banner).setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                // setImages is given the Advert list, so each path is an Advert, and its picture
                // is loaded with Glide.
                val adPic = (path as Advert).adPic
                GlideUtils.loadImageView(context!!,
                    adPic,
                    imageView!!
                )
            }


        })

        view!!.findViewById<Banner>(R.id.banner).setImages(advert) //图片
        view!!.findViewById<Banner>(R.id.banner).isAutoPlay(false)
        view!!.findViewById<Banner>(R.id.banner).setIndicatorGravity(BannerConfig.CENTER)
        view!!.findViewById<Banner>(R.id.banner).setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // Only the first match is used, checked in the order goodsId, specialId, catId.
                // For example, "x?goodsId=12&a=1" is cut from "goodsId=" to give "goodsId=12&a=1",
                // the key is removed to leave "12&a=1", and the text before "&" gives "12".
                val link = advert[position].adLink.orEmpty()
                if (!TextUtils.isEmpty(link)) {
                    if (link.contains("goodsId=")) {
                        val indexOf = link.indexOf("goodsId=")
                        if (indexOf != -1) {
                            val intent = Intent(context, GoodsDetailsActivity::class.java)
                            // The goods id is passed as a string under "goods_id".
                            intent.putExtra("goods_id", link.substring(indexOf).replace("goodsId=", "").substringBefore("&"))
                            startActivity(intent)
                        }
                    } else if (link.contains("specialId=")) {
                        val indexOf = link.indexOf("specialId=")
                        // toInt throws NumberFormatException if the text after "specialId=" and
                        // before "&" is not an integer.
                        val specialId = link.substring(indexOf).replace("specialId=", "").substringBefore("&").toInt()
                        if (indexOf != -1) {

                            // The special list is opened with category ids set to 0 and an empty
                            // keyword.
                            val mIntent = Intent(context, CategoryContentListActivity::class.java)
                            mIntent.putExtra("specialId", specialId)
                            mIntent.putExtra("cat_id", 0)
                            mIntent.putExtra("keyword", "")
                            mIntent.putExtra("catId1", 0)
                            startActivity(mIntent)
                        }
                    } else if (link.contains("catId=")) {
                        val indexOf = link.indexOf("catId=")
                        // The catId path parses the same way, and the id is passed as "cat_id"
                        // with specialId set to 0.
                        val catId = link.substring(indexOf).replace("catId=", "").substringBefore("&").toInt()
                        if (indexOf != -1) {
                            val mIntent = Intent(context, CategoryContentListActivity::class.java)
                            mIntent.putExtra("cat_id", catId)
                            mIntent.putExtra("keyword", "")
                            mIntent.putExtra("catId1", 0)
                            mIntent.putExtra("specialId", 0)
                            startActivity(mIntent)
                        }
                    }
                }
            }
        })
        // start() is called after the loader, images and listener are set, so the banner starts
        // with all of them in place.
        view!!.findViewById<Banner>(R.id.banner).start()

    }

    fun initList() {

        hotGoodsAdapter =
            CategoryHotGoodsAdapter(context!!, R.layout.item_cotegory_content, hotDatas)
        rootView.findViewById<RecyclerView>(R.id.listHotGoods).apply {
            // Hot goods are shown in a grid three columns wide, while second-level categories use
            // a vertical list.
            layoutManager = GridLayoutManager(context, 3)
            isNestedScrollingEnabled = false
            adapter = this@CategoryListFragment.hotGoodsAdapter
        }
        categoryAdapter =
            CategorySecondLevelAdapter(context!!, R.layout.item_categoty_second_level, mDatas)
        rootView.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = this@CategoryListFragment.categoryAdapter
        }

    }

}
