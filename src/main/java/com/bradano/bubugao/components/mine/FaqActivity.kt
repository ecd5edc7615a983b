/*
 * Shows a help screen in one of two modes chosen by an intent extra. The general mode requests
 * every entry flagged as a FAQ and also a grid of categories. The category mode requests only the
 * entries whose questionNumber matches a category passed in as a parcelable. Tapping a category
 * opens this same activity again in category mode, and tapping an entry opens FaqDetailActivity
 * with that entry and a title. Each network response builds a fresh adapter for its RecyclerView.
 * mType must be read in initParams before initViewParams picks the requests.
 */
package com.bradano.bubugao.components.mine

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.FaqClassifyListAdapter
import com.bradano.bubugao.adapter.FaqListAdapter
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.Faq
import com.bradano.bubugao.bean.FaqClassify
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import kotlinx.android.synthetic.main.activity_faq.*
import retrofit2.Call
import retrofit2.Response

class FaqActivity : ToolbarActivity() {

    companion object {
        //问题详情界面类型（类型、参数名）
        const val FAQ_TYPE = "faq.type"
        /**
         * Mode values stored under FAQ_TYPE; any other value gets the general title and starts no
         * request in initViewParams.
         */
        const val FAQ_TYPE_FAQ = 1
        const val FAQ_TYPE_CLASSIFY = 2
        //问题参数名
        const val FAQ_CLASSIFY = "faq.classify"
    }

    //类型
    private var mType = FAQ_TYPE_FAQ
    //服务器接口实例
    private lateinit var mApi: RetrofitService
    //问题分类
    private lateinit var mClassify: FaqClassify

    override fun getToolBarId(): Int = R.id.toolbar

    /**
     * In category mode the title comes from mClassify, so that lateinit field must already be
     * assigned in initViewParams before this is called, or the access throws.
     */
    override fun getToolBarTitle(): String  = when (mType) {
        FAQ_TYPE_FAQ -> "常见问题"
        FAQ_TYPE_CLASSIFY -> mClassify.questionTitle
        else -> "常见问题"
    }

    override fun getLayoutId(): Int = R.layout.activity_faq

    override fun initParams(savedInstanceState: Bundle?) {
        // A missing extra yields the general mode, so starting the activity without extras shows
        // the full FAQ list.
        mType = intent.getIntExtra(FAQ_TYPE, FAQ_TYPE_FAQ)        //获取界面类型
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Uses the rv_divider drawable in place of the default divider; the !! makes a missing
        // drawable fail here.
        rvFaq.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(this@FaqActivity, R.drawable.rv_divider)!!)
        })
    }

    override fun initViewParams() {
        //创建服务器接口实例对象
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        when (mType) {
            FAQ_TYPE_FAQ -> {
                //请求列表
                getFaqList()

                //请求分类
                getFaqClassify()
            }
            FAQ_TYPE_CLASSIFY -> {
                //获取常见问题信息
                mClassify = intent.getParcelableExtra(FAQ_CLASSIFY)
                //请求列表
                getClassifyFaqList(mClassify)

                //分类提示和列表
                tvFaqClassifyHint.visibility = View.GONE
                // A category screen shows only its own entries, so the category hint and grid are
                // hidden.
                rvFaqClassify.visibility = View.GONE
            }
        }
    }

    /**
     * 获取问题列表
     */
    private fun getFaqList() {
        // The filter map is nested under "article" in the request data, and Page(1, 500) is sent
        // along with it unchanged.
        mApi.getFaqList(BaseRequest(data = mapOf("article" to mapOf(
                "isFaq" to "1",
                "publishTerminal" to "2")),
                page = Page(1, 500))
        ).enqueue(object : ServerCallback<List<Faq>>(this) {
            override fun success(call: Call<BaseBean<List<Faq>>>, response: Response<BaseBean<List<Faq>>>) {
                // The !! assumes a body is present on success; the data is copied into a
                // MutableList to match initList's parameter.
                initList(response.body()!!.data.toMutableList())
            }

            override fun fail(call: Call<BaseBean<List<Faq>>>, t: Throwable) {
                showToast(t.message.toString())
            }

            // No loading dialog is opened for this request, so there is nothing to close here.
            override fun completion() {}
        })
    }

    /**
     * 获取问题的所有分类
     */
    private fun getFaqClassify() {
        // Only the category request opens the loading dialog; completion calls onDialogEnd to
        // close it.
        onDialogStart()

        mApi.getFaqClassify().enqueue(object : ServerCallback<List<FaqClassify>>(this) {
            override fun success(call: Call<BaseBean<List<FaqClassify>>>, response: Response<BaseBean<List<FaqClassify>>>) {
                initClassifyList(response.body()!!.data.toMutableList())
                }

            override fun fail(call: Call<BaseBean<List<FaqClassify>>>, t: Throwable) {
                showToast(t.message.toString())
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * 获取问题列表
     */
    private fun getClassifyFaqList(classify: FaqClassify) {
        // Same request as getFaqList, but filtered by the category's number in place of the isFaq
        // flag.
        mApi.getFaqList(BaseRequest(data = mapOf("article" to mapOf(
                "questionNumber" to classify.number,
                "publishTerminal" to "2")),
                page = Page(1, 500))
        ).enqueue(object : ServerCallback<List<Faq>>(this) {
            override fun success(call: Call<BaseBean<List<Faq>>>, response: Response<BaseBean<List<Faq>>>) {
                // The category title is passed on so that detail screens opened from this list use
                // it as their toolbar title.
                initList(response.body()!!.data.toMutableList(),
                        classify.questionTitle )
            }

            override fun fail(call: Call<BaseBean<List<Faq>>>, t: Throwable) {
                showToast(t.message.toString())
            }

            override fun completion() {}
        })
    }

    /**
     * 初始化分类列表
     */
    private fun initClassifyList(classifyList: MutableList<FaqClassify>) {
        rvFaqClassify.adapter = FaqClassifyListAdapter(this, R.layout.item_faq_question_classify, classifyList).apply {
            setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Opens another FaqActivity in category mode carrying the tapped category;
                    // position indexes classifyList, the same list handed to the adapter.
                    startActivity(Intent(this@FaqActivity, FaqActivity::class.java).apply {
                        putExtra(FAQ_TYPE, FAQ_TYPE_CLASSIFY)
                        putExtra(FAQ_CLASSIFY, classifyList[position])
                    })
                }

                override fun onItemChildClick(view: View, position: Int) {}
            })
        }
        // Categories are laid out in a two-column grid.
        rvFaqClassify.layoutManager = GridLayoutManager(this, 2)
        rvFaqClassify.isNestedScrollingEnabled = false
    }

    /**
     * 初始化列表
     */
    private fun initList(faqList: MutableList<Faq>, title: String? = null) {
        rvFaq.adapter = FaqListAdapter(this, R.layout.item_faq_question, faqList).apply {
            setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    startActivity(Intent(this@FaqActivity, FaqDetailActivity::class.java).apply {
                        // Example: in general mode title is null, so each detail screen is titled
                        // 常见问题; in category mode it is the category's questionTitle.
                        putExtra(FaqDetailActivity.TITLE, title ?: "常见问题")
                        putExtra(FaqDetailActivity.FAQ, faqList[position])
                    })
                }
                override fun onItemChildClick(view: View, position: Int) {}
            })
        }
        rvFaq.layoutManager = LinearLayoutManager(this)
        rvFaq.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(this@FaqActivity, R.drawable.rv_divider)!!)
        })
        rvFaq.isNestedScrollingEnabled = false
    }
}
