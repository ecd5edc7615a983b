/*
 * Lets the user edit invoice details handed in by the calling screen and returns the edited values
 * as an activity result. initParams reads five string extras, checks the matching title radio
 * button and fills the edit fields. initViewParams registers the click and radio listeners,
 * creates the Retrofit service and at once uses it to load a service phone line. The popup changes
 * invoiceId, and the radio group changes invTitleType and shows or hides the tax-number row.
 * Confirm sends the same five keys back with RESULT_OK.
 */
package com.bradano.bubugao.components.category

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.ChooseInvoiceBean
import com.bradano.bubugao.bean.DataStationInfo
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.popupwindow.ChooseInVoicePopWindow
import retrofit2.Call
import retrofit2.Response

/**
 * 发票编辑
 */
class EditInvoiceActivity : BaseActivity(), View.OnClickListener , RadioGroup.OnCheckedChangeListener ,
    ChooseInVoicePopWindow.OnClickChooseInvoiceListener{
    private var chooseInvoicePopWindow: ChooseInVoicePopWindow? = null
    /**
     * Source list for the invoice-type popup. The popup is built from it on the first tap of the
     * type field.
     */
    private val mDatas = mutableListOf<ChooseInvoiceBean>()  //发票类型 集合

    private lateinit var server: RetrofitService
    //企业名称/个人,发票类型,纳税人识别号,发票内容,
    private var invoiceId = "1"//（电子发票1 纸质发票2）
    /**
     * Held as an Int here, but it travels in both directions as a string extra, for example "0"
     * becomes 0.
     */
    private var invTitleType = 1  //（1个人 0单位开票）
    private var invCusName = ""   //单位名称、个人姓名
    private var invRegNo = ""   //单位纳税人识别号
    private var invContent = ""   //发票内容

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_invoice
    }


    override fun initView(savedInstanceState: Bundle?) {

        // Each entry pairs a label with the numeric code used for invoiceId. The popup reports the
        // chosen code back to onChooseInvoiceItem as a string.
        mDatas.add(ChooseInvoiceBean( "电子发票", 1))
        mDatas.add(ChooseInvoiceBean( "纸质发票", 2))


    }

    override fun initParams(savedInstanceState: Bundle?) {
        //获取Intent 发票类型 invSeq 抬头类型 invTitleType

        invoiceId = intent!!.getStringExtra("invSeq")
        invTitleType = intent.getStringExtra("invTitleType").toInt()
        invCusName = intent.getStringExtra("invCusName")
        invRegNo = intent.getStringExtra("invRegNo")
        invContent = intent.getStringExtra("invContent")

        // Setting isChecked on a button in a RadioGroup notifies the group's listener if one is
        // registered. That listener is what sets the tax-row visibility.
        if (invTitleType == 0) {
            findViewById<RadioButton>(R.id.rb_company).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_person).isChecked = true
        }

        findViewById<TextView>(R.id.tv_invoice_type).text =
            if(invoiceId=="1")"电子发票" else "纸质发票"

        findViewById<EditText>(R.id.tv_company_name).setText(invCusName)
        // Puts the cursor at the end of the prefilled text. The length comes from the same string,
        // so it is always in range.
        findViewById<EditText>(R.id.tv_company_name).setSelection(invCusName.length)
        findViewById<EditText>(R.id.edit_num).setText(invRegNo)
        findViewById<EditText>(R.id.edit_num).setSelection(invRegNo.length)
        findViewById<EditText>(R.id.edit_invoice_content).setText(invContent)
        findViewById<EditText>(R.id.edit_invoice_content).setSelection(invContent.length)

    }


    override fun initViewParams() {
        findViewById<TextView>(R.id.tv_title).text = "选择发票"
        findViewById<ImageView>(R.id.iv_back_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_comfirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_invoice_type).setOnClickListener(this)

        findViewById<RadioGroup>(R.id.rg_invoice_container)
            .setOnCheckedChangeListener(this)//选择发票类型


        // The service must exist before getServicePhone runs, because that method calls it
        // immediately.
        server = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        //获取服务电话
        getServicePhone()
    }

    /**
     * 获取服务电话
     */
    private fun getServicePhone() {
        // Shows the loading dialog. Each callback below closes it again.
        onDialogStart()

        //查询站点联系方式
        server.getStationInfo("1")
            .enqueue(object : ServerCallback<DataStationInfo>(this@EditInvoiceActivity) {
                override fun success(
                    call: Call<BaseBean<DataStationInfo>>,
                    response: Response<BaseBean<DataStationInfo>>
                ) {
                    // Inserts the cvalue of the a0010101 entry from the response into the
                    // txt_service_help template.
                    findViewById<TextView>(R.id.tv_serverPhone).text =
                        java.lang.String.format(getString(R.string.txt_service_help), response.body()!!.data.`a0010101`.cvalue)
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<DataStationInfo>>, t: Throwable) {
                    onDialogEnd()
                }

                override fun completion() {
                    onDialogEnd()
                }

            })
    }

    override fun onClick(v: View?) {
        // Branches compare the clicked view with freshly looked-up views. A click on any other
        // view does nothing.
        when (v) {
            findViewById<ImageView>(R.id.iv_back_icon) -> finish()

            findViewById<TextView>(R.id.tv_invoice_type) -> {
                // The popup is created and gets its listener only once. Later taps reuse the same
                // instance.
                if (chooseInvoicePopWindow == null) {
                    chooseInvoicePopWindow = ChooseInVoicePopWindow(this, mDatas)
                    chooseInvoicePopWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    chooseInvoicePopWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    chooseInvoicePopWindow!!.setOnClickChooseInvoiceListener(this)
                }
                chooseInvoicePopWindow!!.showAsDropDown(findViewById<TextView>(R.id.tv_invoice_type), 0, 0)
            }

            // Returns the same keys that initParams reads, so the caller can pass them in again on
            // the next launch. Text fields are trimmed, and both type codes are sent as strings.
            findViewById<TextView>(R.id.tv_comfirm) -> {//确定
                val intent = Intent()
                intent.putExtra("invSeq", invoiceId)
                intent.putExtra("invTitleType", invTitleType.toString())

                intent.putExtra("invCusName", findViewById<EditText>(R.id.tv_company_name).text.toString().trim())
                intent.putExtra("invRegNo", findViewById<EditText>(R.id.edit_num).text.toString().trim())
                intent.putExtra("invContent", findViewById<EditText>(R.id.edit_invoice_content).text.toString().trim())
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Stores the popup's id as given and shows its label. This is the only place invoiceId changes
     * after start-up.
     */
    override fun onChooseInvoiceItem(value: String, id: String) {
        findViewById<TextView>(R.id.tv_invoice_type).text = value
        invoiceId = id
    }

    /**
     * Company sets 0 and shows the tax-number row and divider. Person sets 1 and hides them, but
     * the edit_num text is still returned on confirm.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_company -> {//企业
                findViewById<TextView>(R.id.tvNameHint).text = "单位名称："
                findViewById<EditText>(R.id.tv_company_name).hint = "请填写单位名称"
                findViewById<LinearLayout>(R.id.llTaxNum).visibility = View.VISIBLE
                findViewById<View>(R.id.line1).visibility = View.VISIBLE
                invTitleType = 0
            }
            R.id.rb_person -> {//个人
                findViewById<TextView>(R.id.tvNameHint).text = "个人名称："
                findViewById<EditText>(R.id.tv_company_name).hint = "请填写个人名称"
                findViewById<LinearLayout>(R.id.llTaxNum).visibility = View.GONE
                findViewById<View>(R.id.line1).visibility = View.GONE
                invTitleType = 1
            }
        }
    }

}
