/*
 * Shows the signed-in user's score screen: a total fetched once from the server, plus a three-tab
 * pager of score records. initParams builds the Retrofit service and one MyScoreFragment per tab,
 * passing the tab index as a string type. initViewParams then binds those fragments to the pager
 * and tabs and starts the total request. The fragments list must be filled before initTabLayout
 * hands it to CommonPageAdapter, so initParams has to run before initViewParams.
 */
package com.bradano.bubugao.components.mine.score

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.CheckScoreBean
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_my_score.*
import retrofit2.Call
import retrofit2.Response

/**
 *    Desc   : 我的积分
 */
class MyScoreActivity : ToolbarActivity() {

    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int {
        return R.layout.activity_my_score
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar_my_score
    }

    override fun getToolBarTitle(): String {
        return "我的积分"
    }

    override fun initParams(bundle: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // 0..2 is inclusive, giving three fragments whose index lines up with the titles list, so
        // i = 1 pairs with the second title.
        for (i in 0..2) {
            fragments.add(MyScoreFragment.getInstance(i.toString()))
        }
    }

    override fun initViewParams() {
        initTabLayout()
        getScore()
    }

    override fun initView(bundle: Bundle?) {

    }

    private fun getScore() {
        onDialogStart()
        // The !! on getUserId throws before any request is sent when no user id is available.
        service.getScoreDetail(AppApplication.getUserId()!!)
            .enqueue(object : ServerCallback<CheckScoreBean>(this) {
                override fun success(call: Call<BaseBean<CheckScoreBean>>,
                    response: Response<BaseBean<CheckScoreBean>>) {
                    // body()!! throws if the successful response carries no body.
                    tv_score.text = "${response.body()!!.data.totalScore}"
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<CheckScoreBean>>, t: Throwable) {
                    ToastUtil.showToast(this@MyScoreActivity, t.message)
                    onDialogEnd()
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    private val fragments: MutableList<Fragment> = mutableListOf()
    private val titles: List<String> = listOf("全部", "收入", "支出")

    private fun initTabLayout() {
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        tabLayout.setupWithViewPager(viewPager)
        // A limit equal to the tab count (3) keeps every other page alive, so switching tabs does
        // not rebuild a fragment and repeat its first-page load.
        viewPager.offscreenPageLimit = titles.size
        viewPager.setCanScroll(true)

        // Each direct child of the TabLayout is cast to LinearLayout, which throws
        // ClassCastException for any other view type. It then gets a divider drawn only between
        // its own children, with dividerPadding set to 10dp converted to pixels.
        for (i in 0 until tabLayout.childCount) {
            val linearLayout: LinearLayout = tabLayout.getChildAt(i) as LinearLayout
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            linearLayout.dividerDrawable = ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical)
            linearLayout.dividerPadding = ScreenUtils.dp2px(this, 10f)//设置分割线间隔
        }
    }

}
