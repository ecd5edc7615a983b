/*
 * Drives the order-confirmation screen for a parcelled DataImmadiateBuy. It shows the goods list,
 * the first saved address, whether coupons exist, and a running payable total. The total is kept
 * as the string grandTtl. Each discount source (the typed voucher code and the chosen coupon)
 * first adds back the amount it applied before, then subtracts its new amount, using the
 * BigDecimal-backed add and subtract helpers. The address, invoice and coupon screens are opened
 * for a result, and onActivityResult copies what they return into fields. Submitting checks the
 * address when needed and the bound phone, then posts every field as a JSON OrderMessage. It then
 * routes to payment, the order list or the gift screen.
 */
package com.bradano.bubugao.components.category

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.bradano.bubugao.MainActivity
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.ChooseProductsAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.CommitSuccessBean
import com.bradano.bubugao.bean.DataImmadiateBuy
import com.bradano.bubugao.bean.GoodsInfo
import com.bradano.bubugao.bean.OrderCouponInfo
import com.bradano.bubugao.bean.OrderMessage
import com.bradano.bubugao.bean.VoucherBean
import com.bradano.bubugao.components.course.SendGiftActivity
import com.bradano.bubugao.components.mine.order.OrderListActivity
import com.bradano.bubugao.components.mine.setting.AgreementActivity
import com.bradano.bubugao.components.order.ChooseCouponActivity
import com.bradano.bubugao.components.order.PayOrderActivity
import com.bradano.bubugao.dialog.BindPhoneDialog
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ActivityManager
import com.bradano.bubugao.utils.ToastUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal

class EditBookOrderActivity : BaseActivity(), View.OnClickListener {
    /**
     * Request codes, one per screen opened for a result; onActivityResult compares against them to
     * decide which fields to update.
     */
    private val ADDRESS_CODE = 100
    private val COUPON_CODE = 200
    private val INVOICE_CODE = 300
    /**
     * 优惠券信息
     */
    private var coupons: MutableList<OrderCouponInfo> = ArrayList()

    /**
     * Set only in initParams from the bundle key "parcelable_datas"; being lateinit, any read
     * before that throws, so initParams must run before initViewParams.
     */
    private lateinit var mOrderInfo: DataImmadiateBuy
    /**
     * Mirrors whether the voucher input area is shown; commitOrder sends the typed code only while
     * this is true.
     */
    private var chooseVoucher = false
    private var chooseInvoice = false
    private lateinit var service: RetrofitService
    private lateinit var chooseProductsAdapter: ChooseProductsAdapter
    /**
     * Receiver fields, filled from the first addrBook entry in bindData or from the address picker
     * result, and sent verbatim in the order.
     */
    private var cname = ""
    private var cmobile = ""
    private var province = ""
    private var city = ""
    private var district = ""
    private var daddr = ""
    /**
     * 0 means no invoice. It becomes 1 when an invoice result arrives, or when the invoice row is
     * switched on while a label is already shown. While it is 0, commitOrder forces invSeq and
     * invTitleType back to 1.
     */
    private var invFlag = 0
    /**
     * Assigned only when addrBook has an entry or the address picker returns, so reading it in any
     * other case throws.
     */
    private lateinit var addressId: String
    private var invSeq = 1
    /**
     * Value 0 shows the company-invoice label and is the only case in which invRegNo is sent; any
     * other value sends an empty registration number.
     */
    private var invTitleType = 1
    private var invCusName = ""
    private var invRegNo = ""
    private var invContent = ""
    /**
     * Running payable total as text, seeded from mOrderInfo.grandTtl. After any arithmetic it
     * holds Double.toString output such as "90.0", and it may go below zero; price displays clamp
     * such values to "0.00".
     */
    private lateinit var grandTtl: String
    /**
     * Voucher discount currently taken off grandTtl. It is compared as the exact string "0.00" to
     * mean no discount applied.
     */
    private var preferentialAmount = "0.00"
    /**
     * Coupon amount currently taken off grandTtl; it is added back before a newly chosen coupon is
     * subtracted.
     */
    private var chosenCouponPrice = "0.00"
    /**
     * Shared event object that the commit success handler mutates and posts twice in a row.
     */
    private val busEvent = BusEvent()

