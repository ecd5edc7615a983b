/*
 * Shows and manages a course's comment list inside a lazily loaded fragment. On first visibility
 * it reads the GoodsDetail passed through newInstance, creates the Retrofit service, loads
 * comments once and wires the add-comment controls. The loaded list feeds a new
 * CourseCommentAdapter; each row's report icon opens a popup that either reports or copies that
 * comment. mComments is the shared source for both the adapter and the position-based report and
 * copy actions. Posting a comment goes through a shared input dialog and shows a progress dialog
 * while the request runs.
 */
package com.bradano.bubugao.components.course

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.CourseCommentAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.Comment
import com.bradano.bubugao.bean.GoodsDetail
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.bean.request.CommentsReq
import com.bradano.bubugao.dialog.ChoiceReportReasonBottomDialog
import com.bradano.bubugao.dialog.CourseCommentInputDialog
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.CommonNoDataLayout
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Response

class CourseCommentsFragment : BaseLazyFragment(), View.OnClickListener {
    /**
     * Backs the adapter and is indexed by adapter positions in reportComments and copyComment, so
     * both rely on positions matching this list.
     */
    internal var mComments: MutableList<Comment> = ArrayList()
    /**
     * Set only when at least one comment loaded; while it is set, it replaces the fixed clHeader
     * in the layout.
     */
    internal var mHeadView: View? = null
    private lateinit var mCommentAdapter: CourseCommentAdapter
    private lateinit var mApi: RetrofitService
    /**
     * Assigned only in onFragmentFirstVisible from the fragment arguments, so the fragment must be
     * built with newInstance before any request runs.
     */
    internal lateinit var mGoodsDetail: GoodsDetail
    private lateinit var mChoiceReasonDialog: ChoiceReportReasonBottomDialog
    internal lateinit var mCommentInputDialog: CourseCommentInputDialog

