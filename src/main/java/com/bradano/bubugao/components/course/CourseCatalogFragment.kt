/*
 * Shows a course's content tree as an expanded list and turns taps, "next" requests and "try"
 * requests into a list position for the host activity. initParams reads the GoodsDetail supplied
 * by newInstance, creates the Retrofit service and builds the adapter. When a chosen node has no
 * materialInfo, getMaterialInfo fetches it first. In every path, onCoursePressed reports the
 * position to the OnFragmentInteractionListener. The activity sends the selection back through
 * activityNotify, which moves the isSelected flag and refreshes the affected rows.
 */
package com.bradano.bubugao.components.course

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CourseDetailCatalogAdapter
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.ContentTree
import com.bradano.bubugao.bean.GoodsDetail
import com.bradano.bubugao.bean.Material
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ToastUtil
import retrofit2.Call
import retrofit2.Response
import kotlin.jvm.JvmStatic

class CourseCatalogFragment : BaseFragment() {


    companion object {
        private const val GOODS_DETAIL = "GOODS_DETAIL"

        @JvmStatic
        fun newInstance(goodsDetail: GoodsDetail): CourseCatalogFragment {
            return CourseCatalogFragment().apply {
                this.arguments = Bundle().apply {
                    this.putParcelable(GOODS_DETAIL, goodsDetail)
                }
            }
        }
    }

    /**
     * This is assigned only when arguments is non-null; if it is never assigned, the initUI call
     * that follows throws.
     */
    private lateinit var mGoodsDetail: GoodsDetail
    private lateinit var mApi: RetrofitService
    /**
     * This stays null until initUI builds it, and stays null if contentTree is null, in which case
     * every notify call on it does nothing.
     */
    private var mCatalogAdapter: CourseDetailCatalogAdapter? = null

    private var listener: OnFragmentInteractionListener? = null


    override fun getLayoutId() = R.layout.fragment_course_catalog

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initParams(savedInstanceState: Bundle?) {
        arguments?.let {
            // The !! throws when the arguments carry no GOODS_DETAIL entry.
            mGoodsDetail = it.getParcelable<GoodsDetail>(GOODS_DETAIL)!!
        }
        // This must be created before any getMaterialInfo call, because that call uses mApi
        // without checking it.
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // initUI reads view!!, so initParams has to run once the fragment's view exists.
        initUI(mGoodsDetail)
    }

