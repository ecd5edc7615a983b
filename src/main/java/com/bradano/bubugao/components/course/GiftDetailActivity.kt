/*
 * Shows how a sent course gift has been claimed. On start, the gift id from the launching intent
 * and the current user id go to the giftDetail request. Its success handler stores the response in
 * mGiftCourse, which setViewStatus renders and initList turns into the receiver list. The send
 * button reads mGiftCourse, so it relies on that request having succeeded. A failed request shows
 * the error message and closes the screen.
 */
package com.bradano.bubugao.components.course

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.GiftReceiverListAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.GiftCourse
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ToastUtil
import retrofit2.Call
import retrofit2.Response

/**
 * 赠送详情
 */

class GiftDetailActivity : ToolbarActivity() {

    companion object {
        /**
         * Intent extra key for the gift id. It is read here and also written into the intent that
         * opens SendGiftActivity.
         */
        private const val EX_GIFT_PRIME = "gift.prime.id"
    }

    private lateinit var mService: RetrofitService

    private var mReceiverListAdapter: GiftReceiverListAdapter? = null

    /**
     * Assigned only in the success callback of giftDetail; being lateinit, any read before that
     * throws.
     */
    private lateinit var mGiftCourse: GiftCourse

    override fun initParams(savedInstanceState: Bundle?) {
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        val giftPrimeId = intent.getStringExtra(EX_GIFT_PRIME)
        // The !! makes a missing user id throw before any request is sent.
        val memberId = AppApplication.getUserId()!!
        giftDetail(giftPrimeId, memberId)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val stvSendGift = findViewById<SuperTextView>(R.id.stvSendGift)
        stvSendGift.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent()
                    intent.setClass(this@GiftDetailActivity, SendGiftActivity::class.java)
                    // Forwards the id that giftDetail copied into giftPrime, then finish removes
                    // this screen so going back skips it.
                    intent.putExtra(EX_GIFT_PRIME, mGiftCourse.giftPrime.giftPrimeId)
                    startActivity(intent)
                    finish()
                }
            }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setViewStatus() {
        GlideUtils.loadImageView(this, mGiftCourse.goodImgUrl, findViewById(R.id.ivCourseCover))
        findViewById<TextView>(R.id.tvCourseTitle).text = mGiftCourse.goodName
        findViewById<TextView>(R.id.tvGiftSum).text = ("x " + mGiftCourse.giftPrime.giftNum)

        // residueNum arrives as a string: "3" gives "you have 3 gifts not yet claimed", while "0"
        // shows that all gifts were claimed and hides the send section.
        if (Integer.parseInt(mGiftCourse.giftPrime.residueNum) >= 1) {
            findViewById<TextView>(R.id.tvGiftLeft).text = ("您有 " + mGiftCourse.giftPrime.residueNum + " 份礼物未被领取")
        } else {
            findViewById<TextView>(R.id.tvGiftLeft).text = ("您的礼物被领完啦")
            findViewById<LinearLayout>(R.id.llSendGift).visibility = View.GONE
        }

        this.initList()
    }

    private fun initList() {
        val giftPicks = mGiftCourse.giftPicks
        // A null or empty claim list shows the empty hint in place of the RecyclerView and skips
        // building the adapter.
        if (giftPicks == null || giftPicks.isEmpty()) {
            findViewById<TextView>(R.id.tvEmptyHint).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvGiftRecords).visibility = View.GONE
            return
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rvGiftRecords)
        recyclerView.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvEmptyHint).visibility = View.GONE
        // The adapter and layout manager are set up only once, and later calls just refresh. The
        // adapter holds its own list copied from giftPicks by toMutableList.
        if (mReceiverListAdapter == null) {
            mReceiverListAdapter = GiftReceiverListAdapter(this, R.layout.item_gift_receiver, giftPicks.toMutableList())
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = mReceiverListAdapter
        }
        mReceiverListAdapter!!.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun giftDetail(giftPrimeId: String, memberId: String) {
        onDialogStart()
        val call = mService.giftDetail(giftPrimeId, memberId)
        call.enqueue(object : ServerCallback<GiftCourse>(this) {
            override fun success(call: Call<BaseBean<GiftCourse>>, response: Response<BaseBean<GiftCourse>>) {
                mGiftCourse = response.body()!!.data
                // The gift id in the response is overwritten with the requested one, so the send
                // button later forwards the same id that was queried.
                mGiftCourse.giftPrime.giftPrimeId = giftPrimeId
                setViewStatus()
            }

            override fun fail(call: Call<BaseBean<GiftCourse>>, t: Throwable) {
                ToastUtil.showToast(this@GiftDetailActivity, t.message)
                finish()
            }

            override fun completion() {
                // Closes the progress dialog opened by onDialogStart at the top of giftDetail.
                onDialogEnd()
            }
        })
    }

    override fun initViewParams() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gift_detail
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return "领取情况"
    }
}
