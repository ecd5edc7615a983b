/*
 * Defers a fragment's work until its page is first seen, driven by setUserVisibleHint. The root
 * view is inflated once and reused, and initView runs on each created view. changeVisible turns
 * visibility changes into a one-time first-visible call and into change calls that skip repeats.
 * The class also holds a lazily built loading dialog and a toast helper.
 */
package com.bradano.bubugao.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bradano.bubugao.https.dialog.LoadingDialog

/**
 * 懒加载的fragment基类：第一次可见时才加载数据
 */
abstract class BaseLazyFragment : Fragment() {

    protected var rootView: View? = null
    private var isFirstVisible = true
    private var isFragmentVisible = false

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    /**
     * 第一次可见时调用
     */
    abstract fun onFragmentFirstVisible()

    /**
     * 可见状态改变时调用
     */
    abstract fun onFragmentVisibleChange(isVisible: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reused on later onCreateView calls, so the layout and its state survive the view being
        // torn down and rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        if (userVisibleHint) {
            changeVisible(true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the view exists. It is ignored then, and onViewCreated picks
        // it up from userVisibleHint.
        if (rootView != null) {
            changeVisible(isVisibleToUser)
        }
    }

    private fun changeVisible(isVisible: Boolean) {
        // Example: the first true calls onFragmentFirstVisible and then
        // onFragmentVisibleChange(true). A repeated true calls neither, and a later false calls
        // only the change callback.
        if (isVisible && isFirstVisible) {
            isFirstVisible = false
            onFragmentFirstVisible()
        }
        if (isVisible != isFragmentVisible) {
            isFragmentVisible = isVisible
            onFragmentVisibleChange(isVisible)
        }
    }

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

    private var loadingDialog: LoadingDialog? = null

    fun onDialogStart() {
        if (loadingDialog == null) {
            // Built on first use. context!! throws if the fragment is not attached.
            loadingDialog = LoadingDialog(context!!, "加载中...")
        }
        loadingDialog!!.show()
    }

    fun onDialogEnd() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
