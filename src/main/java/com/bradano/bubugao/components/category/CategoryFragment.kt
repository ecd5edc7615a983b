/*
 * Shows a category screen that fetches the category list once its view is set up, appends each
 * returned category name to a side menu whose first entry is fixed, and builds one child fragment
 * per menu entry. The first child is a recommend list and the rest are category lists in response
 * order, so menu positions index the fragment list directly. The menu's click callback passes
 * positions to showFragment, which swaps the visible child inside the container. Tapping the
 * search row opens the search activity.
 */
package com.bradano.bubugao.components.category

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataCategoryList
import com.bradano.bubugao.bean.Normal
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.MyClassifyItemLayout
import retrofit2.Call
import retrofit2.Response

class CategoryFragment : BaseFragment(), View.OnClickListener,
    MyClassifyItemLayout.OnClickMenuItemListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_category
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initParams(savedInstanceState: Bundle?) {


    }

    /**
     * Views are matched by reference against fresh lookups in the current view, so only the exact
     * registered instances match.
     */
    override fun onClick(view: View?) {
        when (view) {
            getView()!!.findViewById<LinearLayout>(R.id.linear_search_category),
            getView()!!.findViewById<TextView>(R.id.tv_search) -> {
                startActivity(Intent(context, SearchCategoryListActivity::class.java))
            }
        }
    }

    override fun initViewParams() {
        getView()!!.findViewById<LinearLayout>(R.id.linear_search_category)
            .setOnClickListener(this)

        // The service is lateinit and must be assigned before getCategoryList runs, or that call
        // throws.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        getCategoryList()
    }

    /**
     * Assigned only in initFragment, so showFragment cannot run before the first successful
     * response.
     */
    private lateinit var manager: FragmentManager

    //选择模块
    private var classifyLists: MutableList<String> = mutableListOf("推荐")
    /**
     * Runs one index behind classifyLists: normals[i] is menu position i + 1. With categories A
     * and B the menu is [fixed, A, B] and fragments are [recommend, A, B], so tapping position 2
     * shows B.
     */
    private var normals: MutableList<Normal> = ArrayList()
    private val fragments = ArrayList<Fragment>()
    /**
     * Starts as a blank instance so the first showFragment call sees a different fragment and goes
     * ahead.
     */
    private var currentFragment: Fragment = Fragment()

    private fun initFragment() {
        fragments.add(RecommendListFragment.getInstance("0"))
        for (normal in normals) {
            fragments.add(CategoryListFragment.getInstance(normal))
        }

        manager = childFragmentManager
        val classify = rootView.findViewById<MyClassifyItemLayout>(R.id.classify_list)
        classify.setUnSelectViewBackground(R.color.white)
        classify.setSelectViewBackground(R.color.color_f7f7f7)
        classify.setOnClickMenuItemListener(this)
        classify.setDefaultSelectPosition(0)
        classify.setShowDivideLine(true)
        classify.setMenuList(classifyLists.toTypedArray())
        classify.setMenuAdapter()

        showFragment(fragments[0])
    }

    private lateinit var service: RetrofitService

    private fun getCategoryList() {
        onDialogStart()
        service.getCategoryList("0", "1")
            .enqueue(object : ServerCallback<DataCategoryList>(context!!) {
                override fun success(
                    call: Call<BaseBean<DataCategoryList>>,
                    response: Response<BaseBean<DataCategoryList>>
                ) {
                    // Asserts a non-null body; an empty category list leaves only the fixed menu
                    // entry and recommend fragment.
                    for (normal in response.body()!!.data.normal) {
                        classifyLists.add(normal.name)
                        normals.add(normal)
                    }
                    if (classifyLists.size > 0) {
                        initFragment()
                    }
                }

                // Closes the dialog opened at the start of getCategoryList.
                override fun completion() {
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<DataCategoryList>>, t: Throwable) {
                    ToastUtil.showToast(this@CategoryFragment.context, t.message)
                }
            })
    }

    /**
     * Does nothing if the target is already current; otherwise hides the previous child, records
     * the target, then adds it to the container on first display or just shows it later, keeping
     * each child's state alive.
     */
    private fun showFragment(currentFragment: Fragment) {
        if (this.currentFragment != currentFragment) {
            manager.beginTransaction().let { ft ->
                ft.hide(this.currentFragment)
                this.currentFragment = currentFragment;
                if (!currentFragment.isAdded) {
                    ft.add(R.id.fragment_container, currentFragment)
                        .show(currentFragment).commitAllowingStateLoss()
                } else {
                    ft.show(currentFragment).commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * The position maps straight to fragments, relying on the menu and fragment lists sharing
     * order.
     */
    override fun OnClickMenu(position: Int) {
        showFragment(fragments[position])
    }

}