    override fun getLayoutId(): Int {
        return R.layout.activity_commit_order
    }

    override fun initParams(bundle: Bundle?) {
        // Reads the activity's own bundle rather than the parameter. The !! throws if that bundle
        // is missing, and the cast throws if the stored parcelable is another type.
        mOrderInfo = this.bundle!!.getParcelable<Parcelable>("parcelable_datas") as DataImmadiateBuy
    }

    override fun initViewParams() {
        findViewById<TextView>(R.id.tv_title).text = "填写订单"

        // The !! throws if the Retrofit holder returns null; service must exist before any voucher
        // check or commit.
        val retrofit = RetrofitUtils.getInstance()!!
        service = retrofit.create(RetrofitService::class.java)

        // Fills views and grandTtl before the listeners below can change them.
        bindData()

        findViewById<ImageView>(R.id.iv_back_icon).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linear_address_container).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_invoice_contaienr).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_coupon_container).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linear_choose_voucher).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linear_choose_invoice).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_commit_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener(this)

        // The dialog is created once here and reused by checkPhoneNumAndCommit on each submit
        // without a bound phone.
        mBindDialog = BindPhoneDialog()

        val span = SpannableStringBuilder("我已阅读并同意《乐问服务协议》")
        // Colors characters 7 up to 14 inclusive, which is the bracketed agreement title after the
        // 7-character lead-in; the same view opens the agreement screen on click.
        span.setSpan(ForegroundColorSpan(Color.parseColor("#1fd781")), 7, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_agreement).text = span

        // Comma-joined goods IDs, computed once and captured by the watcher. For example, IDs 11
        // and 12 give "11,12", and an empty goods list gives "".
        var pids=""
        for (index in mOrderInfo.goodsInfo.indices) {
            pids = if (pids == "") {
                pids + mOrderInfo.goodsInfo[index].goodsId
            } else {
                pids+","+mOrderInfo.goodsInfo[index].goodsId
            }
        }

        // Runs on every edit of the voucher field, so typing, deleting or pasting all re-evaluate
        // the discount.
        findViewById<EditText>(R.id.edit_voucher_num).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

                var code = s.toString()
                // Exactly 6 non-blank characters trigger a server check. Any other length removes
                // an applied voucher discount: grandTtl "90.0" with preferentialAmount "10.00"
                // becomes 100.0.
                if (code.trim().length==6) {
                    code = findViewById<EditText>(R.id.edit_voucher_num).text.trim().toString()
                    checkVoucher(code, pids)
                }else {
                    if (preferentialAmount != "0.00") {
                        //相加
                        grandTtl = add(grandTtl.toDouble(),preferentialAmount.toDouble()).toString()

                        // A zero or negative running total is shown as 0.00, while grandTtl itself
                        // keeps the negative value.
                        if (grandTtl.toDouble() <= 0) {
                            findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), "0.00")
                        } else {
                            findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), grandTtl)
                        }
                    }
                    // Reset after adding back, so a later valid code is not added back a second
                    // time.
                    preferentialAmount = "0.00"
                    findViewById<TextView>(R.id.tv_input_voucher_money).text = "-¥ " + preferentialAmount
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Asks the server whether the code is valid for the given goods IDs. Network failures are
     * ignored, and a result other than "true" leaves the current discount in place.
     */
    private fun checkVoucher(code: String, pids: String) {
        service.checkVoucher(code,pids,"").enqueue(object : Callback<VoucherBean>{
            override fun onFailure(call: Call<VoucherBean>, t: Throwable) {
            }

            override fun onResponse(call: Call<VoucherBean>, response: Response<VoucherBean>) {
                // Drops the reply if the field no longer holds the code that was sent, so a slow
                // answer for an older code cannot overwrite the current one.
                if (code != findViewById<EditText>(R.id.edit_voucher_num).text.trim().toString()) return
                if (response.isSuccessful) {
                    // The !! calls throw if the body or its data map is null; result and amount
                    // are read as strings from that map.
                    if (response.body()!!.data!!["result"] == "true") {
                        if (response.body()!!.data!!["amount"] != null) {
                            // Undoes the previous voucher before applying the new one. With a
                            // total of 100, code A worth 10 gives 90; code B worth 15 then gives
                            // 90 + 10 − 15 = 85, not 75.
                            if (preferentialAmount != "0.00") grandTtl = add(grandTtl.toDouble(), preferentialAmount.toDouble()).toString()
                            preferentialAmount = response.body()!!.data!!["amount"]!!
                            findViewById<TextView>(R.id.tv_input_voucher_money).text = "-¥ " + preferentialAmount
                            if (preferentialAmount !="0.00") {
                                grandTtl = subtract(grandTtl.toDouble(),preferentialAmount.toDouble()).toString()

                                if (grandTtl.toDouble() <= 0) {
                                    findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), "0.00")
                                } else {
                                    findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), grandTtl)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun bindData() {
        // When no address is stored, the placeholder prompt is shown; the submit check later
        // compares tv_address against this exact text.
        if (mOrderInfo.addrBook == null || mOrderInfo.addrBook.isEmpty()) {
            findViewById<TextView>(R.id.tv_detail_address).visibility = View.GONE
            findViewById<TextView>(R.id.tv_address).text = "请选择收货地址"
        } else {
            findViewById<TextView>(R.id.tv_detail_address).visibility = View.VISIBLE
            // Only the first address-book entry is used as the default receiver.
            cname = mOrderInfo.addrBook[0].cname
            cmobile = mOrderInfo.addrBook[0].cmobile
            province = mOrderInfo.addrBook[0].province
            city = mOrderInfo.addrBook[0].city
            district = mOrderInfo.addrBook[0].district
            daddr = mOrderInfo.addrBook[0].daddr

            findViewById<TextView>(R.id.tv_address).text = cname + "\t\t" + cmobile
            findViewById<TextView>(R.id.tv_detail_address).text = province + city + district + daddr

            addressId = mOrderInfo.addrBook[0].addressId
        }

        // The address section appears only when some goods need a receiver address, as decided by
        // isShowAddress.
        findViewById<LinearLayout>(R.id.linear_address_container).visibility = if (isShowAddress()) View.VISIBLE else View.GONE
        // Reseeds the running total from the order, discarding any earlier adjustments.
        grandTtl = mOrderInfo.grandTtl
        findViewById<TextView>(R.id.tv_total_money).text = String.format(resources.getString(R.string.price_text), grandTtl)
        findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), grandTtl)
        initList()
        //优惠卷信息
        if (mOrderInfo.couponInfo == null || mOrderInfo.couponInfo.size <= 0) {
            findViewById<TextView>(R.id.tv_coupon_price).text = "暂无优惠券"
            findViewById<RelativeLayout>(R.id.rl_coupon_container).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_coupon_price).text = "请选择优惠券"
        }
    }

    /**
     * Returns true on the first goods item whose goodsFlag is "0", or whose group members include
     * one with type "0". An empty goods list gives false.
     */
    private fun isShowAddress(): Boolean {
        for (i in mOrderInfo.goodsInfo.indices) {
            if (mOrderInfo.goodsInfo[i].goodsFlag == "0") {
                return true
            }

            if (mOrderInfo.goodsInfo[i].groupGoods != null) {
                val groupGoodsBeans = mOrderInfo.goodsInfo[i].groupGoods
                if (groupGoodsBeans != null && !groupGoodsBeans.isEmpty()) {
                    for (g in groupGoodsBeans.indices) {
                        if (groupGoodsBeans[g].type == "0") {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    private fun initList() {
        chooseProductsAdapter = ChooseProductsAdapter(this, R.layout.item_choose_products, mOrderInfo.goodsInfo as MutableList<GoodsInfo>)

        findViewById<RecyclerView>(R.id.listGoods).layoutManager = LinearLayoutManager(this)
        // Nested scrolling is off so the list does not scroll separately from the rest of the
        // page.
        findViewById<RecyclerView>(R.id.listGoods).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.listGoods).adapter = chooseProductsAdapter
    }

    override fun initView(bundle: Bundle?) {
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back_icon -> {
                finish()
            }
            R.id.linear_address_container -> {
                val addressIntent = Intent(this, AddReceiveAddressActivity::class.java)
                // The address screen's reply is read in onActivityResult under ADDRESS_CODE.
                addressIntent.putExtra("can_clickitem", true)
                startActivityForResult(addressIntent, ADDRESS_CODE)
            }
            R.id.rl_invoice_contaienr -> {
                val intent = Intent(this, EditInvoiceActivity::class.java)
                // The integers are passed as strings, and the returned values are parsed back with
                // toInt.
                intent.putExtra("invSeq", "$invSeq")
                intent.putExtra("invTitleType", "$invTitleType")
                intent.putExtra("invCusName", invCusName)
                intent.putExtra("invRegNo", invRegNo)
                intent.putExtra("invContent", invContent)
                startActivityForResult(intent, INVOICE_CODE)
            }
            R.id.rl_coupon_container -> {
                val couponBundle = Bundle()
                // The chooser is given the original order total, not the running grandTtl with the
                // voucher or coupon already taken off.
                couponBundle.putString("order_price", mOrderInfo.grandTtl)
                couponBundle.putParcelableArrayList("parcelable_datas", mOrderInfo.couponInfo)
                goToActivity(ChooseCouponActivity::class.java, couponBundle, COUPON_CODE)
            }
            R.id.linear_choose_voucher -> {
                // Hiding the voucher area adds its discount back, and showing it subtracts it
                // again. preferentialAmount is kept, so toggling twice returns to the same total;
                // for example, 100 − 10 gives 90, hiding gives 100, and showing again gives 90.
                chooseVoucher = if (chooseVoucher) {
                    findViewById<LinearLayout>(R.id.linear_voucher_container).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_voucher_icon).setImageResource(R.mipmap.ic_unselect_voucher_icon)
                    if (preferentialAmount != "0.00") {
                        //相加
                        grandTtl = add(grandTtl.toDouble(),preferentialAmount.toDouble()).toString()

                        if (grandTtl.toDouble() <= 0) {
                            findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), "0.00")
                        } else {
                            findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), grandTtl)
                        }
                    }
                    false
                } else {
                    findViewById<ImageView>(R.id.iv_voucher_icon).setImageResource(R.mipmap.ic_select_voucher_icon)
                    findViewById<LinearLayout>(R.id.linear_voucher_container).visibility = View.VISIBLE
                    if (preferentialAmount !="0.00") {
                        grandTtl = subtract(grandTtl.toDouble(),preferentialAmount.toDouble()).toString()

                        if (grandTtl.toDouble() <= 0) {
                            findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), "0.00")
                        } else {
                            findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), grandTtl)
                        }
                    }
                    true
                }
            }
            R.id.linear_choose_invoice -> {
                // Switching the invoice row off sets invFlag to 0. Switching it on sets invFlag to
                // 1 only if a label is already shown, meaning an invoice was returned earlier.
                chooseInvoice = if (chooseInvoice) {
                    invFlag = 0
                    findViewById<RelativeLayout>(R.id.rl_invoice_contaienr).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_edit_invoice).setImageResource(R.mipmap.ic_unselect_voucher_icon)
                    false
                } else {
                    val content = findViewById<TextView>(R.id.tv_invoice_content).text.toString()
                    if (!TextUtils.isEmpty(content)) {
                        invFlag = 1
                    }
                    findViewById<ImageView>(R.id.iv_edit_invoice).setImageResource(R.mipmap.ic_select_voucher_icon)
                    findViewById<RelativeLayout>(R.id.rl_invoice_contaienr).visibility = View.VISIBLE
                    true
                }
            }
            R.id.tv_commit_order -> {
                // The address is required only when isShowAddress is true, and it counts as
                // missing while tv_address still shows the placeholder prompt.
                if (isShowAddress()) {
                    if (!TextUtils.equals(findViewById<TextView>(R.id.tv_address).text.toString(), "请选择收货地址")) {
                        checkPhoneNumAndCommit()
                    } else {
                        ToastUtil.showToast(this, "请填写收货地址")
                    }
                } else {
                    checkPhoneNumAndCommit()
                }
            }
            R.id.tv_agreement -> {
                startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", AgreementActivity.TYPE_SERVICE_PROTOCOL))
            }
        }
    }

    private lateinit var mBindDialog: BindPhoneDialog
    /**
     * With a bound mobile number the order is sent directly. Otherwise the bind dialog runs, and
     * only onBindSuccess continues to commitOrder, after posting update_mine_info.
     */
    private fun checkPhoneNumAndCommit() {
        if (!TextUtils.isEmpty(mOrderInfo.bindMobile)) {
            commitOrder()
        } else {
            mBindDialog.show(this, object : BindPhoneDialog.BindPhoneListener {
                override fun onGetCodeStart() {
                    onDialogStart()
                }

                override fun onGetCodeEnd() {
                    onDialogEnd()
                }

                override fun onBindStart() {
                    onDialogStart()
                }

                override fun onBindSuccess() {
                    val busBindMobile = BusEvent()
                    busBindMobile.mTarget = "update_mine_info"
                    EventBusManager.getInstance().post(busBindMobile)

                    onDialogEnd()
                    commitOrder()
                }

                override fun onBindFail(msg: String) {
                    onDialogEnd()
                    showToast(msg)
                }
            })
        }
    }

    private fun commitOrder() {
        // Without an invoice, the sequence and title type are reset to 1, whatever was edited
        // earlier.
        invSeq = if (invFlag == 0) 1 else invSeq
        invTitleType = if (invFlag == 0) 1 else invTitleType
        // A negative total is sent as "0.00". The same value later decides whether the payment
        // screen is opened.
        grandTtl = if (grandTtl.toDouble() < 0) "0.00" else grandTtl

        // Arguments are positional and must follow the OrderMessage constructor order.
        // logisInfo[0] and packInfo[0] throw if those lists are empty.
        val orderMsg = OrderMessage(
            mOrderInfo.batchNo,
            "",
            if (chooseVoucher) findViewById<EditText>(R.id.edit_voucher_num).text.toString().trim() else "",
            grandTtl,
            mOrderInfo.logisInfo[0].seq,
            mOrderInfo.packInfo[0].seq,
            cname,
            cmobile,
            province,
            city,
            district,
            daddr,
            coupons,
            "$invFlag",
            "$invSeq",
            "$invTitleType",
            invCusName,
            if (invTitleType == 0) invRegNo else "",
            "",
            "",
            "",
            "",
            invContent
        )

        // The order is serialized with Gson and sent as a UTF-8 JSON request body.
        val json = Gson().toJson(orderMsg)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        // The progress dialog shown here is closed by success, fail or completion.
        onDialogStart()
        service.commitOrder(body).enqueue(object : ServerCallback<CommitSuccessBean>(this) {
            override fun success(call: Call<BaseBean<CommitSuccessBean>>, response: Response<BaseBean<CommitSuccessBean>>) {
                // The same event object is posted twice: first for update_mine_info, then
                // retargeted to update_shop_car_num with num set to the goods count and equal set
                // to false.
                busEvent.mTarget = "update_mine_info"
                EventBusManager.getInstance().post(busEvent)

                busEvent.mTarget = "update_shop_car_num"
                busEvent.num = mOrderInfo.goodsInfo.size
                busEvent.equal = false
                EventBusManager.getInstance().post(busEvent)

                ActivityManager.getInstances().pushActivityTop(MainActivity::class.java)

                val orderIntent = Intent()
                // A positive total goes to PayOrderActivity with the server's paymentSn and
                // grandTtl, plus the gift id if present. A zero total without a gift id posts
                // update_mine_course and opens the order list with type 0. A zero total with a
                // gift id opens SendGiftActivity.
                if (grandTtl.toDouble() > 0) {
                    orderIntent.setClass(this@EditBookOrderActivity, PayOrderActivity::class.java)
                    orderIntent.putExtra("paymentSn", response.body()!!.data.paymentSn)
                    orderIntent.putExtra("grandTtl", response.body()!!.data.grandTtl)

                    if (!TextUtils.isEmpty(response.body()!!.data.giftPrimeId)) {
                        orderIntent.putExtra("gift.prime.id", response.body()!!.data.giftPrimeId)
                    }
                } else {
                    if (TextUtils.isEmpty(response.body()!!.data.giftPrimeId)) {
                        val busEvent = BusEvent()
                        busEvent.mTarget = "update_mine_course"
                        EventBusManager.getInstance().post(busEvent)

                        orderIntent.putExtra("type",0)
                        orderIntent.setClass(this@EditBookOrderActivity, OrderListActivity::class.java)
                    } else {
                        orderIntent.putExtra("gift.prime.id", response.body()!!.data.giftPrimeId)
                        orderIntent.setClass(this@EditBookOrderActivity, SendGiftActivity::class.java)
                    }
                }
                // The next screen starts first, then this screen finishes, so the user cannot
                // return to an already submitted order form.
                startActivity(orderIntent)
                finish()
                onDialogEnd()
            }
            override fun fail(call: Call<BaseBean<CommitSuccessBean>>, t: Throwable) {
                ToastUtil.showToast(this@EditBookOrderActivity,t.message)
                onDialogEnd()
            }
            override fun completion() {
                onDialogEnd()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADDRESS_CODE) {
                cname = data!!.getStringExtra("user_name")
                cmobile = data.getStringExtra("mobile_phone")
                addressId = data.getStringExtra("address_id")
                province = data.getStringExtra("province")
                city = data.getStringExtra("city")
                district = data.getStringExtra("district")
                daddr = data.getStringExtra("daddr")

                // An empty name is treated as no address: the detail line is hidden and the
                // placeholder is restored, so submitting will again ask for an address.
                findViewById<TextView>(R.id.tv_detail_address).visibility = if (!TextUtils.isEmpty(cname)) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.tv_address).text = if (!TextUtils.isEmpty(cname)) (cname + "\t\t" + cmobile) else "请选择收货地址"

                findViewById<TextView>(R.id.tv_detail_address).text = province + city + district + daddr
            } else if (requestCode == COUPON_CODE) {
                val couponPrice = data!!.getStringExtra("coupon_price")
                val couponSeq = data.getStringExtra("coupon_seq")
                // coupons holds at most one entry, since each new choice replaces the previous
                // one.
                val couponInfoBean = OrderCouponInfo(couponSeq)
                coupons.clear()
                coupons.add(couponInfoBean)
                findViewById<TextView>(R.id.tv_coupon_price).text = "-¥ $couponPrice"
                // Adds back the previous coupon and subtracts the new one. For example, a total of
                // 95 that already had a coupon of 5 taken off, with a new coupon of 8, gives 95 +
                // 5 − 8 = 92.
                grandTtl = subtract(add(grandTtl.toDouble(), chosenCouponPrice.toDouble()),couponPrice.toDouble()).toString()
                chosenCouponPrice = couponPrice

                if (grandTtl.toDouble() <= 0) {
                    findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), "0.00")
                } else {
                    findViewById<TextView>(R.id.tv_price).text = String.format(resources.getString(R.string.price_text), grandTtl)
                }
            } else if (requestCode == INVOICE_CODE) {
                // Any returned invoice enables invoicing. toInt throws if the returned sequence or
                // title type is not numeric.
                invFlag = 1
                invSeq = data!!.getStringExtra("invSeq").toInt()
                invTitleType = data.getStringExtra("invTitleType").toInt()
                invCusName = data.getStringExtra("invCusName")
                invRegNo = data.getStringExtra("invRegNo")
                invContent = data.getStringExtra("invContent")

                // The label text also serves as the "invoice exists" marker checked when the
                // invoice row is switched on.
                findViewById<TextView>(R.id.tv_invoice_content).text = if (invTitleType == 0) "公司发票" else "个人发票"
            }
        }
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    private fun subtract(v1: Double, v2: Double): Double {
        // Going through toString gives BigDecimal the short decimal text instead of the exact
        // binary value, so 0.3 − 0.1 yields 0.2 rather than 0.19999999999999998.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.subtract(b2).toDouble()
    }

    /**
     * 提供精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     */
    private fun add(v1: Double, v2: Double): Double {
        // Same approach as subtract: 0.1 + 0.2 yields 0.3 rather than 0.30000000000000004. The
        // result is still a Double, so callers store text such as "100.0".
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.add(b2).toDouble()
    }
}
