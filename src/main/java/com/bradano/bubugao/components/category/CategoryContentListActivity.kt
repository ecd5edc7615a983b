/*
 * Shows a paged two-column grid of goods loaded over Retrofit, filtered by the category, secondary
 * category, special, keyword or goods ids passed in and sorted by one of four tabs. First load,
 * pull-to-refresh, load-more, tab clicks, a new intent and a search result all end in
 * getGoodsList, which picks one of three endpoints and enqueues this activity as the callback.
 * onResponse fills mDatas, the list the adapter also holds, and moves page forward only on
 * success. Because of that, callers set page, orderBy and asc before requesting. initViewParams
 * must run first, since it creates service and the adapter that every request and response use.
 */
package com.bradano.bubugao.components.category

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CategoryListAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.bean.GoodsListBean
import com.bradano.bubugao.bean.RowGoods
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.DividerGridItemDecoration
import com.bradano.bubugao.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.activity_category_content_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * 商品列表
 */
class CategoryContentListActivity : BaseActivity(), View.OnClickListener, BaseRefreshListener, Callback<GoodsListBean> {
    /**
     * Request code for the search screen; onActivityResult acts only on results carrying it.
     */
    private val INTENT_CODE = 100
    //搜索关键字
    private var keyWord = ""
    private var catId = 0;//分类ID
    private var catid1 = 0;//分类ID
    private var specialId = 0;//专场ID
    /**
     * Sent only by the special-id endpoint; onNewIntent does not re-read it, so it keeps the value
     * from the first intent.
     */
    private var goodsIds = ""//学习卡可学的商品
    private var mDatas = mutableListOf<RowGoods>()
    private lateinit var categoryListAdapter: CategoryListAdapter
    private lateinit var service: RetrofitService//接口服务
    /**
     * Last sort tab clicked among price, new goods and sales; clicking the combined tab leaves it
     * unchanged.
     */
    private var view: View? = null

    override fun getLayoutId(): Int = R.layout.activity_category_content_list

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        pullLayout.setRefreshListener(this)

