/*
 * Shows the signed-in user's shopping cart and lets them select items to check out or delete them.
 * loadData fetches the cart into mDatas, which the activity passes to ShopCarAdapter, then
 * refreshes the total, the empty view and the cart-count events. Selection lives in each
 * DataCart's select flag. The adapter, the select-all row and the bus event
 * "update_shop_car_price" all end in setTotalPrice. Checkout sends the selected items to
 * immediateBuy and opens EditBookOrderActivity with the reply, while delete sends their ids to
 * delFromCart and reloads the cart.
 */
package com.bradano.bubugao.components.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataCart
import com.bradano.bubugao.bean.DataImmadiateBuy
import com.bradano.bubugao.bean.GoodsMessage
import com.bradano.bubugao.bean.GoodsNum
import com.bradano.bubugao.components.category.EditBookOrderActivity
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil

import java.math.RoundingMode
import java.text.DecimalFormat

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class ShopCarActivity : BaseActivity(), View.OnClickListener, ShopCarAdapter.OnAllSelectListener {
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 10.0 shows as "10" and 7.5 as
     * "7.5"; initParams sets HALF_UP rounding.
     */
    private val df = DecimalFormat("#.##")
    /**
     * Edit mode hides the total and checkout button and shows the delete button; it is toggled by
     * the title-right text view.
     */
    public var isEdit = false
    private lateinit var service: RetrofitService
    private var goodsIdLists: MutableList<String> = ArrayList()
    private var mDatas: MutableList<DataCart> = ArrayList()
    /**
     * Tracks only the state set from the select-all row; the adapter reports its own all-selected
     * state through selectAllState, which updates the icon but not this flag.
     */
    private var isAllSelect = false
    private var totalManey = 0.0

    private lateinit var shopCarAdapter: ShopCarAdapter
    private var selectedItems: MutableList<GoodsNum> = ArrayList()
    /**
     * Sequence sent with a delete request: the single selected item's seq, or "0" once more than
     * one item is selected.
     */
    private var seq = "0"

    /**
     * Callback from ShopCarAdapter, which syncs the select-all tick icon and recomputes the total
     * after a selection change in the list.
     */
    override fun selectAllState(selected: Boolean) {
        if (selected) {
            findViewById<ImageView>(R.id.iv_select)
                    .setImageResource(R.mipmap.ic_course_tick_selected)
        } else {
            findViewById<ImageView>(R.id.iv_select)
                    .setImageResource(R.mipmap.ic_course_tick)
        }
        setTotalPrice()
    }

    /**
     * Scans the list in order and stops at the first selected item whose activeStatus is not "Y",
     * showing a toast with its name and returning false; unselected items are never checked.
     */
    private fun isSelectItem(): Boolean {
        for (i in mDatas.indices) {
            if (mDatas[i].select) {
                if (mDatas[i].activeStatus != "Y") {
                    ToastUtil.showToast(this, "该" + mDatas[i].goodsName + "商品已下架")
                    return false
                }
            }
        }
        return true
    }

    /**
     * Views are matched by identity against freshly looked-up views, so each branch fires only for
     * the exact view registered in initViewParams.
     */
    override fun onClick(view: View?) {
        if (view === findViewById<ImageView>(R.id.iv_back_icon)) {
            finish()
        } else if (view === findViewById<TextView>(R.id.tv_account)) {
            // Cleared first so a repeated tap does not resend items from an earlier attempt.
            selectedItems.clear()
            if (isSelectItem()) {
                for (data in mDatas) {
                    if (data.select) {
                        val good = GoodsNum(
                                data.seq, data.goodsId,
                                data.amt
                        )
                        selectedItems.add(good)
                    }
                }
                if (selectedItems.size != 0) {
                    immediateBuy()
                } else {
                    ToastUtil.showToast(this, "至少选择一件商品")
                }
            }
        } else if (view === findViewById<TextView>(R.id.tv_delete)) {
            // Both lists are rebuilt from the current selection on every delete tap.
            goodsIdLists.clear()
            selectedItems.clear()
            for (data in mDatas) {
                if (data.select) {
                    goodsIdLists.add(data.goodsId)
                    // The size is checked after adding, so the first selected item sets seq to its
                    // own value, and any second item resets it to "0".
                    if (goodsIdLists.size > 1) {
                        seq = "0"
                    } else {
                        seq = data.seq
                    }
                }
            }
            // Joins the ids with commas and no trailing comma, for example ["12", "34"] becomes
            // "12,34" and a single ["12"] stays "12".
            var ids = ""
            var i = 0
            for (s in goodsIdLists) {
                ids += if (i == goodsIdLists.size - 1) {
                    s
                } else {
                    "$s,"
                }
                i++
            }
            delFromCart(seq, ids)
        } else if (view === findViewById<LinearLayout>(R.id.linear_select_container)) {
            // Toggles every item through the adapter and flips the icon, then recomputes the total
            // from the new select flags.
            if (isAllSelect) {
                shopCarAdapter.setAllSelect(false)
                findViewById<ImageView>(R.id.iv_select)
                        .setImageResource(R.mipmap.ic_course_tick)
                isAllSelect = false
            } else {
                findViewById<ImageView>(R.id.iv_select)
                        .setImageResource(R.mipmap.ic_course_tick_selected)
                shopCarAdapter.setAllSelect(true)
                isAllSelect = true
            }
            setTotalPrice()
        }
    }

    /**
     * Sums actPrice times amt over selected items, parsing both from their stored form, for
     * example price 2.5 with amount 3 adds 7.5. A value that does not parse makes the conversion
     * throw.
     */
    private fun setTotalPrice() {
        totalManey = 0.0
        for (data in mDatas) {
            if (data.select) {
                totalManey += data.actPrice.toDouble() * data.amt.toInt()
            }
        }
        findViewById<TextView>(R.id.tv_account_money)
                .text = String.format(getString(R.string.price_text), df.format(totalManey))
    }

    /**
     * Other screens can post "update_shop_car_price" to make this screen recompute its total on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        if (busEvent.mTarget == "update_shop_car_price") {
            setTotalPrice()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {}
    override fun getLayoutId(): Int {
        return R.layout.activity_shop_car
    }

    /**
     * Registers with the event bus, which onDestroy undoes. The lateinit service set here must
     * exist before immediateBuy or delFromCart runs.
     */
    override fun initParams(bundle: Bundle?) {
        EventBusManager.getInstance().register(this)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        df.roundingMode = RoundingMode.HALF_UP
    }

    override fun initViewParams() {
        findViewById<TextView>(R.id.tv_title).text = "购物车"
        val tvTitleRight = findViewById<TextView>(R.id.tv_title_right)

        tvTitleRight.text = "编辑"
        tvTitleRight.setOnClickListener(View.OnClickListener {
            if (isEdit) {
                findViewById<RelativeLayout>(R.id.rl_total_money_container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                findViewById<TextView>(R.id.tv_account).visibility = View.VISIBLE
                tvTitleRight.text = "编辑"
                isEdit = false
            } else {
                findViewById<RelativeLayout>(R.id.rl_total_money_container).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_account).visibility = View.GONE
                tvTitleRight.text = "完成"
                isEdit = true
            }
        })
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back_icon).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linear_select_container).setOnClickListener(this)
        initList()
        loadData()
    }

    /**
     * Passes mDatas itself to the adapter, and loadData refills that same list in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private fun initList() {
        shopCarAdapter = ShopCarAdapter(this, R.layout.item_shop_car_list, mDatas)
        shopCarAdapter.setListener(this)
        findViewById<RecyclerView>(R.id.listShopCar).run {
            layoutManager = LinearLayoutManager(this@ShopCarActivity)
            adapter = shopCarAdapter
        }
    }

    /**
     * A single instance is reused for every cart-count post.
     */
    private val busEvent = BusEvent()

    /**
     * Posts the same object twice, changing mTarget between posts. isEqual is not reset, so the
     * second post still carries true along with the current item count.
     */
    private fun updateShopCarNum() {
        busEvent.mTarget = "update_shop_car_num"
        busEvent.num = mDatas.size
        busEvent.isEqual = true
        EventBusManager.getInstance().post(busEvent)

        busEvent.mTarget = "update_shop_car_num_goodsdetai"
        busEvent.num = mDatas.size
        EventBusManager.getInstance().post(busEvent)

    }

    /**
     * Builds its own service instance rather than using the field. getUserId and the response body
     * are force-unwrapped, so a missing user or empty body throws.
     */
    override fun loadData() {
        onDialogStart()
        val retrofit = RetrofitUtils.getInstance()
        val service = retrofit!!.create(RetrofitService::class.java)
        val userId = AppApplication.getUserId()
        val call = service.getCartList(userId!!)
        call.enqueue(object : ServerCallback<List<DataCart>>(this) {
            override fun success(call: Call<BaseBean<List<DataCart>>>,
                                 response: Response<BaseBean<List<DataCart>>>) {
                mDatas.clear()

                mDatas.addAll(response.body()!!.data)
                // An empty cart shows the empty-state view and hides the edit toggle.
                if (mDatas.size == 0) {
                    findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title_right).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.layout_no_layout).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_title_right).visibility = View.VISIBLE
                }
                // The total, the count events and the list refresh all run only after mDatas holds
                // the new data.
                setTotalPrice()
                updateShopCarNum()
                shopCarAdapter.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<List<DataCart>>>, t: Throwable) {
                ToastUtil.showToast(this@ShopCarActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * Wraps the selected items in a GoodsMessage, serializes it with Gson and sends it as a UTF-8
     * JSON body. The returned DataImmadiateBuy is passed as a Parcelable to the order editing
     * screen.
     */
    private fun immediateBuy() {
        val gson = Gson()
        val message = GoodsMessage("1", "App", selectedItems)
        val toJson = gson.toJson(message)
        val requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), toJson
        )
        onDialogStart()
        service.immediateBuy(requestBody).enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
            override fun success(call: Call<BaseBean<DataImmadiateBuy>>,
                                 response: Response<BaseBean<DataImmadiateBuy>>) {
                val orderBundle = Bundle()
                orderBundle.putParcelable("parcelable_datas", response.body()!!.data)
                goToActivity(EditBookOrderActivity::class.java, orderBundle)
            }

            override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                ToastUtil.showToast(this@ShopCarActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * goodsId may hold several comma-joined ids. On success the cart is reloaded, which also
     * refreshes the total and the count events.
     */
    private fun delFromCart(seq: String, goodsId: String) {
        onDialogStart()
        service.delFromCart(seq, goodsId).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                loadData()
                onDialogEnd()
                ToastUtil.showToast(this@ShopCarActivity, "删除成功")
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@ShopCarActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * Unregisters after super so the activity stops receiving bus events once destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }
}
