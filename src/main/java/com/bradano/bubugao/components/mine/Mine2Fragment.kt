/*
 * A fragment for the user's own account page. It shows the profile, the coupon, course and
 * collection counts and a daily check-in button, and it sends taps on its views to other screens
 * or to event-bus posts. initParams registers with the event bus, builds the Retrofit service and
 * loads the profile when logged in. getPersonalInfo passes each result to bindData and
 * updateUserType, and bindData caches the result in mPersonInfo for onClick and tick. tick always
 * reloads the profile afterwards, and "update_mine_info*" bus events trigger quiet reloads until
 * onDestroy unregisters.
 */
package com.bradano.bubugao.components.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataPersonInfo
import com.bradano.bubugao.bean.DataTick
import com.bradano.bubugao.bean.MemProperty
import com.bradano.bubugao.components.home.ShopCarActivity
import com.bradano.bubugao.components.login.LoginActivity
import com.bradano.bubugao.components.mine.collection.CollectionActivity
import com.bradano.bubugao.components.mine.comment.MyCommentActivity
import com.bradano.bubugao.components.mine.coupon.MyCouponActivity
import com.bradano.bubugao.components.mine.learningcard.LearningCardActivity
import com.bradano.bubugao.components.mine.message.MyMessageActivity
import com.bradano.bubugao.components.mine.order.OrderListActivity
import com.bradano.bubugao.components.mine.score.MyScoreActivity
import com.bradano.bubugao.components.mine.setting.Setting2Activity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.ToastUtil

