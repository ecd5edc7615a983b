/*
 * Builds the discovery screen's tabs from the server. On first visibility it creates the Retrofit
 * service and requests the title list. Each returned title adds its type to titles and its entry
 * to mDatas. setTabLayout then gives the pager an adapter with one DiscoveryListFragment per
 * entry's code, and binds the tab layout to that pager. The loading dialog starts before the
 * request and is ended in success and again in completion.
 */
package com.bradano.bubugao.components.discovery

import android.support.v4.app.Fragment
import android.view.View
import com.flyco.tablayout.SlidingTabLayout
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.pager.CommonPageAdapter
import com.bradano.bubugao.bean.DataDiscoveryList
import com.bradano.bubugao.bean.DiscoveryTitle
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.CustomViewPager
import retrofit2.Call
import retrofit2.Response

/**
 * 发现
 */
class DiscoveryFragment : BaseLazyFragment() {
    /**
     * Tab labels, kept in the same order as mDatas and the fragments built from it.
     */
    private var titles: MutableList<String> = ArrayList()
    private var mDatas: MutableList<DiscoveryTitle> = ArrayList()
    /**
     * Appended to by getFragments and never cleared.
     */
    private var fragments: MutableList<Fragment> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_discovery
    }

    override fun initView(view: View) {}
    override fun onFragmentFirstVisible() {
        // service is lateinit, so it must be assigned here before getDiscoverTitleList reads it,
        // or that read throws.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        getDiscoverTitleList()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    private lateinit var service: RetrofitService
    private fun getDiscoverTitleList() {
        onDialogStart()
        service.getDiscoverList("1", "0", "1", "1").enqueue(object : ServerCallback<DataDiscoveryList>(context!!) {
            override fun success(call: Call<BaseBean<DataDiscoveryList>>, response: Response<BaseBean<DataDiscoveryList>>) {
                onDialogEnd()
                for (bean in response.body()!!.data.currTitle) {
                    titles.add(bean.type)
                }
                mDatas.addAll(response.body()!!.data.currTitle)
                setTabLayout()
            }

            override fun fail(call: Call<BaseBean<DataDiscoveryList>>, t: Throwable) {
                ToastUtil.showToast(this@DiscoveryFragment.context, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun setTabLayout() {
        // titles and the fragment list are built from the same entries in the same order, so tab i
        // shows the page for mDatas[i].
        rootView!!.findViewById<CustomViewPager>(R.id.viewPager).setAdapter(CommonPageAdapter(childFragmentManager, getFragments(), titles))
        rootView!!.findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(rootView!!.findViewById<CustomViewPager>(R.id.viewPager), titles.toTypedArray<String>())
        rootView!!.findViewById<CustomViewPager>(R.id.viewPager).setCanScroll(true)
    }

    private fun getFragments(): MutableList<Fragment> {
        for (bean in mDatas) {
            fragments.add(DiscoveryListFragment.getInstance(bean.code))
        }
        return fragments
    }

}
