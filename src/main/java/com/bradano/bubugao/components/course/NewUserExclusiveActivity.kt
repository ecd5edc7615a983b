/*
 * Loads two things when the screen opens: a banner of ads and a list of new-user courses. The
 * course response fills two lists, discount and rebate, and each section is hidden when its list
 * is empty. Eligible users are also offered a bottom dialog for picking free courses. mService
 * must be set in initParams before initViewParams starts both requests. Responses arrive later
 * through ServerCallback. mCourseList, set from the course response, is the shared state the click
 * handlers read. Confirming free courses first checks for a stored phone number and binds one if
 * missing, then posts the claim.
 */
package com.bradano.bubugao.components.course

import android.content.Intent
import android.os.Bundle
import android.support.constraint.Group
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.NewUserCourseListAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.Advertisement
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.GoodsNum
import com.bradano.bubugao.bean.NewUserCourse
import com.bradano.bubugao.bean.NewUserCourseList
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.bean.request.AdReq
import com.bradano.bubugao.bean.request.GetCourseReq
import com.bradano.bubugao.dialog.BindPhoneDialog
import com.bradano.bubugao.dialog.ChoiceCourseBottomDialog
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.AdUtils
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.TimeUtils
import com.bradano.bubugao.utils.ToastUtil
import com.ms.banner.Banner
import com.orhanobut.logger.Logger
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class NewUserExclusiveActivity : ToolbarActivity(), BaseRvAdapter.OnItemClickListener,
        ChoiceCourseBottomDialog.Listener {

    /**
     * Null until the course request succeeds. onItemClick and the free-course check dereference it
     * with !!, so they assume a loaded response.
     */
    private var mCourseList: NewUserCourseList? = null


    private lateinit var mService: RetrofitService
    private lateinit var mSpUtil: ShareUtil
    private lateinit var mBindDialog: BindPhoneDialog
    /**
     * Created only when the free-course conditions in initAdapter hold. It stays null otherwise.
     */
    private var mChoiceCourseDialog: ChoiceCourseBottomDialog? = null

    /**
     * Both adapters are built only on the first non-empty load of their list. Later calls to
     * initAdapter reuse them instead of building new ones.
     */
    private var mDiscountAdapter: NewUserCourseListAdapter? = null
    private var mRefundAdapter: NewUserCourseListAdapter? = null

    override fun initParams(savedInstanceState: Bundle?) {
        // Both requests in initViewParams go through this service, so it has to be created before
        // that method runs.
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_user_exclusive
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        getGuessLikeData()
        getBannerData()

        // The bind dialog and preferences helper are assigned after the requests are enqueued.
        // They are used only from the free-course confirm path.
        mBindDialog = BindPhoneDialog()
        mSpUtil = ShareUtil(this)
    }

    private fun getBannerData() {
        // Start and end are both today's date, so only ads active today are requested.
        val req = AdReq(
                startTime = TimeUtils.getTodayDate(),
                endTime = TimeUtils.getTodayDate(),
                channelCode = "40",
                channel = AppApplication.channel
        )
        val page = Page(1, 50, "queue", "asc")
        val params = mapOf(Pair("advertisement", req))
        val request = BaseRequest(data = params, page = page, current = 1)
        mService.getAdList(request).enqueue(object : ServerCallback<List<Advertisement>>(this) {
            override fun success(call: Call<BaseBean<List<Advertisement>>>, response: Response<BaseBean<List<Advertisement>>>) {
                // On failure only a log line is written, and the banner is left unconfigured.
                processBannerData(response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<List<Advertisement>>>, t: Throwable) {
                Logger.d("--->获取广告信息失败")
            }

            override fun completion() {
            }
        })
    }

    // 轮播图
    private fun processBannerData(banners: List<Advertisement>) {
        // The offscreen limit equals the ad count, so every page stays built. Each page is an
        // ImageView filling the banner, stretched with FIT_XY.
        val banner = findViewById<Banner>(R.id.banner)
        banner.setAutoPlay(true)
                .setDelayTime(3500)
                .setOffscreenPageLimit(banners.size)
                .setPages(banners) { context, _, data ->
                    val layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    val imageView = ImageView(context)
                    imageView.layoutParams = layoutParams
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    GlideUtils.loadImageView(context, (data as Advertisement).filepath, imageView)
                    imageView
                }
                .setOnBannerClickListener { _, position ->
                    if (AdUtils.getLinkType(banners[position].link) == AdUtils.NEW_USER) return@setOnBannerClickListener
                    AdUtils.adJump(this, banners[position].link)
                }
                .start()
    }

    private fun getGuessLikeData() {
        // Shows the loading dialog. completion closes it whether the call succeeds or fails.
        onDialogStart()
        mService.getNewUserCourseList().enqueue(object : ServerCallback<NewUserCourseList>(this) {
            override fun success(call: Call<BaseBean<NewUserCourseList>>, response: Response<BaseBean<NewUserCourseList>>) {
                initAdapter(response.body()!!.data!!)
            }

            override fun fail(call: Call<BaseBean<NewUserCourseList>>, t: Throwable) {
                ToastUtil.showToast(this@NewUserExclusiveActivity, t.message)
                // A failed load shows the error and closes the screen instead of leaving the lists
                // empty.
                this@NewUserExclusiveActivity.finish()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun initAdapter(courseList: NewUserCourseList) {
        mCourseList = courseList

        // isNullOrEmpty treats null and an empty list the same, so either hides the whole discount
        // group.
        if (courseList.discountGoods.isNullOrEmpty()) {
            findViewById<Group>(R.id.groupDiscount).visibility = View.GONE
        } else {
            if (mDiscountAdapter == null) {
                mDiscountAdapter = NewUserCourseListAdapter(this, R.layout.item_course_new_user,
                        courseList.discountGoods.toMutableList())
                mDiscountAdapter?.setOnItemClickListener(this)
            }
            findViewById<RecyclerView>(R.id.rvDiscountCourseList).apply {
                layoutManager = LinearLayoutManager(this@NewUserExclusiveActivity)
                adapter = mDiscountAdapter
                isNestedScrollingEnabled = false
            }
        }

        if (courseList.rebateGoods.isNullOrEmpty()) {
            findViewById<Group>(R.id.groupRefund).visibility = View.GONE
        } else {
            if (mRefundAdapter == null) {
                mRefundAdapter = NewUserCourseListAdapter(this, R.layout.item_course_new_user,
                        courseList.rebateGoods.toMutableList())
                mRefundAdapter?.setOnItemClickListener(this)
            }
            findViewById<RecyclerView>(R.id.rvRefundCourseList).apply {
                layoutManager = LinearLayoutManager(this@NewUserExclusiveActivity)
                adapter = mRefundAdapter
                isNestedScrollingEnabled = false
            }
        }

        // The bottom hint is hidden only when both lists are empty. If either list has items, it
        // stays visible.
        if (courseList.discountGoods.isNullOrEmpty() && courseList.rebateGoods.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvBottomHint).visibility = View.GONE
        }

        // Comparing with == false means a null mCourseList or null flag never opens the dialog.
        // All three conditions must hold: not yet claimed, freeGoods non-empty, and userType
        // containing "U001". A null userType throws here because of !!.
        if (mCourseList?.isGetFreeGoods == false && !mCourseList?.freeGoods.isNullOrEmpty()) {
            if (AppApplication.userType?.contains("U001")!!) {
                mChoiceCourseDialog = ChoiceCourseBottomDialog(mCourseList!!.freeGoods!!)
                mChoiceCourseDialog?.show(this, this)
            }
        }
    }

    override fun getToolBarId(): Int {
        return R.id.myToolbar
    }

    override fun getToolBarTitle(): String {
        return "新人专享"
    }

    /**
     * The item view's tag decides which list the position indexes into: "N2" uses discountGoods
     * and "N3" uses rebateGoods. Any other tag still opens the detail screen, but without a goods
     * id extra.
     */
    override fun onItemClick(itemView: View, position: Int) {
       val intent = Intent(this, CourseDetail2Activity::class.java)
        when (itemView.tag.toString()) {
            "N2" -> {
                intent.putExtra("key.goods.id", mCourseList!!.discountGoods!![position].goodsId)
            }
            "N3" -> {
                intent.putExtra("key.goods.id", mCourseList!!.rebateGoods!![position].goodsId)
            }
        }
        startActivity(intent)
    }

    override fun onItemChildClick(childView: View, position: Int) {
    }

    override fun onConfirmClickListener(courses: MutableList<NewUserCourse>) {
        // An empty stored phone number sends the user through the bind dialog first. Its start and
        // end callbacks drive the loading dialog.
        if (mSpUtil.getPhoneNum("phone.num").isEmpty()) {
            mBindDialog.show(this, object : BindPhoneDialog.BindPhoneListener {
                override fun onBindSuccess() {
                    // 更新 mine 界面信息
                    val event = BusEvent()
                    event.mTarget = "update_mine_info"
                    EventBusManager.getInstance().post(event)
                    onDialogEnd()
                    getFreeCourse(courses)
                }

                override fun onBindFail(msg: String) {
                    onDialogEnd()
                    showToast(msg)
                }

                override fun onGetCodeStart() {
                    onDialogStart()
                }

                override fun onGetCodeEnd() {
                    onDialogEnd()
                }

                override fun onBindStart() {
                    onDialogStart()
                }
            })
        } else {
            getFreeCourse(courses)
        }
    }

    /**
     * Each chosen course becomes one GoodsNum with price "0" and quantity "1". For example,
     * picking two courses sends a goodsList of two entries.
     */
    private fun getFreeCourse(newCourses: List<NewUserCourse>) {
        val goodsNumList = mutableListOf<GoodsNum>()
        for (course in newCourses) {
            goodsNumList.add(GoodsNum(price = "0", goodsId = course.goodsId, goodsNum = "1"))
        }
        val req = GetCourseReq(goodsList = goodsNumList)
        // Gson serializes the request to JSON, and it is sent as a raw body with a UTF-8 JSON
        // media type.
        val jsonRequest = Gson().toJson(req)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest)
        onDialogStart()
        mService.getNewUserFreeCourse(requestBody)
                .enqueue(object : ServerCallback<Any>(this@NewUserExclusiveActivity) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        showToast("领取成功")
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        // The throwable's message is shown as is, so a null message appears as the
                        // text "null".
                        showToast("${t.message}")
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }
}