import kotlinx.android.synthetic.main.fragment_mine2.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class Mine2Fragment : BaseFragment() , View.OnClickListener {
    /**
     * Null until the first successful profile load. onClick reads its signed flag, and tick
     * changes that flag in place after a successful check-in.
     */
    private var mPersonInfo: DataPersonInfo? = null
    private lateinit var mService: RetrofitService
    private lateinit var mSpUtil: ShareUtil

    override fun initParams(savedInstanceState: Bundle?) {
        EventBusManager.getInstance().register(this)
        // The !! throws if RetrofitUtils has no instance, so this must run before any request is
        // made.
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        mSpUtil = ShareUtil(requireContext())
        // When logged out, no request is made and the header stays empty until a bus event or tap
        // reloads it.
        if (LoginUtil.isLogin(requireContext()))
            getPersonalInfo()
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        stvClock.setOnClickListener(this)
        ivShopCar.setOnClickListener(this)
        ivMessageCenter.setOnClickListener(this)
        clHeader1.setOnClickListener(this)
        clCourseNum.setOnClickListener(this)
        clCouponNum.setOnClickListener(this)
        clCollectionNum.setOnClickListener(this)
        // Every child of the three grids gets this listener, and onClick then matches them by
        // identity against the ll* views. A child that no branch names does nothing when tapped.
        for (i in 0 until glMyAccount.childCount)
            glMyAccount.getChildAt(i).setOnClickListener(this)
        for (i in 0 until glTools.childCount)
            glTools.getChildAt(i).setOnClickListener(this)
        for (i in 0 until glCallCenter.childCount)
            glCallCenter.getChildAt(i).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine2
    }

    override fun onClick(v: View?) {
        when (v) {
            stvClock -> {
                // The "already checked in" toast needs both a login and a loaded profile. If
                // mPersonInfo is still null, the tap falls through to tick().
                if (LoginUtil.isLogin(requireContext()) && mPersonInfo?.extInfo?.signed == "Y")
                    ToastUtil.showToast(context, "您今天已经打卡了哟")
                else
                    tick()
            }

            ivShopCar -> {
                if (LoginUtil.isLogin(requireContext()))
                    startActivity(Intent(context!!, ShopCarActivity::class.java))
                else
                    startActivity(Intent(context, LoginActivity::class.java))
            }

            ivMessageCenter -> startActivity(Intent(context, MyMessageActivity::class.java))

            clHeader1 -> startActivity(Intent(context, PersonalInfo2Activity::class.java))

            // Asks the host page to switch to the course tab. This fragment's own subscriber
            // ignores "show_home_page".
            clCourseNum -> EventBusManager.getInstance().post(BusEvent().apply {
                mTarget = "show_home_page"
                position = R.id.rbCourse
            })

            clCouponNum -> startActivity(Intent(context, MyCouponActivity::class.java))

            clCollectionNum -> startActivity(Intent(context, CollectionActivity::class.java))

            // Opens the order list with a type extra of 0.
            llMyOrder -> startActivity(Intent(requireContext(), OrderListActivity::class.java).putExtra("type", 0))

            // Balance and offline cache only show a "not open yet" toast.
            llMyBalance -> ToastUtil.showToast(context , "功能还未开放，敬请期待~")

            llMySocre -> startActivity(Intent(context, MyScoreActivity::class.java))

            llLearningCard -> startActivity(Intent(context, LearningCardActivity::class.java))

            llMyComment -> startActivity(Intent(context, MyCommentActivity::class.java))

            llWatchHistory -> startActivity(Intent(context, MyCourseActivity::class.java).putExtra("type", MyCourseActivity.TYPE_HISTORY))

            llOfflineCache -> ToastUtil.showToast(context , "功能还未开放，敬请期待~")

            llSetting -> startActivity(Intent(context, Setting2Activity::class.java))

            llFAQ -> startActivity(Intent(context, FaqActivity::class.java))

            llFeedback -> startActivity(Intent(context, Feedback2Activity::class.java))

            llBusiness -> startActivity(Intent(context, BusinessCooperationActivity::class.java))
        }
    }

    /**
     * Pairs with the register call in initParams. Without it, a destroyed fragment would keep
     * receiving events and touching views that are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    /**
     * Runs on the main thread, so the handlers can update views and start requests directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        // "update_mine_info" always reloads without a dialog. "update_mine_info_every_time"
        // reloads only when logged in and when the shown nickname is empty or differs from
        // AppApplication.nickname.
        when (busEvent.mTarget) {
            "update_mine_info" -> getPersonalInfo(false)

            "update_mine_info_every_time" ->
                if (TextUtils.isEmpty(tvNickName.text.toString()) || AppApplication.nickname != tvNickName.text){
                    if (LoginUtil.isLogin(requireContext()))
                        getPersonalInfo(false)
                }
        }
    }

    /**
     * 获取个人信息
     */
    private fun getPersonalInfo(isNeedLoading: Boolean = true) {
        // The dialog is shown only when isNeedLoading is true, and completion closes it under the
        // same condition, so silent reloads open and close nothing.
        if (isNeedLoading)
            onDialogStart()

        mService.getPersonInfo(AppApplication.userId!!, AppApplication.token)
            .enqueue(object : ServerCallback<DataPersonInfo>(context!!) {
                override fun success(call: Call<BaseBean<DataPersonInfo>>, response: Response<BaseBean<DataPersonInfo>>) {
                    // The !! assumes a successful response always carries a body.
                    bindData(response.body()!!.data)  //刷新图像
                    updateUserType(response.body()!!.data.memProperties)  //刷新用户分组
                }

                override fun fail(call: Call<BaseBean<DataPersonInfo>>, t: Throwable) {
                    // Only this exact server message logs the user out, opens login and switches
                    // the host page to the main tab. Any other failure is shown as a toast.
                    if (t.message == "无此用户!") {
                        LoginUtil.loginOut(requireContext())
                        startActivity(Intent(requireContext(), LoginActivity::class.java))
                        EventBusManager.getInstance().post(BusEvent().apply {
                            mTarget = "show_home_page"
                            position = R.id.rbMain
                        })
                    } else
                        ToastUtil.showToast(context, t.message)
                }

                override fun completion() {
                    if (isNeedLoading)
                        onDialogEnd()
                }
            })
    }

    /**
     * 绑定数据
     */
    private fun bindData(personInfo: DataPersonInfo) {
        // Cached before the views are filled, so a tap on the clock button during binding already
        // sees the new signed flag.
        mPersonInfo = personInfo

        //头像和昵称
        tvNickName.text = personInfo.nick
        // The nickname goes into the app-wide field that the "every_time" event compares against,
        // and into preferences along with the avatar and phone.
        AppApplication.nickname = personInfo.nick
        mSpUtil.saveUserName(nick = personInfo.nick)
        AppApplication.avatar = personInfo.imgUrl
        mSpUtil.saveAvatar(imgUrl = personInfo.imgUrl)
        mSpUtil.savePhoneNum(mobile = personInfo.mobile)

        //打卡状态
        setClockBtnState(personInfo)

        //用户头像
        GlideUtils.loadImageView(context!!, personInfo.imgUrl, civAvatar, true)

        //布局上方
        //优惠券
        setCountAndPlusSign(tvCouponNum, tvCouponPlusSign, personInfo.extInfo.newCoupon)
        //课程
        setCountAndPlusSign(tvCourseNum, tvCoursePlusSign, personInfo.extInfo.payedCourse)
        //收藏
        val collectionCount = personInfo.extInfo.collectCourse.toInt() + personInfo.extInfo.collectArticle.toInt()
        // Both collection counts are parsed as integers and summed. For example, "60" and "50"
        // give 110, which setCountAndPlusSign shows as "99" with a plus sign. A non-numeric count
        // throws NumberFormatException.
        setCountAndPlusSign(tvCollectionNum, tvCollectionPlusSign, collectionCount.toString())
    }

    /**
     * 设置打卡按钮的状态
     */
    private fun setClockBtnState(personInfo: DataPersonInfo) {
        // Only the exact string "Y" counts as checked in. Any other value, including null, gives
        // the pending style.
        if (personInfo.extInfo.signed == "Y") {
            //已打卡
            stvClock.text = "已打卡"
            stvClock.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_999999))
            stvClock.setDrawable(R.mipmap.icon_clock_ed)
            stvClock.setShaderStartColor(ContextCompat.getColor(requireContext(), R.color.white))
            stvClock.setShaderEndColor(ContextCompat.getColor(requireContext(), R.color.white))
        } else {
            //待打卡
            stvClock.text = "打卡"
            stvClock.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            stvClock.setDrawable(R.mipmap.icon_clock)
            stvClock.setShaderStartColor(ContextCompat.getColor(requireContext(), R.color.color_23b2ff))
            stvClock.setShaderEndColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setCountAndPlusSign(tv: TextView, tvPlusSign: View, count: String) {
        tv.text = count
        // For example, "100" becomes "99" with the plus sign shown, while "99" stays "99" with the
        // plus hidden. INVISIBLE keeps the plus sign's space, so the layout does not shift.
        if (count.toInt() > 99) {
            tv.text = "99"
            tvPlusSign.visibility = View.VISIBLE
        } else
            tvPlusSign.visibility = View.INVISIBLE
    }

    /**
     * 打卡
     */
    private fun tick() {
        // This dialog stays open until completion. At that point getPersonalInfo() runs with its
        // default of true and starts its own dialog before this one is ended.
        onDialogStart()

        val call = mService.tick(AppApplication.userId!!, "signIn")
        call.enqueue(object : ServerCallback<DataTick>(context!!) {
            override fun success(call: Call<BaseBean<DataTick>>, response: Response<BaseBean<DataTick>>) {
                ToastUtil.showToast(context, "打卡成功")
                // Updates the cached profile and the button at once, without waiting for the
                // reload in completion.
                mPersonInfo?.let {
                    it.extInfo.signed = "Y"
                    setClockBtnState(it)
                }
            }

            override fun fail(call: Call<BaseBean<DataTick>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
            }

            override fun completion() {
                // The reload runs after both success and failure, so the button ends up matching
                // the server's signed flag.
                getPersonalInfo()
                onDialogEnd()
            }
        })
    }

    /**
     * 用户分组刷新，每次获取到用户信息的时候都要执行
     */
    private fun updateUserType(data: List<MemProperty>?) {
        // Joins the member properties with commas through the transform closure. A null list gives
        // the literal string "null" through the template, so it is stored the same way as any
        // other value.
        val memProperty: String = "${if (data != null) data.joinToString(",", transform = Mine2FragmentUpdateUserTypeUserTypeClosure) else null}"
        // Writes to preferences and the app-wide field only when the value differs from the
        // current AppApplication.userType.
        if (AppApplication.userType != memProperty) {
            mSpUtil.saveUserType(value = memProperty)
            AppApplication.userType = memProperty
        }
    }
}
