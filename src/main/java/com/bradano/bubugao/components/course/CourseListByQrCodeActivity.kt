/*
 * Shows the course catalog for a scanned QR code and lets the user buy the goods. initParams
 * creates the Retrofit service, reads the code url from the intent and requests the course data.
 * bindData then stores goodsId and hands the catalog to initList, which builds the list and its
 * click handler. The buy button calls immediateBuy, which posts a one-item JSON order and opens
 * the order-editing screen with the result. Each request shows the loading dialog and closes it in
 * completion.
 */
package com.bradano.bubugao.components.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CourseListByQrCodeAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.Catalog
import com.bradano.bubugao.bean.DataImmadiateBuy
import com.bradano.bubugao.bean.GoodsMessage
import com.bradano.bubugao.bean.GoodsNum
import com.bradano.bubugao.bean.QRCodeGoodData
import com.bradano.bubugao.components.category.EditBookOrderActivity
import com.bradano.bubugao.components.category.GoodsDetailsActivity
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_course_list_by_qrcode.*

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

/**
 * 获取扫描的二维码课程列表
 */

class CourseListByQrCodeActivity : BaseActivity(), View.OnClickListener {
    private lateinit var service: RetrofitService
    private lateinit var courseByCodeAdapter: CourseListByQrCodeAdapter
    private lateinit var url: String
    /**
     * Holds the goods id from the last loaded response and is what the buy button sends. It keeps
     * its initial value until bindData has run.
     */
    private var goodsId = ""
    /**
     * Reused for every purchase: immediateBuy clears it first, so each order holds exactly one
     * item.
     */
    private var selectedItems: MutableList<GoodsNum> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_course_list_by_qrcode
    }

    override fun initView(savedInstanceState: Bundle?) {
        tv_title.text = "课程"
    }

    override fun initParams(bundle: Bundle?) {
        // The service must be created before getCourseListByCode below, which uses it straight
        // away.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        url = intent.getStringExtra("url_by_code")
        getCourseListByCode(url)
    }

    override fun initViewParams() {
        iv_back_icon.setOnClickListener(this)
        tv_immedate_buy.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by identity against the layout's views, and ignores any other
        // view.
        when (view) {
            iv_back_icon -> finish()
            tv_immedate_buy -> {
                immediateBuy("0",goodsId, "1")
            }
        }
    }

    //根据getCourseListByCode获取的数据绑定视图
    private fun bindData(data: QRCodeGoodData) {
        goodsId = data.goodsId.toString()
        // The cast throws if catalog is not a mutable list.
        initList(data.goodsId, data.catalog as MutableList<Catalog>)
    }

    private fun getCourseListByCode(url: String) {
        onDialogStart()
        service.getCourseDetailsByQrCode(AppApplication.getUserId(), url)
            .enqueue(object : ServerCallback<QRCodeGoodData>(this) {
                override fun success(
                    call: Call<BaseBean<QRCodeGoodData>>,
                    response: Response<BaseBean<QRCodeGoodData>>
                ) {
                    // A null body makes this throw, and the data goes straight to bindData.
                    bindData(response.body()!!.data)
                }

                override fun fail(call: Call<BaseBean<QRCodeGoodData>>, t: Throwable) {
                    ToastUtil.showToast(this@CourseListByQrCodeActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    /**
     * Builds a fresh adapter over the catalog on each load and wires item clicks. The handler
     * reads the same datas list, so position picks a catalog entry and videoPosition picks one of
     * its child videos.
     */
    private fun initList(goodsId: String, datas: MutableList<Catalog>) {
        courseByCodeAdapter =
            CourseListByQrCodeAdapter(
                this,
                R.layout.item_course_list_by_code,
                datas
            )

        val listView: RecyclerView = listCourseByCode
        listView.adapter = courseByCodeAdapter
        listView.layoutManager = LinearLayoutManager(this)

        courseByCodeAdapter.mListener = object :
            CourseListByQrCodeAdapter.OnClickItemListener {
            override fun onItemClick(position: Int, videoPosition: Int) {
                // An empty media url shows a toast and returns, so no details screen opens for
                // that video.
                if (TextUtils.isEmpty(datas[position].child!![videoPosition].mediaUrl)) {
                    ToastUtil.showToast(this@CourseListByQrCodeActivity, "该视频收费，请先购买")
                    return
                }
                val intent = Intent(this@CourseListByQrCodeActivity, GoodsDetailsActivity::class.java)
                // GoodsDetailsActivity must read these exact extra keys.
                intent.putExtra("goods_id",goodsId)
                intent.putExtra("mdeio_url",datas[position].child!![videoPosition].mediaUrl)
                startActivity(intent)
            }
        }

    }

    //选购
    private fun immediateBuy(direct:String,goodsId:String, num: String) {
        selectedItems.clear()
        selectedItems.add(GoodsNum(direct,goodsId, num))

        // The single-item list is wrapped in a GoodsMessage with the fixed values "0" and "App",
        // serialized with Gson and sent as a JSON request body.
        val message = GoodsMessage("0", "App", selectedItems)
        val json = Gson().toJson(message)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        onDialogStart()
        service.immediateBuy(body).enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
            override fun success(
                call: Call<BaseBean<DataImmadiateBuy>>,
                response: Response<BaseBean<DataImmadiateBuy>>
            ) {
                val bundle = Bundle()
                // The order data travels as a Parcelable under "parcelable_datas" to
                // EditBookOrderActivity.
                bundle.putParcelable("parcelable_datas", response.body()!!.data)
                goToActivity(EditBookOrderActivity::class.java, bundle)
            }

            override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                ToastUtil.showToast(this@CourseListByQrCodeActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }
}
