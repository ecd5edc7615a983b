/*
 * Shows the detail page of one course or goods package and lets the user claim coupons, favourite
 * the item, send it as a gift or share it. The GoodsDetail is stored as a Parcelable argument by
 * newInstance. It is read back on first visibility, when the API client is also created and initUI
 * fills the views and starts the coupon request. mGoodsDetail and mFitCouponList are shared state:
 * network callbacks change their fields (isFav, picknum, beginNum, isRetrieve), and later clicks
 * and the coupon dialog read them again. mGoodsDetail and mApi must be set before initUI or any
 * click handler runs.
 */
package com.bradano.bubugao.components.course

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.GoodsDetailGroupGoodsItemAdapter
import com.bradano.bubugao.adapter.GoodsDetailTeachersItemAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.CouponDetail
import com.bradano.bubugao.bean.GoodsDetail
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.bean.Teacher
import com.bradano.bubugao.bean.request.AddFavReq
import com.bradano.bubugao.bean.request.CardDetail
import com.bradano.bubugao.dialog.ChoiceCouponBottomDialog
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.ErrThrowable
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.javascriptinterface.ImageViewerJavascriptInterface
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.LoginUtil
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.utils.ktx.filterHtmlTag
import com.bradano.bubugao.views.WebViewUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.fragment_course_intro.*
import retrofit2.Call
import retrofit2.Response

/**
 * Acts as the coupon dialog's listener so that pickup taps come back here. Also acts as the single
 * click listener for the four header icons.
 */