        // Highlights the combined tab to match the initial orderBy of "0".
        setSelectedTab(tvSynthesize, viewSynthesize)
        linear_synthesize.setOnClickListener(this)
        linear_price.setOnClickListener(this)
        linear_new_goods.setOnClickListener(this)
        linear_sales.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        linear_search_category.setOnClickListener(this)
    }

    override fun initViewParams() {
        // Created here because getGoodsList, called at the end of this method, needs it.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        catId = this.getIntent().getIntExtra("cat_id", 0)//获取分类数据
        specialId = this.getIntent().getIntExtra("specialId", 0)//特惠数据
        keyWord = this.getIntent().getStringExtra("keyword") ?: ""//搜索数据
        catid1 = this.getIntent().getIntExtra("catId1", 0)//搜索数据
        goodsIds = intent.getStringExtra("goods_ids") ?: ""
        if (!TextUtils.isEmpty(keyWord))
            tv_keyword.text = keyWord
        // The adapter must exist before the first request, because onResponse notifies it.
        initList()
        getGoodsList(orderBy)
    }

    override fun refresh() {
        // Page 1 makes onResponse clear mDatas before adding, so the list is replaced rather than
        // extended.
        page = 1
        getGoodsList(orderBy)
    }

    override fun loadMore() {
        // Uses page as onResponse left it; after a failure page is unchanged, so the same page is
        // asked for again.
        getGoodsList(orderBy)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Page 1 makes the new filters replace the shown list; tv_keyword is only updated when the
        // new keyword is non-empty.
        page = 1
        catId = intent!!.getIntExtra("cat_id", 0)//获取分类数据
        specialId = intent.getIntExtra("specialId", 0)//特惠数据
        keyWord = intent.getStringExtra("keyword") ?: ""//搜索数据
        catid1 = intent!!.getIntExtra("catId1", 0)//搜索数据
        if (!TextUtils.isEmpty(keyWord))
            tv_keyword.text = keyWord
        getGoodsList(orderBy)
    }

    private fun initList() {
        categoryListAdapter = CategoryListAdapter(this, R.layout.item_category_content_list, mDatas)
        // Two items per row.
        listCategoryContentList.layoutManager = GridLayoutManager(this, 2)
        listCategoryContentList.addItemDecoration(DividerGridItemDecoration(this))
        listCategoryContentList.adapter = categoryListAdapter
    }

    /*
     * 排序条件
     */
    private var orderBy = "0"//0综合1价格2时间3销量
    /**
     * Direction actually sent with the request; the three values below remember each tab's own
     * last direction.
     */
    private var asc = "0"
    private var priceAsc = "0"
    private var newGoodsAsc = "0"
    private var salesAsc = "0"

    //页码
    private var page = 1
    /**
     * Page size sent to the server, also used in onResponse to detect a short final page.
     */
    private var pageCount = 10

    override fun onClick(v: View?) {
        when {
            v == linear_synthesize -> {
                asc = "0"
                orderBy = "0"
                page = 1
                setSelectedTab(tvSynthesize, viewSynthesize)
                getGoodsList(orderBy)
            }
            v == linear_price -> {
                // The first click on a tab reuses its stored direction; only a repeated click
                // flips it. Example: price clicked once sends asc "0", clicked again sends "1" and
                // shows the up icon.
                if (view != null && view == v) {
                    priceAsc = if (priceAsc == "0") {
                        setFliterIcon(R.mipmap.ic_fliter_up_icon, tvPrice)
                        "1"
                    } else {
                        setFliterIcon(R.mipmap.ic_fliter_down_icon, tvPrice)
                        "0"
                    }
                }
                asc = priceAsc
                orderBy = "1"
                page = 1
                getGoodsList(orderBy)
                // Recorded after the request so the next click on this tab counts as a repeat.
                view = v
                setSelectedTab(tvPrice, viewUnlinePrice)
            }
            v == linear_new_goods -> {
                if (view != null && view == v) {
                    newGoodsAsc = if (newGoodsAsc == "0") {
                        setFliterIcon(R.mipmap.ic_fliter_up_icon, tvNewGoods)
                        "1"
                    } else {
                        setFliterIcon(R.mipmap.ic_fliter_down_icon, tvNewGoods)
                        "0"
                    }
                }
                asc = newGoodsAsc
                orderBy = "2"
                page = 1
                setSelectedTab(tvNewGoods, viewUnlineNewGoods)
                getGoodsList(orderBy)
                view = v
            }
            v == linear_sales -> {
                if (view != null && view == v) {
                    salesAsc = if (salesAsc == "0") {
                        setFliterIcon(R.mipmap.ic_fliter_up_icon, tvSales)
                        "1"
                    } else {
                        setFliterIcon(R.mipmap.ic_fliter_down_icon, tvSales)
                        "0"
                    }
                }
                asc = salesAsc
                orderBy = "3"
                page = 1
                setSelectedTab(tvSales, viewUnlineSales)
                getGoodsList(orderBy)
                view = v
            }
            v == linear_search_category -> {
                // The search screen's result comes back in onActivityResult.
                goToActivityForResult(INTENT_CODE, SearchCategoryListActivity::class.java)
            }
            v == iv_back -> {
                finish()
            }
        }
    }

    private fun setFliterIcon(resId: Int, view: TextView) {
        val drawable = ContextCompat.getDrawable(this, resId)
        // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is used; a
        // null drawable clears the right-hand icon.
        if (drawable != null) drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        view.setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * Resets all four tabs to grey with hidden underlines, then highlights one; view must be a
     * TextView or the cast throws.
     */
    private fun setSelectedTab(view: View, line: View) {
        tvSynthesize.setTextColor(Color.parseColor("#666666"))
        tvPrice.setTextColor(Color.parseColor("#666666"))
        tvNewGoods.setTextColor(Color.parseColor("#666666"))
        tvSales.setTextColor(Color.parseColor("#666666"))
        viewSynthesize.visibility = View.INVISIBLE
        viewUnlinePrice.visibility = View.INVISIBLE
        viewUnlineNewGoods.visibility = View.INVISIBLE
        viewUnlineSales.visibility = View.INVISIBLE
        (view as TextView).setTextColor(Color.parseColor("#1fd781"))
        line.visibility = View.VISIBLE
    }

    private fun getGoodsList(order: String) {
        onDialogStart()//加载对话框
        // catId takes priority over catid1, which takes priority over specialId. Example: catId 5
        // and catid1 7 calls only the catId endpoint. "N" is sent as a fixed value on every
        // endpoint.
        if (catId != 0) {
            service.getGoodsListByCatId(catId.toString(), keyWord, "N", AppApplication.userId, page.toString(), pageCount.toString(), order, asc).enqueue(this)
        } else if (catid1 != 0) {
            // This branch runs only when catId is 0, so "0" is what goes in the first argument.
            service.getGoodsListByCatId1(catId.toString(), catid1.toString(), keyWord, "N", AppApplication.userId, page.toString(), pageCount.toString(), order, asc).enqueue(this)
        } else {
            // Also reached when every id is 0, leaving keyword and goodsIds as the only filters.
            service.getGoodsListBySpecialId(specialId.toString(), keyWord, "N", AppApplication.userId, page.toString(), pageCount.toString(), order, asc, goodsIds).enqueue(this)
        }
    }

    override fun onFailure(call: Call<GoodsListBean>?, t: Throwable?) {
        ToastUtil.showToast(this, getString(R.string.txt_network_fail))
        onDialogEnd()//加载对话框消失
        // Both indicators are stopped because either a refresh or a load-more may have started
        // this request.
        pullLayout.finishRefresh()
        pullLayout.finishLoadMore()
    }

    override fun onResponse(call: Call<GoodsListBean>?, response: Response<GoodsListBean>?) {
        try {
            // Only "00000" counts as success; any other code leaves mDatas and page as they were.
            // A null body throws NullPointerException, handled below.
            if (response!!.body()!!.meta.res == "00000") {
                if (page == 1) mDatas.clear()
                mDatas.addAll(response.body()!!.data.rows)
                categoryListAdapter.notifyDataSetChanged()
                // The empty-state layout depends on the whole list, not on this page's rows.
                if (mDatas.size == 0) layout_no_layout.visibility = View.VISIBLE else layout_no_layout.visibility = View.GONE
                // A short page after the first shows the no-more toast. Example: pageCount 10,
                // page 3 returns 4 rows, the toast shows and page becomes 4.
                if (response.body()!!.data.rows.size < pageCount && page > 1)
                    ToastUtil.showToast(this, getString(R.string.txt_nothing_tips))
                // Advanced only here, so the next loadMore asks for the following page.
                page++
            }
        } catch (e: NullPointerException) {
            // A missing body, meta or data lands here instead of crashing; the list is left
            // unchanged.
            ToastUtil.showToast(this, getString(R.string.txt_netword_wrong))
        } finally {
            // Runs on every path, so the loading dialog and indicators never stay up after a
            // response.
            onDialogEnd()//加载对话框
            pullLayout.finishRefresh()
            pullLayout.finishLoadMore()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unrelated results are ignored.
        if (requestCode == INTENT_CODE && resultCode == Activity.RESULT_OK) {
            page = 1
            // Replaces keyword and catid1 but not catId; if catId is non-zero, getGoodsList still
            // uses the catId endpoint and catid1 has no effect.
            keyWord = data!!.getStringExtra("keyword")
            catid1 = data!!.getIntExtra("catId1", 0)
            getGoodsList(orderBy)
        }
    }

}
