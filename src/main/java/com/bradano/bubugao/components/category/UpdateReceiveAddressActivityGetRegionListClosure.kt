/*
 * Handles the response of one region-list request for the address editor; type picks whether the
 * province, city or district spinner is refilled. Each branch replaces the activity's list,
 * refreshes its adapter, selects the entry matching the stored id and writes that entry's id and
 * name back to the activity. A province result then requests the cities of the chosen province,
 * and a city result requests the districts of the chosen city, so one province load cascades
 * through all three levels.
 */
package com.bradano.bubugao.components.category

import android.content.Context
import android.widget.Spinner
import com.bradano.bubugao.R
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.DataRegion
import com.bradano.bubugao.utils.ToastUtil
import retrofit2.Call
import retrofit2.Response

class UpdateReceiveAddressActivityGetRegionListClosure(private val activity:UpdateReceiveAddressActivity,private val type:Int, context:Context?) : ServerCallback<List<DataRegion>>(context) {

    override fun success(call: Call<BaseBean<List<DataRegion>>>, response: Response<BaseBean<List<DataRegion>>>) {
        val regionList = response.body()!!.data

        when(type){
            UpdateReceiveAddressActivity.TYPE_PROVINCE->{
                if (activity.provinceList.size>0) activity.provinceList.clear()
                activity.provinceList.addAll(regionList)
                activity.provinceAdapter.notifyDataSetChanged()

                val position = activity.getPositionByRegionId(activity.provinceList,activity.provinceId)
                activity.findViewById<Spinner>(R.id.sp_province).setSelection(position)
                // The province entry is read by index directly, while the city and district
                // branches below fall back when their list is empty.
                activity.provinceId = activity.provinceList[position].region_id
                activity.provinceName = activity.provinceList[position].region_name

                activity.getRegionList(UpdateReceiveAddressActivity.TYPE_CITY,activity.provinceId)
            }
            UpdateReceiveAddressActivity.TYPE_CITY->{
                if (activity.cityList.size>0) activity.cityList.clear()
                activity.cityList.addAll(regionList)
                activity.cityAdapter.notifyDataSetChanged()
                val position = activity.getPositionByRegionId(activity.cityList,activity.cityId)
                if (activity.cityList.isNotEmpty()) activity.findViewById<Spinner>(R.id.sp_city).setSelection(position)
                // With an empty city list getOrNull yields null, so cityId becomes "0" and
                // cityName empty, and the district request below is still made with "0".
                activity.cityId = activity.cityList.getOrNull(position)?.region_id ?: "0"
                activity.cityName = activity.cityList.getOrNull(position)?.region_name ?: ""
                activity.getRegionList(UpdateReceiveAddressActivity.TYPE_DISTRICT,activity.cityId)
            }
            UpdateReceiveAddressActivity.TYPE_DISTRICT->{
                if (activity.districtList.size>0) activity.districtList.clear()
                activity.districtList.addAll(regionList)
                activity.districtAdapter.notifyDataSetChanged()
                val position = activity.getPositionByRegionId(activity.districtList,activity.districtId)//初始化地址：省市区用区ID寻找区
                // Only a match past the first entry clears isUpdateAddrFirstLoad; a position of 0
                // leaves the flag as it was.
                if (position>0) activity.isUpdateAddrFirstLoad = false
                if (activity.districtList.isNotEmpty()) activity.findViewById<Spinner>(R.id.sp_district).setSelection(position)
                activity.districtId = activity.districtList.getOrNull(position)?.region_id ?: "0"
                activity.districtName = activity.districtList.getOrNull(position)?.region_name ?: ""
            }
        }
    }

    override fun fail(call: Call<BaseBean<List<DataRegion>>>, t: Throwable) {
        // A failure only shows the throwable's message; the lists keep their previous contents.
        ToastUtil.showToast(activity,t.message)
    }

    override fun completion() {

    }
}
