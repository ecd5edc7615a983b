package com.bradano.bubugao.base

import android.os.Bundle

/**
 * 页面（activity、fragment）的生命周期约定
 */
interface ComponentLifeCycle {

    /**
     * 页面布局
     */
    fun getLayoutId(): Int

    /**
     * 初始化参数
     */
    fun initParams(savedInstanceState: Bundle?)

    /**
     * 初始化控件
     */
    fun initView(savedInstanceState: Bundle?)

    /**
     * 设置控件参数、监听
     */
    fun initViewParams()

    /**
     * 加载数据
     */
    fun loadData()
}
