/*
 * The app's main tabbed screen: it hosts three fragments that are added once and then shown or
 * hidden from a bottom RadioGroup, and the course and mine tabs switch only after a login check.
 * At setup, initParams creates the API service and preference helper, copies the stored user id
 * and token into AppApplication, and starts behavior collection and reporting. Reporting waits for
 * a runtime permission request when one is needed. It also registers a connectivity receiver and a
 * push alias and tags, and handles an ad link or splash-ad parcel carried by the launching intent.
 * EventBus registration in initParams is undone in onDestroy, and posted events can switch tabs or
 * trigger ad jumps.
 */
package com.bradano.bubugao

import android.annotation.SuppressLint
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.Advertisement
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.request.AdClick
import com.bradano.bubugao.components.course.CourseFragment
import com.bradano.bubugao.components.home.Home2Fragment
import com.bradano.bubugao.components.home.NetWorkChangeReceiver
import com.bradano.bubugao.components.mine.Mine2Fragment
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.jpush.MessagePushUtils
import com.bradano.bubugao.utils.AdUtils
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.utils.stateBar.StatusBarUtil
import com.orhanobut.logger.Logger
import com.brirevan.bigdata.collector.BehaviorCollector
import com.brirevan.bigdata.collector.encapsulation.entity.attr.UserAttr
import com.brirevan.bigdata.report.ReportController
import com.brirevan.common.bigdata.BehaviorUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

class Main2Activity : BaseActivity() {

    /**
     * Index 0 is home, 1 is course and 2 is mine; the tab listener refers to these fixed
     * positions, so the order of adds must stay in line with it.
     */
    private lateinit var mFragments: MutableList<Fragment>

    private val mNetWorkChangeReceiver = NetWorkChangeReceiver()

    private lateinit var mApi: RetrofitService

    private lateinit var mSpUtil: ShareUtil

    /**
     * Holds the callback given to getBigDataPermission while the system permission dialog is open;
     * onRequestPermissionsResult invokes it only when the first result is granted.
     */
    private var mPermissionSuccess: (() -> Unit)? = null

    override fun getLayoutId() = R.layout.activity_main2

    override fun initViewParams() {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // Retrofit
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        // 用户信息
        mSpUtil = ShareUtil(this)

        //eventBus
        EventBus.getDefault().register(this)

        // mSpUtil must be assigned before this and the calls below, since they all read user data
        // through it; mApi must exist before the network calls further down.
        initUserData()

        //大数据数据收集初始化
        initBigData()
        //大数据行为收集初始化
        bigDataCollection()
        //注册网络变化监听
        registerNetworkReceiver()
        //订阅消息推送别名
        subscribeMessagePushAlias()
        //订阅消息推送渠道
        getNRegisterMsgChannel()

        // 处理广告跳转链接
        processAdJump()
        // 处理开屏广告
        processSplashAd()
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBar()
        initFragments()
        initBottomNavigation()
    }