    companion object {
        private const val GOODS_DETAIL = "GOODS_DETAIL"

        @JvmStatic
        fun newInstance(goodsDetail: GoodsDetail): CourseCommentsFragment {
            // Parcelable arguments let the framework rebuild the fragment with the same
            // GoodsDetail.
            return CourseCommentsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(GOODS_DETAIL, goodsDetail)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_comments
    }

    override fun initView(view: View) {

    }

    /**
     * All lateinit fields used by the other methods are assigned here, so no request or dialog may
     * be used before this runs.
     */
    override fun onFragmentFirstVisible() {
        // If arguments is null, mGoodsDetail stays unassigned and the next line's getComments
        // throws on reading it.
        arguments?.apply { mGoodsDetail = getParcelable(GOODS_DETAIL)!! }
        mApi = RetrofitUtils.instance!!.create(RetrofitService::class.java)

        GlideUtils.loadImageView(requireContext(), AppApplication.avatar, requireView().findViewById(R.id.civAvatar), true)
        // 获取评论
        getComments(mGoodsDetail)

        // Tapping the empty-state image simply reruns the same full request.
        requireView().findViewById<CommonNoDataLayout>(R.id.noData).iv.setOnClickListener {
            getComments(mGoodsDetail)
        }

        initViewParams()

        // Must exist before any click reaches onClick or the header button, since both call show()
        // on it.
        mCommentInputDialog = CourseCommentInputDialog(requireContext())
        mCommentInputDialog.listener = CourseCommentsFragmentOnFragmentFirstVisibleClosure(this)

    }

    /**
     * 发布评论
     */
    internal fun addComment(detail: GoodsDetail, content: String) {
        // Paired with onDialogEnd in completion, which fires for both outcomes.
        onDialogStart()
        val req = CommentsReq(goodsId = detail.goods.goodsId, state = "1",
                fromId = AppApplication.userId, comment = content)
        val data = mapOf("comment" to req)
        val baseRequest = BaseRequest<Any>(data = data)
        mApi.addComment(baseRequest).enqueue(object : ServerCallback<Any>(requireContext()) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Replies can arrive after the view is destroyed; requireContext and requireView
                // would throw then, so the callback exits early.
                if (view == null) return
                ToastUtil.showToast(requireContext(), "评论成功，等待审核后就能显示啦~")
                // Clears both the dialog text and the inline button label so the next comment
                // starts empty.
                mCommentInputDialog.content = ""
                requireView().findViewById<SuperTextView>(R.id.stvAddComment).text = ""
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                if (view == null) return
                ToastUtil.showToast(requireContext(), "发布评论失败")
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * 获取评论列表
     */
    private fun getComments(detail: GoodsDetail) {
        val req = CommentsReq(goodsId = detail.goods.goodsId, state = "1")
        // A single Page(1, 500) request; no later pages are fetched here.
        val page = Page(1, 500)
        val data = mapOf("comment" to req)
        val baseRequest = BaseRequest<Any>(data = data, page = page)

        mApi.getCommentsList(baseRequest).enqueue(object: ServerCallback<List<Comment>>(requireContext()) {
            override fun success(call: Call<BaseBean<List<Comment>>>, response: Response<BaseBean<List<Comment>>>) {
                if (view == null) return
                // Appends to the existing list rather than replacing it.
                mComments.addAll(response.body()!!.data)
                initList(mComments)

                // 数据为空
                if (mComments.isEmpty()) {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility = View.VISIBLE
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text = "暂无评论哦~"
                } else {
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility = View.GONE
                }
            }

            override fun fail(call: Call<BaseBean<List<Comment>>>, t: Throwable) {
                if (view == null) return
                // The same noData layout serves both empty and failed loads; only its text
                // differs.
                requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility = View.VISIBLE
                requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text = "数据加载失败..."
                ToastUtil.showToast(context, "数据加载失败...")
            }

            override fun completion() {
            }
        })
    }

    /**
     * Rebuilds the adapter from scratch on every load, so header and footer are added to a fresh
     * adapter each time.
     */
    private fun initList(comments: List<Comment>) {
        requireView().findViewById<TextView>(R.id.tvCommentsCount).text = comments.size.toString()
        mCommentAdapter = CourseCommentAdapter(comments)
        mCommentAdapter.notifyDataSetChanged()

        // Only clicks on the report icon are handled; other child views fall through the when
        // without effect.
        mCommentAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.ivReport -> {
                    showCommentMenu(view, position)
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvComments).run {
            adapter = mCommentAdapter
            layoutManager = LinearLayoutManager(context)
        }

        // With comments, a header scrolling with the list takes over the count, add button and
        // avatar, and the fixed clHeader is hidden; with none, clHeader stays visible and keeps
        // the listener from initViewParams.
        if (comments.isNotEmpty()) {
            // Inflating with a null parent leaves layout params to the adapter that receives the
            // view.
            mHeadView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_course_comment_fragment_header, null)
            mHeadView?.apply {
                findViewById<TextView>(R.id.tvCommentsCount).text = comments.size.toString()
                findViewById<SuperTextView>(R.id.stvAddComment).setOnClickListener { mCommentInputDialog.show() }
                GlideUtils.loadImageView(requireContext(), AppApplication.avatar, findViewById<CircleImageView>(R.id.civAvatar), true)
                mCommentAdapter.addHeaderView(mHeadView)
                requireView().findViewById<ConstraintLayout>(R.id.clHeader).visibility = View.GONE
            }
        }

        // 脚布局
        val footView = TextView(requireContext());
        footView.run {
            text = "已经到底啦..."
            // Padding is 10dp above and 25dp below, converted to pixels for the current screen.
            setPadding(0,ScreenUtils.dp2px(requireContext(),10F),0,
                ScreenUtils.dp2px(requireContext(),25F))
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(Color.parseColor("#ffcccccc"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // The footer is added whether or not the list has entries.
        mCommentAdapter.addFooterView(footView)
    }

    private fun initViewParams() {
        mChoiceReasonDialog = ChoiceReportReasonBottomDialog()

        // Routes clicks on the fixed header's add button to onClick.
        requireView().findViewById<SuperTextView>(R.id.stvAddComment).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v) {
            // Matches by view identity, comparing v with the button found in the current view.
            requireView().findViewById<SuperTextView>(R.id.stvAddComment) -> mCommentInputDialog.show()
        }
    }

    /**
     * 点击举报按钮后弹窗(举报或复制)
     */
    private fun showCommentMenu(view: View, position: Int) {
        // Anchored to the tapped report icon so the menu opens beside that row.
        val popupMenu = PopupMenu(requireContext(), view)
        popupMenu.menuInflater.inflate(R.menu.course_comment_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener {
            // Chooses by title text, so any item whose title is not exactly that string falls to
            // copying.
            if (it.title == "举报") {
                report(position)
            } else {
                copyComment(position)
            }
            // Returning true marks the click as handled.
            true
        }
        popupMenu.show()
    }

    /**
     * 举报评论
     */
    private fun report(position: Int) {
        // 选择举报原因
        mChoiceReasonDialog.show(requireContext(), object : ChoiceReportReasonBottomDialog.Listener {
            override fun onConfirmClickListener(reason: String) {
                reportComments(position, reason)
            }
        })
    }

    private fun reportComments(position: Int, reason: String) {
        val req = CommentsReq(
            commentId = mComments[position].commentId,
            reportReasons = reason
        )
        val data = mapOf("comment" to req)
        val baseRequest = BaseRequest<Any>(data = data)
        mApi.reportComments(baseRequest).enqueue(object : ServerCallback<Any>(requireContext()) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                if (view == null) return
                ToastUtil.showToast(requireContext(), "举报成功")
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                if (view == null) return
                ToastUtil.showToast(requireContext(), "举报失败")
            }

            // No progress dialog is shown for reports, so there is nothing to close here.
            override fun completion() {
            }
        })
    }

    private fun copyComment(position: Int) {
        val content = mComments[position].content
        // Taken from the activity context; the plain-text clip is labelled "comment".
        val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("comment", content)
        clipboardManager.setPrimaryClip(clipData)

        // The toast names the comment's author from the same list entry.
        ToastUtil.showToast(requireContext(), "已复制 ${mComments[position].fromName} 用户的评论")
    }

    /**
     * Visibility changes after the first are ignored, so comments are not refreshed when the
     * fragment becomes visible again.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {}
}
