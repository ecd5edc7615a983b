/*
 * Screen that loads a gift's details, lets the user pick a picture from a banner, edit or swap a
 * message and choose a quantity, then sends the gift and shares a link to it. initParams builds
 * the service and starts the detail request, whose callback receives this activity. Sending reads
 * mGiftCourse together with mPicPosition, the page last selected in the banner, and generates a
 * fresh share uuid. The request and its callback get the same uuid, and shareUrl later puts it
 * into the shared link. Requests and sharing show the dialog with onDialogStart and hide it with
 * onDialogEnd.
 */
package com.bradano.bubugao.components.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.GiftCourse
import com.bradano.bubugao.bean.GiftPics
import com.bradano.bubugao.bean.GiftWords
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.Md5Util
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.numberpicker.interfaces.LimitExceededListener
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import com.youth.banner.BannerConfig
import kotlinx.android.synthetic.main.activity_send_gift.*
import java.security.SecureRandom
import java.util.Date
import java.util.Random

class SendGiftActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Index into mGiftCourse.giftPics. It starts at 0, so the first picture is sent and shared if
     * the user never swipes.
     */
    private var mPicPosition: Int = 0
    /**
     * Created on the first shareUrl call and reused by later shares.
     */
    private var umShareListener: UMShareListener? = null
    /**
     * Must be assigned before onClick or shareUrl reads it, or the lateinit access throws.
     */
    lateinit var mGiftCourse: GiftCourse
    private lateinit var mService: RetrofitService

    override fun getLayoutId(): Int = R.layout.activity_send_gift

    override fun getToolBarId(): Int = R.id.toolbar

    override fun getToolBarTitle(): String = "赠送礼物"

    override fun initViewParams() {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // mService must exist before giftDetail runs below, which is why it is created first.
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // A missing extra makes the !! throw and the screen fail to open.
        val giftPrimeId = intent.getStringExtra("gift.prime.id")!!
        val memId = AppApplication.userId!!
        //获取礼物详情
        giftDetail(giftPrimeId, memId)
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {

        //赠送
        stvSendGift.setOnClickListener(this)
        //更换赠言
        tvChangeGiftWord.setOnClickListener(this)

        etGiftWords.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(str: Editable?) {
                // Keeps a four-tab indent at the start of the text. The setText call fires this
                // watcher again, but the new text already has the prefix, so it stops there.
                // Example: typing "hi" into an empty field turns it into "\t\t\t\thi".
                if (str != null && !str.startsWith("\t\t\t\t")) {
                    etGiftWords.setText("\t\t\t\t$str")
                }
            }

            override fun beforeTextChanged(str: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimming drops the tab prefix, so "\t\t\t\thi" shows 2/50. The 50 is only
                // displayed here and is not enforced.
                tvWordCountHint.text = "${str.toString().trim().length}/50"
            }
        })
        npChoseNum.setLimitExceededListener(object : LimitExceededListener {
            override fun limitExceeded(limit: Int, value: Int) {
                // A value below the limit means the minimum was crossed; otherwise the maximum
                // was.
                if (value < limit) {
                    showToast("最少赠送${limit}份礼物")
                } else {
                    showToast("最多只能赠送${limit}份")
                }
            }
        })
    }

    override fun onInputStateChange() {
        //结束输入
        npChoseNum.clearFocus()
        // Commits typed digits to the picker. Text that does not parse, such as an empty field,
        // keeps the previous value.
        npChoseNum.value = npChoseNum.text.toIntOrNull() ?: npChoseNum.value
        etGiftWords.clearFocus()
        etPhoneNum.clearFocus()
    }

    override fun onResume() {
        super.onResume()
        // Also hides the dialog when returning from another app, such as the share target.
        onDialogEnd()
    }

    override fun onClick(v: View?) {
        when (v) {
            stvSendGift -> {
                //结束输入
                npChoseNum.clearFocus()
                // Same commit as onInputStateChange, so a number typed but not yet confirmed is
                // the one sent.
                npChoseNum.value = npChoseNum.text.toIntOrNull() ?: npChoseNum.value
                //赠送
                sendGift(mGiftCourse.giftPrime.giftPrimeId,
                        AppApplication.userId!!,
                        mGiftCourse.giftPics[mPicPosition].giftPicId,
                        etGiftWords.text.toString().trim(),
                        npChoseNum.value.toString(),
                        newGiftShareUuid())
            }
            tvChangeGiftWord -> {
                setupGiftWords(mGiftCourse.giftWords)
            }
        }
    }

    private fun newGiftShareUuid(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Masking with 0xff avoids negative hex for signed bytes (-1 becomes 255 and then "ff").
        // Each byte gives two characters, so 16 bytes give 32.
        val nonce = bytes.joinToString("") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }
        // Mixes the user id, current time in milliseconds and the random nonce, and returns their
        // MD5 as the share uuid.
        return Md5Util.getMD5String(AppApplication.userId + Date().time + nonce)!!
    }

    internal fun initBanner(giftPicsList: List<GiftPics>) {
        //指定Banner的加载器
        banner.setImageLoader(GiftBannerLoader())
        //设置图片集合
        banner.setImages(giftPicsList)
        //设置是否为自动轮播
        banner.isAutoPlay(false)
        // Autoplay is off, so the picture changes only when the user swipes.
        banner.setIndicatorGravity(BannerConfig.CENTER)
        //监听滚动后的那张图片
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Records the choice that sendGift and shareUrl read.
            override fun onPageSelected(position: Int) {
                mPicPosition = position
            }

        })
        //开始轮播
        banner.start()
    }

    @SuppressLint("SetTextI18n")
    internal fun setupGiftWords(giftWordsList: List<GiftWords>) {

        //没有可更换的赠言
        if (giftWordsList.all { it.content == etGiftWords.text.toString().trim() }) return
        //不得取到相同的赠言
        while (true) {
            // Draws at random until the entry differs from the current text, so repeated taps
            // never show the same message twice in a row.
            val i = Random().nextInt(giftWordsList.size)
            val s = giftWordsList[i].content
            if (!s.contentEquals(etGiftWords.text.toString().trim())) {
                etGiftWords.setText("\t\t\t\t${giftWordsList[i].content}")
                etGiftWords.clearFocus()
                return
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun giftDetail(giftPrimeId: String, memId: String) {
        onDialogStart()
        // The id is passed to the callback along with the activity.
        mService.giftDetail(giftPrimeId, memId).enqueue(GiftDetailCallback(this, giftPrimeId, this))
    }

    private fun sendGift(
            giftPrimeId: String,
            memId: String,
            giftPicId: String,
            manualShareWord: String,
            shareNum: String,
            giftShareUuid: String) {
        onDialogStart()
        // The same uuid goes into the request and the callback, so the link built from it matches
        // what the server stored.
        mService.sendGift(giftPrimeId, memId, giftPicId, manualShareWord, shareNum, giftShareUuid).enqueue(GiftSendCallback(this, giftPrimeId, giftShareUuid, this))
    }

    fun shareUrl(giftPrimeId: String, uuid: String) {
        if (umShareListener == null)
            // Only a successful share closes the screen; cancel or error leave it open for another
            // try.
            umShareListener = object : UMShareListener {

                override fun onResult(platform: SHARE_MEDIA?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@SendGiftActivity, "分享成功")
                    finish()
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@SendGiftActivity, "分享取消")
                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@SendGiftActivity, "分享出错")
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                    onDialogStart()
                }
            }
        // The board lists only WeChat, but the else branch below still handles any other platform.
        val shareAction = ShareAction(this)
            .setDisplayList(SHARE_MEDIA.WEIXIN)
        shareAction.setShareboardclickCallback(object : ShareBoardlistener {

            override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
                when (share_media) {
                    SHARE_MEDIA.WEIXIN -> {
                        // The gift id and the uuid from sendGift identify the gift for the
                        // receiver.
                        val web = UMWeb("https://m.gift-share.example/#/receiveGift?id=$giftPrimeId&uuid=$uuid")
                        // The thumbnail is the picture selected in the banner.
                        val image = UMImage(this@SendGiftActivity, mGiftCourse.giftPics[mPicPosition].picUrl)
                        web.title = "我送您一份《${mGiftCourse.goodName}》礼物！"
                        web.setThumb(image)  //缩略图
                        // Uses the trimmed message as the description, the same text that was
                        // sent.
                        web.setDescription(etGiftWords.text.toString().trim())
                        ShareAction(this@SendGiftActivity)
                            .setPlatform(share_media).setCallback(umShareListener)
                            .withMedia(web)
                            .share()
                    }
                    else -> ToastUtil.showToast(this@SendGiftActivity, "QQ分享功能即将上线，敬请期待")
                }
            }
        }).open()
    }
}