    private fun initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under the status bar, which is made transparent on API 21 and
            // above.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        StatusBarUtil.statusBarLightMode(this, true)
    }

    private fun initFragments() {
        mFragments = mutableListOf()
        mFragments.add(Home2Fragment())
        mFragments.add(CourseFragment())
        mFragments.add(Mine2Fragment())

        val transaction = supportFragmentManager.beginTransaction()
        mFragments.forEach {
            // Every fragment is added to the container and hidden in one transaction, so tab
            // switches later only hide and show them and never recreate them.
            transaction.add(R.id.container, it).hide(it)
        }
        // Home is the only fragment visible at start.
        transaction.show(mFragments[0]).commitAllowingStateLoss()
    }

    private fun initBottomNavigation() {

        // Each branch hides the other two fragments and shows the chosen one. The course and mine
        // branches change fragments only when LoginUtil.isLogin(this, true) returns true.
        findViewById<RadioGroup>(R.id.bottom).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbMain -> {
                    findViewById<RadioButton>(R.id.rbMain).isChecked = true
                    supportFragmentManager.beginTransaction()
                            .hide(mFragments[1])
                            .hide(mFragments[2])
                            .show(mFragments[0])
                            .commitAllowingStateLoss()
                }
                R.id.rbCourse -> {
                    if (LoginUtil.isLogin(this, true)) {
                        findViewById<RadioButton>(R.id.rbCourse).isChecked = true
                        supportFragmentManager.beginTransaction()
                                .hide(mFragments[0])
                                .hide(mFragments[2])
                                .show(mFragments[1])
                                .commitAllowingStateLoss()
                    }
                }
                R.id.rbMine -> {
                    if (LoginUtil.isLogin(this, true)) {
                        findViewById<RadioButton>(R.id.rbMine).isChecked = true

                        supportFragmentManager.beginTransaction()
                                .hide(mFragments[0])
                                .hide(mFragments[1])
                                .show(mFragments[2])
                                .commitAllowingStateLoss()

                        // Posted on every selection of the mine tab, after it is shown, so
                        // subscribers can refresh its data.
                        EventBus.getDefault().post(BusEvent().apply { mTarget = "update_mine_info_every_time" })
                    }
                }
            }
        }
    }


    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows it. With a press at t and another at t+1500 ms, the gap of 1500 is not over 2000, so
     * the app exits; a second press at t+2500 shows the toast again and resets the time.
     */
    private var exitTime = 0L
    override fun onBackPressed() {
        //判断两次点击间隔是否大于2秒
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.showToast(this, "再按一次退出程序")
            exitTime = System.currentTimeMillis()
        } else {
            finish()
            System.exit(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销接收者
        unregisterReceiver(mNetWorkChangeReceiver)
        // Pairs with registerNetworkReceiver and with the EventBus registration in initParams.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both overrides have empty bodies, so neither super implementation runs.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?) {
        // 不调用父类方法，不保存状态
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        // 不调用父类方法，不保存状态
    }

    /**
     * Delivered on the main thread because it touches views. For "show_home_page", event.position
     * is used as a RadioButton view id. Checking that button fires the RadioGroup listener, which
     * does the fragment switch and the login check. A missing view gives null, and nothing
     * happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BusEvent) {
        if (event.mTarget == "show_home_page") {
            // 切换底部导航
            findViewById<RadioButton>(event.position)?.isChecked = true
        } else if (event.mTarget == "event.main.jump") {
            // 广告点击跳转
            AdUtils.adJump(this, event.tag)
        }
    }

    /***-----------------------------------注册网络变化监听-------------------------------------**/
    private fun registerNetworkReceiver() {
        //注册网络变化接收者
        val filter = IntentFilter()
        // The receiver gets the system connectivity change broadcast while this activity is alive.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mNetWorkChangeReceiver, filter)
    }


    /***-----------------------------------消息推送-------------------------------------**/
    private fun subscribeMessagePushAlias() {
        if (LoginUtil.isLogin(this)) {
            // The alias is the stored user id and is set only when a user is logged in.
            MessagePushUtils.getInstance().setAlias(mSpUtil.getUserId("user_id"))
        }
    }

    /***-----------------------------------大数据 用户行为收集-------------------------------------**/
    private fun bigDataCollection() {
        // Logs one click event, with an empty attribute map, each time this setup runs.
        BehaviorUtil.clickEvent(this, "用户登录", "启动页面", HashMap<String, String>())
    }

    /***-----------------------------------大数据 数据采集-------------------------------------**/
    private fun initBigData() {
        //        判断Android6.0中app动态权限是否通过
        getBigDataPermission {
            // Runs either at once or later from onRequestPermissionsResult; if permission is
            // denied, the collector and report controller are not set up by this activity.
            BehaviorUtil.init(
                    BehaviorCollector.Builder(application)
                            .setHostAppId(packageName)
                            .setDeviceType("phone")
                            .openActivityDurationTrack(true)
                            .setDebugMode(false)
                            .enableCrash(true)
                            .build())

            BehaviorUtil.setFilterFunctions("{\"k\":\"ClientFilterTrace_android\",\"v\":\"[]\"}")
            BehaviorUtil.setChannelId("YOUR_BIGDATA_APP_ID", (application as AppApplication).channel)
            BehaviorUtil.setBehaviorMode(1)

            val reportConfig = ReportController.Builder()
                    .setReportEnvironment(true)
                    .setReportModeType(6)
                    .setOnlyWifi(false)//设置是否当wifi环境下才上报
                    .setAllowMobile2G(false)//是否允许使用移动网络2G
                    .build()
            ReportController.getInstance().init(reportConfig)
        }

        // This runs right away, not inside the permission callback, so it can happen before
        // BehaviorUtil.init when a permission request is still pending.
        if (LoginUtil.isLogin(this)) {
            val userAttr = UserAttr()
            userAttr.setUserId(mSpUtil.getUserId("user_id"))
            userAttr.setUserName(mSpUtil.getUserName("nick.name"))
            userAttr.setPhoneNum(mSpUtil.getPhoneNum("phone.num"))
            BehaviorUtil.userSingIn(this, userAttr)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only grantResults[0] is checked, which is the first permission requested
        // (READ_PHONE_STATE). An empty result array, as from a cancelled request, goes to the
        // denial toast.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.i("同意了权限")
                mPermissionSuccess?.invoke()
            } else {
                ToastUtil.showToast(this, "权限被拒绝了")
            }
        }
    }

    private fun getBigDataPermission(success: () -> Unit) {
        val PERMISSIONS_STORAGE = arrayOf(
                "android.permission.READ_PHONE_STATE",//获取手机信息
                "android.permission.INTERNET",//联网
                "android.permission.WRITE_EXTERNAL_STORAGE",//读写缓存
                "android.permission.READ_EXTERNAL_STORAGE",//读写缓存
                "android.permission.ACCESS_NETWORK_STATE",//获取网络状态
                "android.permission.CHANGE_WIFI_STATE",//打开关闭wifi
                "android.permission.ACCESS_WIFI_STATE",//获取wifi状态
                "android.permission.WAKE_LOCK"
        )

        // Below API 23, permissions are granted at install time, so the callback runs at once.
        // Otherwise the first missing permission triggers a request for the whole array and
        // returns, leaving success to the result handler.
        if (Build.VERSION.SDK_INT >= 23) {
            //有任一权限未授予时申请全部权限
            for (s in PERMISSIONS_STORAGE) {
                if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionSuccess = success
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_READ_PHONE_STATE)
                    return
                }
            }
            success()
        } else {
            success()
        }
    }

    /***-----------------------------------
     * 获取消息推送渠道列表，开启的渠道添加为标签，关闭的渠道删除标签
     * ------------------------------------------**/
    private fun getNRegisterMsgChannel() {
        val param = mapOf("version" to "android")
        mApi.getMsgChannel(BaseRequest(data = mapOf("pushTopic" to param))).enqueue(object : ServerCallback<Map<String, Boolean>>(this) {
            override fun success(call: Call<BaseBean<Map<String, Boolean>>>, response: Response<BaseBean<Map<String, Boolean>>>) {
                // body()!! throws if the response has no body.
                Logger.d("---> 订阅渠道列表" + response.body()!!.data.toString())

                // Splits channels by their enabled flag. For {"a":true,"b":false,"c":true},
                // trueTags is [a, c] and falseTags is [b]. When no entry has a given flag, that
                // list is null and null is passed to the push call.
                val data = response.body()!!.data.toList().groupBy { it.second }

                val trueTags = data[true]?.map { it.first }
                val falseTags = data[false]?.map { it.first }

                MessagePushUtils.getInstance().addTags(trueTags?.toMutableSet())
                MessagePushUtils.getInstance().deleteTags(falseTags?.toMutableSet())
            }

            override fun completion() {
            }

            override fun fail(call: Call<BaseBean<Map<String, Boolean>>>, t: Throwable) {
            }
        })
    }

    /***-----------------------------------广告点击跳转-------------------------------------**/
    private fun processAdJump() {
        // Present only when the launcher put a link under JUMP_LINK.
        intent.getStringExtra(JUMP_LINK)?.let {
            AdUtils.adJump(this, it)
        }
    }

    private fun processSplashAd() {
        // The click is always reported first; the jump happens only when clickType equals 1, so a
        // null clickType gives no jump even though clickAdReq sends it as 1.
        intent.getParcelableExtra<Advertisement>(AD_INFO)?.let { ad ->
            clickAdReq(ad)
            if(ad.clickType == 1) {
                AdUtils.adJump(this, ad.link)
            }
        }
    }

    private fun clickAdReq(ad: Advertisement) {
        val adClickReq = AdClick(uuid = ad.uuid, channel = AppApplication.channel, clickType = ad.clickType ?: 1)
        // All callbacks are empty, so the outcome of the click report is ignored.
        mApi.clickAd(BaseRequest(data = mapOf("adClick" to adClickReq))).enqueue(object : ServerCallback<Any>(this) {
            override fun completion() { }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) { }

            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) { }
        })
    }

    private fun initUserData() {
        // Copies the stored credentials into AppApplication's shared fields for use by other code.
        AppApplication.userId = mSpUtil.getUserId("user_id")
        AppApplication.token = mSpUtil.getToken("token")
    }

    companion object {
        /**
         * Request code that is sent with requestPermissions and matched in
         * onRequestPermissionsResult. JUMP_LINK and AD_INFO are the intent extra keys read at
         * setup.
         */
        const val REQUEST_READ_PHONE_STATE = 1
        const val JUMP_LINK = "jump.link"
        const val AD_INFO = "ad.info"
    }
}
