/*
 * Shows the user's saved receive addresses from the server and lets them add, edit, delete or set
 * a default one. When the caller asks for it, tapping an address returns its fields to the caller.
 * Every change replaces the contents of mDatas, either with a server reply or with the list the
 * edit screen sends back, and then tells receiveAdapter so the RecyclerView redraws.
 * receiveAdapter is lateinit and is built in initList, so initList must run before loadData or any
 * other callback touches it.
 */
package com.bradano.bubugao.components.category

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CompoundButton
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.ReceiveAddressAdapter
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.AddressBean
import com.bradano.bubugao.bean.DataAddress
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_receive_address.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 收货地址列表
 */
class AddReceiveAddressActivity : BaseActivity(), View.OnClickListener, BaseRvAdapter.OnItemClickListener, ReceiveAddressAdapter.OnDefaultCheckedChangeListener {


    override fun initParams(savedInstanceState: Bundle?) {
        // The flag defaults to false, so tapping an address returns nothing unless the launching
        // screen passes true under "can_clickitem".
        isClickItem = intent.getBooleanExtra("can_clickitem", false)
        initList()
    }

    /**
     * Checked in onItemChildClick: when false, taps on itemContainer are ignored; when true, a tap
     * returns that address as the result and closes the screen.
     */
    private var isClickItem: Boolean = false

    override fun getLayoutId() = R.layout.activity_receive_address

    override fun initView(savedInstanceState: Bundle?) {

    }

    lateinit var receiveAdapter: ReceiveAddressAdapter

    /**
     * The code always edits this list in place and then notifies receiveAdapter; it is never
     * reassigned.
     */
    var mDatas: MutableList<DataAddress> = ArrayList()

    private fun initList() {

        receiveAdapter = ReceiveAddressAdapter(this, R.layout.adapter_receive_address, mDatas)
        listReceive.layoutManager = LinearLayoutManager(this)
        listReceive.adapter = receiveAdapter
        receiveAdapter.setOnItemClickListener(this)
        // Routes the adapter's default-checkbox events to onDefaultCheckedChange.
        receiveAdapter.onDefaultCheckedChangeListener = this
    }

    override fun initViewParams() {
        tv_title.text = "收货地址"
        iv_back_icon.setOnClickListener(this)
        tv_add_address.setOnClickListener(this)
        loadData()
    }

