/*
 * Hosts five fragments in one container and switches between them from a radio group, and sends
 * users who are not logged in to LoginActivity when they pick the course or "mine" tab. initParams
 * registers with the event bus and adds all fragments hidden except the current one.
 * initViewParams loads the stored user id and token and checks the home button, which runs
 * onCheckedChanged. onCheckedChanged indexes the fragment list, so the list must exist before that
 * first check. selectedPosition is the shared index into the fragments and into the radio group's
 * children. A bus event targeted "show_home_page" re-enters the tab switch, and two back presses
 * within two seconds end the process.
 */
package com.bradano.bubugao

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.components.category.CategoryFragment
import com.bradano.bubugao.components.course.CourseFragment
import com.bradano.bubugao.components.discovery.DiscoveryFragment
import com.bradano.bubugao.components.home.Home2Fragment
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.components.mine.Mine2Fragment
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.utils.stateBar.StatusBarUtil
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {

    /**
     * Index 0–4 in fragment order: home, category, course, discovery, mine; it is also used as a
     * child index of rg_main, so the buttons must sit in the same order.
     */
    private var selectedPosition: Int = 0
    private lateinit var shareUtil: ShareUtil
    /**
     * Round-tripped through the saved-state bundle under the key "variable".
     */
    private var mCustomVariable: Int = 0
    private val REQUEST_READ_PHONE_STATE = 1
    private lateinit var fragments: MutableList<Fragment>
    private val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private var exitTime: Long = 0
    /**
     * A single event object is reused for every post, with its target overwritten before each one.
     */
    private val busEvent = BusEvent()

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            mCustomVariable = savedInstanceState.getInt("variable", 0)
        }
        // Runtime permission requests apply only from API 23; a denial only shows a toast.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_READ_PHONE_STATE)
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?) {
        outState!!.putInt("variable", mCustomVariable)
    }

    override fun initViewParams() {
        shareUtil = ShareUtil(this)
        //初始化用户ID和Token
        AppApplication.setUserId(shareUtil.getUserId("user_id"))
        AppApplication.setToken(shareUtil.getToken("token"))
        rg_main.setOnCheckedChangeListener(this)
        // Checking the home button fires onCheckedChanged, which shows fragment 0 and sets
        // selectedPosition to 0.
        rg_main.check(R.id.rb_main)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        EventBusManager.getInstance().register(this)

        //添加Fragment
        val beginTransaction = supportFragmentManager.beginTransaction()
        fragments = mutableListOf()
        fragments.add(Home2Fragment())
        fragments.add(CategoryFragment())
        fragments.add(CourseFragment())
        fragments.add(DiscoveryFragment())
        fragments.add(Mine2Fragment())

        for (fragment in fragments) {
            // Every fragment is added and then hidden, so all five stay attached and switching
            // tabs only toggles visibility, keeping each fragment's state.
            beginTransaction.add(R.id.fl_main, fragment).hide(fragment)
        }

        beginTransaction.show(fragments[selectedPosition])
        // commitAllowingStateLoss avoids the exception a plain commit throws once state has been
        // saved.
        beginTransaction.commitAllowingStateLoss()

        //状态栏的设置
        if (Build.VERSION.SDK_INT in 19..20) {

        } else if (Build.VERSION.SDK_INT >= 21) {
            //5.0 可以直接修改status bar颜色。
            val window = window
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        StatusBarUtil.statusBarLightMode(this, true)
    }

    /**
     * 设置双击后退退出程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Presses at 10000 ms and 11500 ms differ by 1500, which does not exceed 2000, so the
            // second press exits; a press at 12500 instead shows the hint again and resets the
            // time.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showToast(this,"再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                System.exit(0)
            }
            // super is not called for the back key, so the default back handling that would finish
            // the activity is skipped.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        /*实现2种操作
        * 1、RadioButton的效果切换
        * 2、Fragment 的切换
        * */
        var supportFragmentManager = supportFragmentManager
        var beginTransaction = supportFragmentManager.beginTransaction()
        // The current fragment is always hidden first, and each branch then shows the newly
        // selected one.
        beginTransaction.hide(fragments[selectedPosition]).commitAllowingStateLoss()
        when(checkedId){
            R.id.rb_mine, R.id.rbMine ->{
                if (!LoginUtil.isLogin(this)) {
                    goToActivity(LoginActivity::class.java)
                    // Re-checking the previous tab's button restores the radio state; that call
                    // re-enters this method with the old position, so the old fragment ends up
                    // shown again.
                    rg_main.check(rg_main.getChildAt(selectedPosition).id)
                    supportFragmentManager.beginTransaction().show(fragments[selectedPosition]).commitAllowingStateLoss()
                    return
                }

                //从其他界面进入“我的”需要及时更新一次用户信息
                busEvent.mTarget = "update_mine_info_every_time"
                EventBusManager.getInstance().post(busEvent)

                selectedPosition = 4
                beginTransaction = supportFragmentManager.beginTransaction()
                beginTransaction.show(fragments[selectedPosition]).commitAllowingStateLoss()
            }

            R.id.rb_discovery ->{
                selectedPosition = 3
                beginTransaction = supportFragmentManager.beginTransaction()
                beginTransaction.show(fragments[selectedPosition]).commitAllowingStateLoss()
            }

            R.id.rb_course, R.id.rbCourse ->{
                if (!LoginUtil.isLogin(this)) {
                    goToActivity(LoginActivity::class.java)
                    rg_main.check(rg_main.getChildAt(selectedPosition).id)
                    supportFragmentManager.beginTransaction().show(fragments[selectedPosition]).commitAllowingStateLoss()
                    return
                }
                // Two ids lead to this tab; checking rb_course keeps the visible button in step
                // when the tab is entered through rbCourse.
                val radioButton: RadioButton = findViewById(R.id.rb_course)
                radioButton.isChecked = true

                selectedPosition = 2
                beginTransaction = supportFragmentManager.beginTransaction()
                beginTransaction.show(fragments[selectedPosition]).commitAllowingStateLoss()
            }

            R.id.rb_category ->{
                selectedPosition = 1
                beginTransaction = supportFragmentManager.beginTransaction()
                beginTransaction.show(fragments[selectedPosition]).commitAllowingStateLoss()

            }
            R.id.rb_main, R.id.rbMain ->{
                selectedPosition = 0
                // rbMain also lands here, so rb_main is checked explicitly to keep the bar in
                // sync.
                val radioButton: RadioButton = findViewById(R.id.rb_main)
                radioButton.isChecked = true
                beginTransaction = supportFragmentManager.beginTransaction()
                beginTransaction.show(fragments[selectedPosition]).commitAllowingStateLoss()
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        when(busEvent.mTarget){
            "show_home_page" -> {
                // busEvent.position is passed as a checked view id, so senders must supply a
                // button id, not a fragment index.
                onCheckedChanged(rg_main,busEvent.position)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // grantResults can be empty when the request is interrupted, hence the size check
            // before reading index 0.
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.t(mTag).d("同意了权限")

            } else {
                ToastUtil.showToast(this, "权限被拒绝了");
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initParams so the bus no longer delivers to a destroyed
        // activity.
        EventBusManager.getInstance().unregister(this)
    }
}
