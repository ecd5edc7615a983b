/*
 * Lets the user edit their nickname. The current name arrives in the launch bundle under
 * "user_name" and is pre-filled in the field. A non-blank, trimmed entry is sent to the server
 * together with the stored user id. On success, a BusEvent with target "update_mine_info" is
 * posted, RESULT_OK is set and the screen closes. The loading dialog opened before the request is
 * closed from each of the callback's success, fail and completion overrides.
 */
package com.bradano.bubugao.components.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View

import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_update_nick_name.*

import retrofit2.Call
import retrofit2.Response

class UpdateNickNameActivity : BaseActivity() ,View.OnClickListener{
    /**
     * Created in initParams, and it must be set before updatePersonInfo runs, otherwise the
     * lateinit access throws.
     */
    private lateinit var service: RetrofitService
    /**
     * One instance is reused for each successful update, and only its target is set before
     * posting.
     */
    private val busEvent=BusEvent()
    private var name="";
    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        name = bundle!!.getString("user_name")
        if(!TextUtils.isEmpty(name)){
            edit_nick_name.setText(Editable.Factory.getInstance().newEditable(name))
            // Moves the caret to the end of the pre-filled text, so a name "Tom" puts it at index
            // 3.
            edit_nick_name.setSelection(edit_nick_name.text.length)
        }
        iv_back_icon.setOnClickListener(this)
        tv_update_nick_name.setOnClickListener(this)
        tv_title.text="修改昵称"
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_nick_name
    }

    override fun initViewParams() {

    }
    override fun onClick(v: View?) {
        when (v) {
            iv_back_icon // 返回
            ->{
                finish()
            }
            tv_update_nick_name//  修改昵称
            ->{
                // Trimming first means an entry of only spaces, such as "   ", counts as empty and
                // shows the prompt instead of sending a request.
                if(TextUtils.isEmpty(edit_nick_name.text.toString().trim())){
                    ToastUtil.showToast(this,"请输入昵称")
                }else{
                    updatePersonInfo(edit_nick_name.text.toString().trim())

                }

            }
        }
    }
    private fun updatePersonInfo(nickname:String){
        onDialogStart()
        service.updatePersonInfoName(AppApplication.userId!!,nickname)
            .enqueue(object : ServerCallback<Any>(this@UpdateNickNameActivity){
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    // The shared busEvent is tagged with this target before posting, and receivers
                    // see only this string.
                    busEvent.mTarget ="update_mine_info"
                    EventBusManager.getInstance().post(busEvent)
                    ToastUtil.showToast(this@UpdateNickNameActivity,"修改成功")
                    // Lets a caller that started this screen for a result learn that the name was
                    // changed.
                    setResult(RESULT_OK)
                    finish();
                    onDialogEnd()

                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    // Uses the throwable's message as the toast text.
                    ToastUtil.showToast(this@UpdateNickNameActivity,t.message)
                    onDialogEnd()
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }
}
