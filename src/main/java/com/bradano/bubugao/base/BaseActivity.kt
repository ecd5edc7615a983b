/*
 * Supplies shared behaviour for the app's activities. onCreate inflates the layout from
 * getLayoutId, registers the activity with ActivityManager, sets a light status bar and reads the
 * "bundle_data" extra into bundle, then calls initParams, initView and initViewParams in that
 * order. Every lifecycle callback logs under a tag built from the subclass name. A touch that
 * lands outside the focused EditText hides the soft keyboard. The goToActivity family stores its
 * Bundle under the same "bundle_data" key that onCreate reads, so a bundle passed there arrives in
 * the next page's bundle field.
 */
package com.bradano.bubugao.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.bradano.bubugao.https.dialog.LoadingDialog
import com.bradano.bubugao.utils.ActivityManager
import com.bradano.bubugao.utils.stateBar.StatusBarUtil
import com.orhanobut.logger.Logger
import com.umeng.analytics.MobclickAgent

/**
 * activity的基类
 */
abstract class BaseActivity : AppCompatActivity(), ComponentLifeCycle{


    /**
     * 页面间带有可用参数的传送通道
     */
    var bundle: Bundle? = null
    /**
     * Assigned in onCreate before any logging; reading it earlier throws
     * UninitializedPropertyAccessException, so subclasses should not log before calling
     * super.onCreate.
     */
    protected lateinit var mTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ActivityManager.getInstances().addActivity(this)
        StatusBarUtil.statusBarLightMode(this, true)
        // Null when the starter passed no bundle, for example when the page was opened with the
        // one-argument goToActivity or with goToActivityForResult(requestCode, className).
        bundle = intent.getBundleExtra("bundle_data")

        mTag = "--->${this.javaClass.simpleName}"
        Logger.t(mTag).d("onCreate()")
        // The init hooks run after setContentView, so views in the layout can already be looked
        // up; initParams always runs before initView.
        initParams(savedInstanceState)
        initView(savedInstanceState)
        initViewParams()
    }

    override fun onStart() {
        super.onStart()
        Logger.t(mTag).d("onStart()")
    }

    override fun onResume() {
        super.onResume()

        // Kept paired with MobclickAgent.onPause in onPause, so the analytics calls bracket the
        // time this page is in the foreground.
        MobclickAgent.onResume(this)
        Logger.t(mTag).d("onResume()")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        Logger.t(mTag).d("onPause()")
    }

    override fun onStop() {
        super.onStop()
        Logger.t(mTag).d("onStop()")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.t(mTag).d("onDestroy()")
    }

    override fun onRestart() {
        super.onRestart()
        Logger.t(mTag).d("onRestart()")
    }


    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per press; the event
        // is still passed to super at the end, so the touched view receives it normally.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                // v is non-null here because isShouldHideInput returns false for null;
                // onInputStateChange fires right after the hide request.
                hideSoftInput(v!!.windowToken)
                onInputStateChange()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Hook for subclasses, called only after a touch outside the focused EditText led to a hide
     * request; it does nothing by default.
     */
    open fun onInputStateChange() {
        //键盘状态改变调用
    }

    /**
     * 焦点在EditText上且点击位置在其范围之外时返回true
     */
    private fun isShouldHideInput(v: View?, ev: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // Example: an EditText at left 100, top 200 with size 300x50 gives right 400 and
            // bottom 250; a touch at x 50 fails x > left, so the method returns true. A point
            // exactly on an edge also counts as outside.
            return !(ev.x > left) || !(ev.x < right) || !(ev.y > top) || !(ev.y < bottom)
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false
    }


    /**
     * 隐藏软键盘
     */
    private fun hideSoftInput(mToken: IBinder?) {
        if (mToken != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(mToken, InputMethodManager.HIDE_NOT_ALWAYS)

        }
    }

    override fun loadData() {

    }

    /**
     * 判断是否安装微信
     */
    fun isInstalledWx():Boolean{
        // Scans every installed package for an exact name match and returns on the first hit;
        // returns false if the list is null or contains no match.
        val packagelist = packageManager.getInstalledPackages(0)
        if(packagelist != null){
            for (i in 0 until packagelist.size){
                val packageInfo = packagelist[i]
                if(packageInfo.packageName.equals("com.tencent.mm")){
                    return true
                }
            }
        }
        return false
    }


    /**
     * 无需传值
     */
    fun goToActivity(className: Class<*>) {
        val intent = Intent(this, className)
        startActivity(intent)
    }

    /**
     * 需要传值
     */
    fun goToActivity(className: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, className)
        // The key must match the one read in onCreate, or the target's bundle field stays null.
        intent.putExtra("bundle_data", bundle)
        startActivity(intent)
    }


    /**
     * 带有返回值的跳转
     * @param className
     * @param bundle
     * @param requestCode
     */
    fun goToActivity(className: Class<*>,bundle: Bundle?,requestCode:Int) {
        val intent = Intent(this, className)
        intent.putExtra("bundle_data", bundle)
        // The result comes back to this activity's onActivityResult with the same requestCode.
        startActivityForResult(intent,requestCode)
    }



    /**
     * 可设置result requestCode
     * @param className      --跳转到的activity
     * @param requestCode    --请求码
     */
    fun goToActivityForResult(requestCode: Int, className: Class<*>) {
        val intent = Intent(this, className)
        startActivityForResult(intent, requestCode)
    }

    /**
     * 可设置result requestCode
     * @param className      --跳转到的activity
     * @param requestCode    --请求码
     */
    fun goToActivityForResult(requestCode: Int, className: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, className)
        intent.putExtra("bundle_data", bundle)
        startActivityForResult(intent, requestCode)
    }



    //加载框
    private var loadingDialog: LoadingDialog? = null

    fun onDialogStart() {
        // Created on first use and reused afterwards, so repeated calls show the same dialog
        // instance.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, "加载中...")
        }
        loadingDialog!!.show()
    }

    fun onDialogEnd() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }


    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resId: Int) {
        // resources.getString throws Resources.NotFoundException for an unknown id.
        Toast.makeText(this, resources.getString(resId), Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    fun showLongToast(resId: Int) {
        Toast.makeText(this, resources.getString(resId), Toast.LENGTH_LONG).show()
    }

}
