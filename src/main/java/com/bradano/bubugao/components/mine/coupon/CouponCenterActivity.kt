/*
 * Shows the coupon center as a tab strip over a ViewPager, one tab per category label.
 * initViewParams creates the Retrofit service and sends a single list request. When that request
 * returns, whether it succeeded or failed, the coupons are split by fitProtype into one
 * CouponCenterListFragment per label, and only then are the pager adapter and tabs wired up.
 * Labels and fragments are added in the same order, so index i in each list refers to the same
 * tab, and setTabLayout relies on initFragments having run first.
 */
package com.bradano.bubugao.components.mine.coupon

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.CouponDetail
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.bean.request.CardDetail
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService

import retrofit2.Call
import retrofit2.Response

class CouponCenterActivity : ToolbarActivity() {

    override fun getToolBarId(): Int = R.id.toolBar

    override fun getToolBarTitle(): String = "领券中心"

    /**
     * Fills the tab labels in display order. initFragments matches against these positions, so
     * reordering or renaming a label changes which coupon code its tab shows.
     */
    override fun initParams(savedInstanceState: Bundle?) {
        category.addAll(arrayOf("全部","通用","视频","音频","图书","套餐"))
    }
    private val category = ArrayList<String>()
    private val mFragments = ArrayList<Fragment>()
    private lateinit var mService: RetrofitService
    /**
     * Only ever appended to, and it stays empty when the request fails.
     */
    private var mCouponList = mutableListOf<CouponDetail>()
    override fun initViewParams() {
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        getAllCoupons()
    }
    /**
     * Requests one page of up to 2000 coupons for the app's channel and user type. No later page
     * is fetched, so coupons beyond that page size never reach the tabs.
     */
    private fun getAllCoupons() {
        val cardDetail = CardDetail(
            channel = AppApplication.channel,
            userType = AppApplication.userType
        )
        val page = Page(pageNum = 1, pageSize = 2000)
        val hashMap = mapOf("cardDetail" to cardDetail)
        val baseRequest = BaseRequest(data = hashMap, page = page)
        // The loading dialog opened here is closed in completion below.
        onDialogStart()
        mService.couponCenterList(baseRequest)
            .enqueue(object : ServerCallback<MutableList<CouponDetail>>(this) {
                override fun completion() {
                    onDialogEnd()
                }

                override fun success(
                    call: Call<BaseBean<MutableList<CouponDetail>>>,
                    response: Response<BaseBean<MutableList<CouponDetail>>>
                ) {
                    mCouponList.addAll(response.body()!!.data)
                    initFragments()
                    setTabLayout()
                }

                override fun fail(
                    call: Call<BaseBean<MutableList<CouponDetail>>>,
                    t: Throwable
                ) {
                    // On failure the tabs are still built, each from the empty list, so every tab
                    // shows its empty view instead of the pager staying blank.
                    initFragments()
                    setTabLayout()
                }

            })
    }

    /**
     * Coupons are grouped by fitProtype, and a code with no coupons gets an empty list. A coupon
     * whose fitProtype matches none of the five codes appears only in the first tab. For example,
     * coupons with fitProtype 1, 1 and 0 give the video tab two, the book tab one and the others
     * none.
     */
    private fun initFragments() {
        val groupedMap = mCouponList.groupBy { it.fitProtype }
        for (item: String in category) {
            when (item) {
                // Each branch compares against a label by its position, and the labels are
                // distinct, so each label reaches its own branch. ArrayList(...) gives each
                // fragment its own list object.
                category[0] -> {
                    // 全部
                    mFragments.add(
                        CouponCenterListFragment.newInstance(
                            ArrayList(mCouponList),
                            TYPE_ALL
                        )
                    )
                }
                category[1] -> {
                    //通用
                    mFragments.add(
                        CouponCenterListFragment.newInstance(
                            ArrayList(
                                groupedMap[TYPE_COMMON] ?: emptyList()
                            ), TYPE_COMMON
                        )
                    )
                }
                category[2] -> {
                    //视频
                    mFragments.add(
                        CouponCenterListFragment.newInstance(
                            ArrayList(
                                groupedMap[TYPE_VIDEO] ?: emptyList()
                            ), TYPE_VIDEO
                        )
                    )
                }
                category[3] -> {
                    //音频
                    mFragments.add(
                        CouponCenterListFragment.newInstance(
                            ArrayList(
                                groupedMap[TYPE_AUDIO] ?: emptyList()
                            ), TYPE_AUDIO
                        )
                    )
                }
                category[4] -> {
                    //图书
                    mFragments.add(
                        CouponCenterListFragment.newInstance(
                            ArrayList(
                                groupedMap[TYPE_BOOK] ?: emptyList()
                            ), TYPE_BOOK
                        )
                    )
                }
                category[5] -> {
                    //套餐
                    mFragments.add(
                        CouponCenterListFragment.newInstance(
                            ArrayList(
                                groupedMap[TYPE_COMBO] ?: emptyList()
                            ), TYPE_COMBO
                        )
                    )
                }
            }
        }
    }

    /**
     * The adapter takes both lists, so their sizes must match. The tab layout is then bound to
     * that same pager, with the labels as its titles.
     */
    private fun setTabLayout() {
        findViewById<ViewPager>(R.id.viewPager).adapter = CommonPageAdapter(
            supportFragmentManager,
            mFragments,
            category
        )
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.viewPager),category.toTypedArray())
    }


    override fun getLayoutId(): Int = R.layout.activity_coupon_center
    override fun initView(savedInstanceState: Bundle?) {

    }

}