class CourseIntroFragment : BaseLazyFragment(), ChoiceCouponBottomDialog.Listener,
    View.OnClickListener {
    private lateinit var mApi: RetrofitService
    /**
     * Set once in onFragmentFirstVisible. Its isFav field is flipped by the favourite calls, and
     * onClick reads it to choose between adding and removing.
     */
    internal lateinit var mGoodsDetail: GoodsDetail

    /**
     * The filtered coupon list. The same list object is passed to ChoiceCouponBottomDialog, so the
     * positions the dialog reports index into it, and edits made here are what the dialog shows
     * after notifyDataChanged.
     */
    internal var mFitCouponList: MutableList<CouponDetail>? = null

    /**
     * Assigned only when the filtered coupon list is non-empty. The click listener that shows it
     * is set in that same branch.
     */
    internal lateinit var mChoiceCouponDialog: ChoiceCouponBottomDialog

    companion object {
        private const val GOODS_DETAIL = "GOODS_DETAIL"
        @JvmStatic
        fun newInstance(goodsDetail: GoodsDetail): CourseIntroFragment {
            val fragment = CourseIntroFragment()
            val bundle = Bundle()
            bundle.putParcelable(GOODS_DETAIL, goodsDetail)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_intro
    }

    override fun onItemClickListener(position: Int) {
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    /**
     * Lazy loading: all data work runs once, on the first time the fragment becomes visible, not
     * when the view is created. The order matters, because initUI calls getCouponsInfo, which
     * needs mApi.
     */
    override fun onFragmentFirstVisible() {
        arguments?.let {
            mGoodsDetail = it.getParcelable(GOODS_DETAIL)!!
        }
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        initUI(mGoodsDetail)
    }

    @SuppressLint("SetTextI18n")
    private fun initUI(detail: GoodsDetail) {
        initView()
        tvCourseTitle.text = detail.goods.goodsName
        // 课程宣传语
        if (detail.goods.preface.isNullOrEmpty()) {
            tvSlogan.visibility = View.GONE
        } else {
            tvSlogan.text = detail.goods.preface
        }

        tvPrice.text = "￥" + detail.goods.discountedPrice
        tvDeletePrice.text = detail.goods.fixedPrice
        tvDeletePrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        // When effectiveMonth is missing, tvPeriod keeps whatever text the layout gives it.
        if (!detail.goods.effectiveMonth.isNullOrEmpty()) {
            tvPeriod.text = detail.goods.effectiveMonth + "个月"
        }

        getCouponsInfo(detail.goods.goodsId)

        if (detail.isFav) {
            ivCollection.setImageResource(R.mipmap.icon_collection)
        } else {
            ivCollection.setImageResource(R.mipmap.icon_un_collection)
        }

        // Flag "3" marks a package. With more than two contained goods only the first two rows are
        // shown, plus a toggle. For example, 5 goods give a count of 5, 2 visible rows, and a tap
        // rebuilds the list with all 5.
        if (detail.goods.goodsFlag == "3") {
            detail.goods.goodsList?.let {
                cvGroup.visibility = View.VISIBLE
                tvGoodsCount.text = "套餐包含商品（${it.size}）种"

                if (it.size > 2) {
                    initGroupGoodsAdapter(it.subList(0, 2))
                    tvExpand.visibility = View.VISIBLE
                    tvExpand.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The toggle keeps no separate state; the current label text ("展开" or
                            // "收起") decides which list is shown next.
                            if (tvExpand.text == "展开") {
                                initGroupGoodsAdapter(it)
                                tvExpand.text = "收起"
                            } else {
                                initGroupGoodsAdapter(it.subList(0, 2))
                                tvExpand.text = "展开"
                            }
                        }

                    })
                } else {
                    initGroupGoodsAdapter(it)
                    tvExpand.visibility = View.GONE
                }
                // If any contained goods has flag "0", the gift icon is hidden, just as it is
                // below when the goods itself has flag "0".
                if (it.firstOrNull { tempGoods -> tempGoods.goodsFlag == "0" } != null) {
                    ivSendGift.visibility = View.GONE
                }
            }
        }
        if (detail.goods.goodsFlag == "0") {
            ivSendGift.visibility = View.GONE
        }

        // A non-null but empty teacher list still gets an adapter, but the check below hides both
        // the hint and the list.
        detail.goods.teachers?.let {
            initTeachersAdapter(it)

        }
        if (detail.goods.teachers.isNullOrEmpty()) {
            tvTeacherHint.visibility = View.GONE
            rvTeachers.visibility = View.GONE
        }

        // The WebView is configured first, then the text from CommonUtils.getNewContent is loaded
        // with a null base URL. The image viewer interface is then bound to the same WebView.
        mGoodsDetail.goods.richText?.let {
            WebViewUtil(requireContext(), wvDetail).setWebView()
            wvDetail.loadDataWithBaseURL(null, CommonUtils.getNewContent(it), "text/html", "utf-8", null)
            val popImage = ImageViewerJavascriptInterface(requireContext())
            popImage.bindWebView(wvDetail)
        }
    }

    /**
     * Each call builds a new adapter and layout manager, replacing the old ones. The
     * expand/collapse toggle relies on this to switch between the sublist and the full list.
     */
    private fun initGroupGoodsAdapter(list: MutableList<GoodsV2>) {
        val adapter = GoodsDetailGroupGoodsItemAdapter(list)
        adapter.notifyDataSetChanged()
        rvGroup.adapter = adapter
        rvGroup.layoutManager = LinearLayoutManager(requireContext())
    }

    // 教师团队
    private fun initTeachersAdapter(list: MutableList<Teacher>) {
        // Teachers scroll horizontally.
        val adapter = GoodsDetailTeachersItemAdapter(list)
        adapter.notifyDataSetChanged()
        rvTeachers.adapter = adapter
        rvTeachers.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Shows up to three coupon texts as a preview. For example, two coupons fill slots 1 and 2,
     * and slot 3 becomes INVISIBLE so it keeps its space. A null or empty list removes the whole
     * row and creates no dialog.
     */
    private fun setCouponLayoutState(list: MutableList<CouponDetail>?) {
        mFitCouponList = list
        if (!list.isNullOrEmpty()) {
            mChoiceCouponDialog = ChoiceCouponBottomDialog(list)
            llCoupons.visibility = View.VISIBLE
            stvCoupon1.text = list[0].couponText
            if (list.size >= 2) {
                stvCoupon2.text = list[1].couponText
                if (list.size >= 3) {
                    stvCoupon3.text = list[2].couponText
                } else {
                    stvCoupon3.visibility = View.INVISIBLE
                }
            } else {
                stvCoupon2.visibility = View.INVISIBLE
                stvCoupon3.visibility = View.INVISIBLE
            }

            llCoupons.setOnClickListener {
                mChoiceCouponDialog.show(requireContext(), this)
            }
        } else {
            llCoupons.visibility = View.GONE
        }
    }

    /**
     * Requests the coupons for this goods, sending channel, goodsId and user type wrapped under
     * the key "cardDetail".
     */
    private fun getCouponsInfo(goodsId: String) {
        val cardDetail = CardDetail(channel = AppApplication.channel,
            goodsId = goodsId, couponClass = AppApplication.userType)
        val baseRequest = BaseRequest<Any>(requestData = mutableMapOf("cardDetail" to cardDetail))
        val call = mApi.goodCouponList(baseRequest)
        call.enqueue(object : ServerCallback<List<CouponDetail>>(requireContext()) {
            override fun success(call: Call<BaseBean<List<CouponDetail>>>, response: Response<BaseBean<List<CouponDetail>>>) {
                // The response can arrive after the fragment's view is destroyed. In that case the
                // synthetic view references must not be touched.
                if (view == null) return
                val items = response.body()!!.data as Iterable<*>
                // 过滤一下
                val temp = arrayListOf<CouponDetail>()
                items.forEachIndexed { _, element ->
                    val couponDetail = element as CouponDetail
                    // Keeps coupons that are already retrieved ("true"), or not retrieved with
                    // stock left. For example, isRetrieve "false" with picknum 10 and quantity 10
                    // is dropped, and so is any other isRetrieve value.
                    if (couponDetail.isRetrieve == "true" || (couponDetail.isRetrieve == "false" && couponDetail.picknum < couponDetail.quantity)) {
                        temp.add(couponDetail)
                    }
                }
                setCouponLayoutState(temp)
            }

            override fun fail(call: Call<BaseBean<List<CouponDetail>>>, t: Throwable) {
                if (view == null) return
                // On failure the coupon row is hidden.
                setCouponLayoutState(null)
            }

            override fun completion() {

            }
        })
    }

    /**
     * A coupon the user already holds is ignored. Otherwise a claim request is sent for that
     * index.
     */
    override fun onPickupClickListener(position: Int) {
        if (mFitCouponList!![position].isRetrieve == "true") {
            return
        }
        pickupCoupon(position)
    }


    /**
     * onDialogStart here is paired with onDialogEnd in completion.
     */
    private fun pickupCoupon(position: Int) {
        onDialogStart()
        val couponUUID = mFitCouponList!![position].uuid
        val cardDetail = CardDetail(couponId = couponUUID, channel = AppApplication.channel, couponClass = AppApplication.userType)
        val baseRequest = BaseRequest<Any>(requestData = mutableMapOf("cardDetail" to cardDetail))
        val call = mApi.pickupCoupon(baseRequest)

        call.enqueue(object : ServerCallback<Any>(requireContext()) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Updates the local entry instead of reloading: it is marked retrieved and picknum
                // and beginNum go up by one. For example, picknum 3 becomes 4. Then only that
                // dialog row is refreshed.
                mFitCouponList?.let {
                    it[position].isRetrieve = "true"
                    it[position].picknum = it[position].picknum + 1
                    it[position].beginNum = it[position].beginNum + 1
                }
                mChoiceCouponDialog.notifyDataChanged(position)

                // 刷新个人信息
                EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_mine_info" })
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                if (view == null) return
                // For the one error code handled here, the coupon is shown as exhausted by setting
                // picknum and beginNum to quantity, and a toast is shown. Other ErrThrowable codes
                // get no toast from this method. Any other throwable shows its message.
                if (t is ErrThrowable) {
                    if (t.code == "-31006") {
                        mFitCouponList!![position].picknum = mFitCouponList!![position].quantity
                        mFitCouponList!![position].beginNum = mFitCouponList!![position].quantity

                        mChoiceCouponDialog.notifyDataChanged(position)

                        ToastUtil.showToast(requireContext(), "这张优惠券已经被抢完了，下次早点来哦~")
                    }
                } else {
                    ToastUtil.showToast(requireContext(), "" + t.message)
                }
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * A no-argument overload, separate from the empty initView(view) override, that wires the four
     * icons to onClick.
     */
    private fun initView() {
        ivCollection.setOnClickListener(this)
        ivSendGift.setOnClickListener(this)
        ivDownload.setOnClickListener(this)
        ivShare.setOnClickListener(this)
    }

    /**
     * Identity comparison against each icon picks the action. The download branch does nothing.
     */
    override fun onClick(v: View?) {
        if (v === ivCollection) {
            // Not logged in means a toast and no request.
            if (!LoginUtil.isLogin(requireContext(), false)) {
                ToastUtil.showToast(requireContext(), "请先登录")
                return
            }


            if (mGoodsDetail.isFav) {
                delCollection()
            } else {
                addCollection()
            }
        } else if (v === ivSendGift) {
            if (!LoginUtil.isLogin(requireContext(), false)) {
                ToastUtil.showToast(requireContext(), "请先登录")
                return
            }
            // Goods id, name, banner URL and discounted price go to the gift screen as one JSON
            // string extra.
            val intent = Intent(requireContext(), BoughtGiftActivity::class.java).apply {
                putExtra(BoughtGiftActivity.EXTRA_DATA, Gson().toJson(mapOf("goodsId" to mGoodsDetail.goods.goodsId,
                    "goodsName" to mGoodsDetail.goods.goodsName, "goodsImgUrl" to mGoodsDetail.goods.bannerUrl,
                    "price" to mGoodsDetail.goods.discountedPrice)))
            }
            startActivity(intent)
        } else if (v === ivShare) {
            // Casts the host activity to BaseActivity to check that WeChat is installed before
            // sharing.
            if (!(requireActivity() as BaseActivity).isInstalledWx()) {
                ToastUtil.showToast(requireContext(), "请您先安装微信")
                return
            }

            // isLogin is called with true here. When it returns false, this method does nothing
            // further.
            if (LoginUtil.isLogin(requireContext(), true)) {
                getFxCode()
            }
        } else if (v === ivDownload) {

        }
    }

    /**
     * Fetches the user's distribution code before sharing. userId is force-unwrapped, so a
     * logged-in user id is assumed.
     */
    private fun getFxCode() {
        onDialogStart()
        mApi.getFxCode(AppApplication.userId!!).enqueue(object : ServerCallback<Any>(requireContext()) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                if (view == null) return
                val data = response.body()?.data as? MutableMap<*, *>
                // A missing fxCode becomes an empty string, and the share still goes ahead with
                // it.
                val code = if (data?.get("fxCode") != null) data["fxCode"] as String else ""
                share(code)
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                if (view == null) return
                ToastUtil.showToast(requireContext(), t.message)
            }

            override fun completion() {
                onDialogEnd()
            }

        })


    }

    /**
     * Builds a web link carrying the goods id and fxCode as query parameters. The banner is the
     * thumbnail, the goods name is the title, and the preface with HTML tags filtered out is the
     * description.
     */
    private fun share(fxCode: String) {
        onDialogStart()
        val url = UMWeb("https://m.shop.example/#/goodsDetail?id=${mGoodsDetail.goods.goodsId}&fxCode=$fxCode")
        val image = UMImage(requireContext(), mGoodsDetail.goods.bannerUrl)

        url.title = mGoodsDetail.goods.goodsName
        url.setThumb(image)
        url.setDescription("" + mGoodsDetail.goods.preface.filterHtmlTag())

        // The share board lists only WeChat friends. Taps on it are handled by
        // CourseIntroFragmentShareClosure, which gets this fragment and the link.
        ShareAction(requireActivity())
            .setDisplayList(SHARE_MEDIA.WEIXIN)// 微信好友
            .setShareboardclickCallback(CourseIntroFragmentShareClosure(this, url))
            .open()
    }

    /**
     * Sends goodsType "1" and the goods id under "favouriteInfo". On success it sets isFav, swaps
     * the icon and posts the same refresh event used after claiming a coupon.
     */
    private fun addCollection() {
        onDialogStart()
        val speciesId = mGoodsDetail.goods.goodsId
        val favouriteInfo = AddFavReq(goodsType = "1", goodsId = speciesId)
        val data = mapOf("favouriteInfo" to favouriteInfo)

        val baseRequest = BaseRequest<Any>(requestData = data)
        val call = mApi.addFav(baseRequest)
        call.enqueue(object : ServerCallback<Any>(requireContext()) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                if (view == null) return
                mGoodsDetail.isFav = true
                ivCollection.setImageResource(R.mipmap.icon_collection)
                ToastUtil.showToast(requireContext(), "收藏成功")

                EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_mine_info" })
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                if (view == null) return
                ToastUtil.showToast(requireContext(), "" + t.message)
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * Uses the same request body as addCollection and differs only in the endpoint and the
     * resulting isFav value.
     */
    private fun delCollection() {
        onDialogStart()
        val speciesId = mGoodsDetail.goods.goodsId
        val favouriteInfo = AddFavReq(goodsType = "1", goodsId = speciesId)
        val data = mapOf("favouriteInfo" to favouriteInfo)

        val baseRequest = BaseRequest<Any>(requestData = data)
        val call = mApi.delFav(baseRequest)
        call.enqueue(object : ServerCallback<Any>(requireContext()) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                if (view == null) return
                mGoodsDetail.isFav = false
                ivCollection.setImageResource(R.mipmap.icon_un_collection)
                ToastUtil.showToast(requireContext(), "取消收藏成功")

                EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_mine_info" })
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                if (view == null) return
                ToastUtil.showToast(requireContext(), "" + t.message)
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

}
