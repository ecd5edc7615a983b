/*
 * Runs a screen for adding or editing a receiving address: a name, a phone, a detail text and a
 * chain of province, city and district spinners. initParams reads an optional bundle holding an
 * existing address and seeds the ids and names from it. initViewParams wires the spinners and
 * starts the chain by loading provinces. Each spinner selection stores its id and name and
 * requests the next level through getRegionList. Saving validates the fields, sends an add or
 * update request, and hands the response back to the caller with setResult before finishing.
 */
package com.bradano.bubugao.components.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.RegionAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.bean.AddressBean
import com.bradano.bubugao.bean.DataAddress
import com.bradano.bubugao.bean.DataRegion
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_update_receive_address.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateReceiveAddressActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set to true only in edit mode by initViewParams, and read by getPositionByRegionId.
     */
    internal var isUpdateAddrFirstLoad: Boolean = false
    internal lateinit var provinceAdapter: RegionAdapter
    internal lateinit var cityAdapter: RegionAdapter
    internal lateinit var districtAdapter: RegionAdapter
    internal var provinceName: String = ""
    internal var cityName: String = ""
    internal var districtName: String = ""
    private var isUpdateAddress: Boolean = false
    /**
     * Every id starts as "0", which getPositionByRegionId maps to position 0.
     */
    internal var provinceId: String = "0"
    internal var cityId: String = "0"
    internal var districtId: String = "0"
    /**
     * Comes from the edited address and is sent with both add and update calls. It stays "0" when
     * no bundle is given.
     */
    private var seq: String = "0"
    private var updateDataAddress: DataAddress? = null

    /**
     * The three adapters are built over these same list objects in initParams.
     */
    internal var provinceList: MutableList<DataRegion> = ArrayList()
    internal var cityList: MutableList<DataRegion> = ArrayList()
    internal var districtList: MutableList<DataRegion> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_update_receive_address
    }

    /**
     * Expects a bundle to carry an "address" parcelable whose addressId has at least three
     * comma-separated parts. For example, "12,345,6789" gives province 12, city 345 and district
     * 6789. Fewer parts make the split index throw.
     */
    override fun initParams(savedInstanceState: Bundle?) {
        if (bundle != null) {
            updateDataAddress = bundle!!.getParcelable<DataAddress>("address")
            seq = updateDataAddress!!.seq
            et_user_name.setText(updateDataAddress!!.cname)
            et_phone.setText(updateDataAddress!!.cmobile)
            et_address_detail.setText(updateDataAddress!!.daddr)
            val split = updateDataAddress!!.addressId.split(",")
            provinceId = split[0]
            cityId = split[1]
            districtId = split[2]
            provinceName = updateDataAddress!!.province
            cityName = updateDataAddress!!.city
            districtName = updateDataAddress!!.district
            // The flag defaults to false, so a bundle without it takes the add path while still
            // carrying the seq and the prefilled fields.
            isUpdateAddress = bundle?.getBoolean("isupdateaddress", false)!!
        }
        // The adapters are created whether or not a bundle was present, so the lateinit fields are
        // always set before initViewParams uses them.
        provinceAdapter = RegionAdapter(this, provinceList)
        cityAdapter = RegionAdapter(this, cityList)
        districtAdapter = RegionAdapter(this, districtList)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        if (isUpdateAddress) {
            tv_title.text = "修改地址"
            tvSaveAddress.text = "保存"
            isUpdateAddrFirstLoad = true
        } else {
            tv_title.text = "收货地址"
            tvSaveAddress.text = "新增"
        }
        tvSaveAddress.setOnClickListener(this)
        iv_back_icon.setOnClickListener(this)
        sp_province.setAdapter(provinceAdapter)
        sp_province.setOnItemSelectedListener(this)
        sp_city.setAdapter(cityAdapter)
        sp_city.setOnItemSelectedListener(this)
        sp_district.setAdapter(districtAdapter)
        sp_district.setOnItemSelectedListener(this)

        // Starts the province, city, district loading chain.
        loadData()

    }

    private fun updateAddress() {
        val name = et_user_name.text.toString()
        val phone = et_phone.text.toString()
        val tail = et_address_detail.text.toString()
        // Stops before any request when a field is empty; checkInfo has already shown the toast.
        if (!checkInfo(name, phone, tail)) {
            return
        }
        val retrofit = RetrofitUtils.getInstance()!!
        val service = retrofit.create(RetrofitService::class.java)
        val toastStr: String
        val call: Call<AddressBean>
        if (isUpdateAddress) {
            toastStr = "修改地址成功"
            // Rejoins the ids in the same comma order that initParams splits, for example
            // "12,345,6789".
            call = service.updateAddress(seq, name, phone, provinceName, cityName, districtName, tail, "$provinceId,$cityId,$districtId")
        } else {
            toastStr = "添加地址成功"
            call = service.addAddress(seq, name, phone, provinceName, cityName, districtName, tail, "$provinceId,$cityId,$districtId")
        }

        call.enqueue(object : Callback<AddressBean> {

            override fun onFailure(call: Call<AddressBean>, t: Throwable) {
                ToastUtil.showToast(this@UpdateReceiveAddressActivity, getString(R.string.txt_network_fail))
            }

            override fun onResponse(call: Call<AddressBean>, response: Response<AddressBean>) {
                try {
                    // A null body or null data is routed to the catch block, so only a response
                    // with data shows success and returns a result.
                    if (response.body()?.data == null) throw NullPointerException()
                    ToastUtil.showToast(this@UpdateReceiveAddressActivity, toastStr)
                    sendResult(response.body())
                } catch (e: NullPointerException) {
                    ToastUtil.showToast(this@UpdateReceiveAddressActivity,getString(R.string.txt_netword_wrong))
                }
            }
        })
    }

    private fun sendResult(bean: AddressBean?) {
        val intent = Intent()
        // The caller reads the response bean under the "address_list" key.
        intent.putExtra("address_list", bean)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Checks only for emptiness, in the order name, phone, detail, and shows one toast for the
     * first empty field.
     */
    private fun checkInfo(name: String, phone: String, tial: String): Boolean {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, "请输入姓名")
            return false
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请输入手机号")
            return false
        }
        if (TextUtils.isEmpty(tial)) {
            ToastUtil.showToast(this, "请输入详细地址")
            return false
        }

        return true

    }

    override fun loadData() {
        // "1" is the parent id used for the province level.
        getRegionList(TYPE_PROVINCE, "1")
    }

    /**
     * 根据上级地区 id 获取地区列表
     */
    internal fun getRegionList(type: Int, parentId: String) {
        val retrofit = RetrofitUtils.getInstance()!!
        val regionSevice = retrofit.create(RetrofitService::class.java)
        // The level type travels with the request so the callback can tell which level the answer
        // belongs to. Requests for different levels run asynchronously.
        regionSevice.getRegionList(parentId).enqueue(UpdateReceiveAddressActivityGetRegionListClosure(this, type, this))
    }

    /**
     * Returns the index of the entry whose region_id matches, or 0 when the id is "0" or not
     * found. For ids ["1","5","9"], "5" gives 1 and "7" gives 0. Both branches give the same
     * result whatever isUpdateAddrFirstLoad holds.
     */
    internal fun getPositionByRegionId(list: List<DataRegion>, regionId: String): Int {
        if (isUpdateAddrFirstLoad || list.any { it.region_id == regionId }) {
            if (regionId == "0") {
                return 0
            }
            for (i in list.indices) {
                if (list[i].region_id == regionId) {
                    return i
                }
            }
            return 0
        }
        return 0
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSaveAddress ->
                updateAddress()
            R.id.iv_back_icon ->
                finish()
        }
    }

    /**
     * Selecting a province loads its cities, and selecting a city loads its districts; the
     * district is the end of the chain. The position indexes the backing list, so each list must
     * match what its spinner shows.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent == sp_province) {
            provinceId = provinceList[position].region_id
            provinceName = provinceList[position].region_name
            getRegionList(TYPE_CITY, provinceId)
        } else if (parent == sp_city) {
            cityId = cityList[position].region_id
            cityName = cityList[position].region_name
            getRegionList(TYPE_DISTRICT, cityId)

        } else if (parent == sp_district) {
            districtId = districtList[position].region_id
            districtName = districtList[position].region_name
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    companion object {

        /**
         * Level tags passed to getRegionList to mark which spinner a response is for.
         */
        internal const val TYPE_PROVINCE = 1
        internal const val TYPE_CITY = 2
        internal const val TYPE_DISTRICT = 3
    }

}
