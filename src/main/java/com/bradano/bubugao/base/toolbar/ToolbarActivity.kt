/*
 * Base activity that looks up its toolbar by a subclass-supplied id in onPostCreate, sets the
 * title and a back icon, and sends both the navigation click and the system back key through
 * back(). Subclasses change the bar in onToolbarCreated, which runs only after mToolBar has been
 * assigned.
 */
package com.bradano.bubugao.base.toolbar

import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.bradano.bubugao.base.BaseActivity

/**
 * 带标题栏的activity基类：标题栏由 [getToolBarId] 指定
 */
abstract class ToolbarActivity : BaseActivity() {

    /**
     * Assigned in onPostCreate. Reading it earlier, for example from onCreate, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mToolBar: Toolbar

    val toolBar: Toolbar
        @JvmName("toolBar") get() = mToolBar

    fun getToolBar(): Toolbar = mToolBar

    abstract fun getToolBarId(): Int

    abstract fun getToolBarTitle(): String

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mToolBar = findViewById(getToolBarId())
        mToolBar.title = getToolBarTitle()
        mToolBar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material)
        mToolBar.setNavigationOnClickListener { back() }
        onToolbarCreated()
    }

    /**
     * 修改标题
     */
    fun setToolbarTitle(title: String) {
        mToolBar.title = title
    }

    /**
     * 标题栏创建完成
     */
    open fun onToolbarCreated() {
    }

    /**
     * 返回
     */
    open fun back() {
        finish()
    }

    override fun onBackPressed() {
        back()
    }
}
