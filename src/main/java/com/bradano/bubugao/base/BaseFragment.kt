/*
 * Supplies shared behaviour for the app's fragments and spreads setup across the fragment
 * lifecycle. onCreate sets the log tag, onCreateView inflates getLayoutId into rootView and calls
 * initView, and onActivityCreated then calls initParams followed by initViewParams once the host
 * activity exists. Every callback logs under the subclass tag, and onStop closes a loading dialog
 * that is still showing.
 */
package com.bradano.bubugao.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bradano.bubugao.https.dialog.LoadingDialog
import com.orhanobut.logger.Logger

/**
 * fragment的基类
 */
abstract class BaseFragment:Fragment(),ComponentLifeCycle{
    override fun loadData() {

    }

    protected lateinit var rootView: View
    protected lateinit var mTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTag = "--->${this.javaClass.simpleName}"
        Logger.t(mTag).d("onCreate()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With attachToRoot false, the fragment manager adds the returned view to container
        // itself; container only supplies layout params.
        rootView = inflater.inflate(getLayoutId(), container,false)
        Logger.t(mTag).d("onCreateView()")
        // rootView is assigned before initView runs, so subclasses can find views through it
        // there.
        initView(savedInstanceState)
        return rootView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.t(mTag).d("onActivityCreated()")
        initParams(savedInstanceState)
        initViewParams()
    }

    override fun onStart() {
        super.onStart()
        Logger.t(mTag).d("onStart()")

    }

    override fun onResume() {
        super.onResume()
        Logger.t(mTag).d("onResume()")

    }

    override fun onPause() {
        super.onPause()
        Logger.t(mTag).d("onPause()")
    }

    override fun onStop() {
        super.onStop()
        Logger.t(mTag).d("onStop()")
        onDialogEnd()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        Logger.t(mTag).d("onDestroyView()")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.t(mTag).d("onDestroy()")
    }


    private var loadingDialog: LoadingDialog? = null

    fun onDialogStart() {
        if (loadingDialog == null) {
            // context!! throws if the fragment is not attached, so call this only while it is
            // attached to an activity.
            loadingDialog = LoadingDialog(context!!, "加载中...")
        }
        loadingDialog!!.show()
    }

    fun onDialogEnd() {
        if (loadingDialog!=null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }
}