    override fun initViewParams() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement the interface throws immediately.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    private fun initUI(goodsDetail: GoodsDetail) {
        val contentTree: MutableList<ContentTree>? = goodsDetail.contentTree
        if (contentTree != null) {
            for (tree in contentTree) {
                val children = tree.children
                // Nodes with a null or empty children list are skipped.
                if (children == null || children.isEmpty()) {
                    continue
                }

                // Registering the children as sub items lets expandAll insert them as rows.
                for (child in tree.children) {
                    tree.addSubItem(child)
                }
            }
            mCatalogAdapter = CourseDetailCatalogAdapter(goodsDetail.isBuy, goodsDetail.contentTree)
            mCatalogAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    // The tapped row is cast to ContentTree, and only nodes whose nodeType is "M"
                    // respond.
                    val contentTree: ContentTree = adapter.data[position] as ContentTree
                    if (contentTree.nodeType == "M") {
                        // Goods that have not been bought may only play nodes whose mfree is "Y";
                        // any other node shows a toast.
                        if (!mGoodsDetail.isBuy && contentTree.mfree != "Y") {
                            ToastUtil.showToast(requireContext(), "该课程需要购买后才能观看~")
                        } else {
                            // materialInfo is cached on the node, so the first tap fetches it and
                            // later taps go straight to onCoursePressed.
                            if (contentTree.materialInfo == null) {
                                getMaterialInfo(contentTree, mGoodsDetail, position)
                            } else {
                                onCoursePressed(position)
                            }
                        }
                    }
                }
            }
            val rvCatalog: RecyclerView = view!!.findViewById(R.id.rvCatalog)
            rvCatalog.layoutManager = LinearLayoutManager(requireContext())
            rvCatalog.adapter = mCatalogAdapter
            // This runs after the adapter is attached, so the sub items added above appear as
            // rows.
            mCatalogAdapter?.expandAll()
        }
    }

    /**
     * 查找第一个免费的视频
     */
    private fun findFirstFreeMedia() {
        val contentTreeList = mGoodsDetail.contentTree
        if (contentTreeList == null) {
           return
        }
        var position = -1
        // Returns the first index whose nodeType is "M" and mfree is "Y". For example, [nodeType
        // "X"], [M, mfree "N"], [M, mfree "Y"] gives position 2.
        for ((index, contentTree) in contentTreeList.withIndex()) {
            if(contentTree.nodeType == "M" && contentTree.mfree == "Y"){
                position = index
                break
            }
        }
        if (position == -1) {
            ToastUtil.showToast(requireContext(),"该课程没有试看视频哦~")
        } else {
            val contentTree = contentTreeList[position]
            if (contentTree.materialInfo == null) {
                getMaterialInfo(contentTree, mGoodsDetail, position)
            } else {
                onCoursePressed(position)
            }

        }
    }

    /**
     * 播放下一个
     */
    private fun findNextMedia() {
        val contentTreeList = mGoodsDetail.contentTree
        if (contentTreeList == null) {
            return
        }
        // When playPosition is the last index, nothing follows it.
        if (mGoodsDetail.playPosition == contentTreeList.size - 1) {
            ToastUtil.showToast(requireContext(),"课程已经全部播放完了~")
            return
        }
        // The scan starts just after playPosition. For example, playPosition 2 with size 6 checks
        // indexes 3, 4 and 5.
        for (i in mGoodsDetail.playPosition + 1 until contentTreeList.size) {
            val isFree =
                contentTreeList[i].nodeType == "M" && contentTreeList[i].mfree == "Y"
            val isPaid =
                contentTreeList[i].nodeType == "M" && contentTreeList[i].mfree == "N"

            // The first free entry, or paid entry once bought, is played and ends the loop. A paid
            // entry on unbought goods ends the loop with a toast. Any other entry shows a toast
            // and the scan continues.
            if (isFree || (isPaid && mGoodsDetail.isBuy)) {
                if (contentTreeList[i].materialInfo == null) {
                    getMaterialInfo(contentTreeList[i], mGoodsDetail, i)
                } else {
                    onCoursePressed(i)
                }
                break
            } else if(isPaid) {
                ToastUtil.showToast(requireContext(),"全部免费课程已经播放完了~")
                break
            }else{
                ToastUtil.showToast(requireContext(),"课程已经全部播放完了~")
            }
        }
    }

    private fun getMaterialInfo(child: ContentTree, detail: GoodsDetail, position: Int) {
        // The dialog opened here is closed in completion.
        onDialogStart()
        val call = mApi.getMaterialDetail(
            child.id,
            detail.goods.ffGoodsId,
            detail.courseId,
            child.pid,
            detail.goods.goodsId,
            AppApplication.getUserId()!!
        )

        call.enqueue(object : ServerCallback<Material>(requireContext()) {
            override fun fail(call: Call<BaseBean<Material>>, t: Throwable) {
                ToastUtil.showToast(requireContext(),"播放失败，请重试")
            }

            override fun success(
                call: Call<BaseBean<Material>>,
                response: Response<BaseBean<Material>>
            ) {
                // Storing the material on the node lets later selections of it skip the request;
                // the !! throws on an empty body.
                child.materialInfo = response.body()!!.data
                onCoursePressed(position)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * This clears every previously selected node, refreshing each changed row, then marks the
     * given position. For example, with row 1 selected and position 4, rows 1 and 4 are refreshed.
     */
    private fun setListDataState(position: Int) {
        mGoodsDetail.contentTree?.forEachIndexed { index, contentTree ->
            if (contentTree.isSelected == true) {
                contentTree.isSelected = false
                mCatalogAdapter?.notifyItemChanged(index)
            }
        }
        // get throws if position is outside the list.
        mGoodsDetail.contentTree?.get(position)?.isSelected = true
        mCatalogAdapter?.notifyItemChanged(position)
    }

    fun onCoursePressed(position: Int) {
        listener?.onFragmentCourseSelected(position)
    }

    fun activityNotify(position: Int) {
        // A value of -1 refreshes all rows without moving the selection.
        if (position == -1) {
            mCatalogAdapter?.notifyDataSetChanged()
        } else {
            setListDataState(position)
        }
    }

    fun activityNotifyNext() {
        findNextMedia()
    }

    fun activityNotifyTryNSee() {
        findFirstFreeMedia()
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, listener is null, so onCoursePressed does nothing.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentCourseSelected(position: Int)
    }
}