    override fun loadData() {
        // The progress dialog opened here is closed in completion().
        onDialogStart()
        RetrofitUtils.instance!!.create(RetrofitService::class.java).getAddressList("", "0").enqueue(object : ServerCallback<List<DataAddress>>(this) {
            override fun success(call: Call<BaseBean<List<DataAddress>>>, response: Response<BaseBean<List<DataAddress>>>) {
                // Appends the server list to whatever mDatas already holds.
                mDatas.addAll(response.body()!!.data)
                receiveAdapter.notifyItemRangeChanged(0, mDatas.size)
            }

            override fun fail(call: Call<BaseBean<List<DataAddress>>>, t: Throwable) {
                ToastUtil.showToast(this@AddReceiveAddressActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    override fun onItemClick(itemView: View, position: Int) {

    }

    override fun onClick(view: View?) {
        when (view) {
            iv_back_icon -> {
                // With no addresses left, the screen returns RESULT_OK with all seven address keys
                // set to empty strings. With at least one address, it closes without setting a
                // result.
                if (mDatas.size == 0) {
                    val intent = Intent().apply {
                        putExtra("user_name", "")
                        putExtra("mobile_phone", "")
                        putExtra("address_id", "")
                        putExtra("province", "")
                        putExtra("city", "")
                        putExtra("district", "")
                        putExtra("daddr", "")
                    }
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
            tv_add_address -> {
                // The add screen is opened with no bundle. The list it returns is applied in
                // onActivityResult.
                goToActivityForResult(REQUEST_CODE, UpdateReceiveAddressActivity::class.java)
            }
        }
    }

    private fun deleteAddress(seq: String, position: Int) {
        // The server replies with the addresses that remain after the delete, and that reply
        // replaces the whole list.
        RetrofitUtils.instance!!.create(RetrofitService::class.java).deleteList(seq, "").enqueue(object : ServerCallback<List<DataAddress>>(this@AddReceiveAddressActivity) {
            override fun success(call: Call<BaseBean<List<DataAddress>>>, response: Response<BaseBean<List<DataAddress>>>) {
                val resultList: List<DataAddress> = response.body()!!.data
                // mDatas still holds the old list at this point. Example: deleting A at position 0
                // from [A, B, C] sends B's seq, so B becomes the default.
                if (position == 0 && resultList.isNotEmpty()) {
                    updateDefaultAddr(mDatas[1].seq)
                }
                // The size is taken before clear so that the removal notice covers every old row,
                // for example 3, before the new rows are added.
                val count = mDatas.size
                mDatas.clear()

                //更新地址列表
                receiveAdapter.notifyItemRangeRemoved(0, count)
                mDatas.addAll(resultList)
                receiveAdapter.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<List<DataAddress>>>, t: Throwable) {
                ToastUtil.showToast(this@AddReceiveAddressActivity, t.message)
            }

            override fun completion() {

            }
        })
    }

    fun updateDefaultAddr(seq: String) {
        // This uses a plain Callback rather than ServerCallback, so no progress dialog is shown.
        // The address list in the reply replaces mDatas.
        RetrofitUtils.instance!!.create(RetrofitService::class.java).updateDefaultAddress(seq, "").enqueue(object : Callback<AddressBean> {
            override fun onFailure(call: Call<AddressBean>, t: Throwable) {
                ToastUtil.showToast(this@AddReceiveAddressActivity, t.message)
            }

            override fun onResponse(call: Call<AddressBean>, response: Response<AddressBean>) {
                try {
                    val data = response.body()!!.data!!
                    ToastUtil.showToast(this@AddReceiveAddressActivity, "设置默认地址成功！")
                    val count = mDatas.size
                    //更新地址列表
                    mDatas.clear()
                    receiveAdapter.notifyItemRangeRemoved(0, count)
                    mDatas.addAll(data)
                    receiveAdapter.notifyDataSetChanged()
                } catch (e: NullPointerException) {
                    ToastUtil.showToast(this@AddReceiveAddressActivity, getString(R.string.txt_netword_wrong))
                }
            }
        })
    }

    override fun onItemChildClick(childView: View, position: Int) {
        when (childView.id) {
            R.id.itemContainer -> {
                // Without the flag set in initParams, the tap does nothing.
                if (!isClickItem) {
                    return
                }
                val intent = Intent().apply {
                    putExtra("user_name", mDatas[position].cname)
                    putExtra("mobile_phone", mDatas[position].cmobile)
                    putExtra("address_id", mDatas[position].addressId)
                    putExtra("province", mDatas[position].province)
                    putExtra("city", mDatas[position].city)
                    putExtra("district", mDatas[position].district)
                    putExtra("daddr", mDatas[position].daddr)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.tv_delete_address -> {
                // The delete request is only sent after the user confirms. Position is passed so
                // deleteAddress can tell whether the first entry was removed.
                AlertDialog.Builder(this).setMessage("是否删除该地址？").setPositiveButton("是") { _, _ -> deleteAddress(mDatas[position].seq, position) }.setNegativeButton("否", null).create().show()
            }
            R.id.tv_update_address -> {
                val bundle = Bundle().apply {
                    putBoolean("isupdateaddress", true)
                    // The selected address goes to the edit screen as a Parcelable, together with
                    // a flag that puts that screen in update mode.
                    putParcelable("address", mDatas[position])
                }
                goToActivityForResult(REQUEST_CODE, UpdateReceiveAddressActivity::class.java, bundle)
            }
        }
    }

    override fun onDefaultCheckedChange(button: CompoundButton, isChecked: Boolean, position: Int) {
        // Fires on every change of the checkbox, whether it becomes checked or unchecked, and each
        // change asks the server to make that row the default.
        updateDefaultAddr(mDatas[position].seq)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the add or edit screen that return RESULT_OK are applied. The
        // AddressBean under "address_list" must carry data, and that data replaces the whole list.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val obtainAddressBean = data!!.getParcelableExtra<AddressBean>("address_list")
            val count = mDatas.size
            mDatas.clear()
            receiveAdapter.notifyItemRangeRemoved(0, count)
            mDatas.addAll(obtainAddressBean.data!!)
            receiveAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Shared by the add and edit launches, so onActivityResult handles both in the same way.
         */
        private const val REQUEST_CODE = 100
    }
}
