/*
 * Shows one category of the home page. On first visibility it reads the category id and type from
 * the arguments, fetches that category's HomepageCourse, filters its ad lists and then assembles
 * the page. processData flattens the special topics and guess-like goods into localCourseList.
 * That list feeds a two-column RecyclerView whose header holds the banner, topic grid, classify
 * grid, fixed ad, recent-update row, activity area and hot list, and whose optional footer offers
 * a reshuffle. If the request fails or returns no data, the no-data layout is shown instead of the
 * page.
 */
package com.bradano.bubugao.components.home

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.HomeActivityAreaAdapter
import com.bradano.bubugao.adapter.HomeClassifyListAdapter
import com.bradano.bubugao.adapter.HomeCourseListAdapter
import com.bradano.bubugao.adapter.HomeHorizontalCourseListAdapter
import com.bradano.bubugao.adapter.HomeHotBookListAdapter
import com.bradano.bubugao.adapter.HomeSpecialTopicAdapter
import com.bradano.bubugao.base.BaseLazyFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.bean.Advertisement
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.bean.HomeSpecialTopic
import com.bradano.bubugao.bean.HomepageCourse
import com.bradano.bubugao.bean.request.HomeClassifyReq
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.AdUtils
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.views.CommonNoDataLayout
import com.bradano.bubugao.views.decoration.GridSpaceDecoration
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.ms.banner.Banner
import com.ms.banner.Transformer
import com.orhanobut.logger.Logger
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Response

/**
 * Argument keys written by newInstance and read back in onFragmentFirstVisible.
 */
private const val ARG_CLASSIFY_ID = "arg.classify.id"

private const val ARG_CLASSIFY_TYPE = "arg.classify.type"

//首页大块的子分类区域
class HomeClassifyFragment : BaseLazyFragment() {

    companion object {

        @JvmStatic
        fun newInstance(classifyId: String, classifyType: String): HomeClassifyFragment {
            val fragment = HomeClassifyFragment()
            val extra = Bundle().apply {
                putString(ARG_CLASSIFY_ID, classifyId)
                putString(ARG_CLASSIFY_TYPE, classifyType)
            }
            fragment.arguments = extra
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_classify

    override fun initView(view: View) {}

    override fun onFragmentVisibleChange(isVisible: Boolean) {}

    /**
     * Assigned in onFragmentFirstVisible. Calling getCourseListByClassifyId before that throws,
     * because the lateinit field would still be unset.
     */
    private lateinit var mApi: RetrofitService
    internal var mClassifyId: String? = null
    internal var mClassifyType: String? = null
    private var mHomepageCourse: HomepageCourse? = null

    override fun onFragmentFirstVisible() {
        // The !! throws if RetrofitUtils has no instance yet.
        mApi = RetrofitUtils.instance!!.create(RetrofitService::class.java)
        arguments?.run {
            mClassifyId = getString(ARG_CLASSIFY_ID)
            mClassifyType = getString(ARG_CLASSIFY_TYPE)
        }
        initNoDataLayout()
        // Only pull-to-refresh is offered; load-more stays disabled because the whole page comes
        // from a single request.
        requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout).setCanLoadMore(false)
        // Without an id argument nothing is requested and the page stays blank. The
        // mClassifyType!! calls inside throw if the type argument is missing.
        mClassifyId?.let { classifyId ->
            getCourseListByClassifyId(classifyId) {
                // The order matters. processData must fill localCourseList before initRecycleView
                // reads it, and the header and footer must exist before they are handed to the
                // adapter. The pull listener is attached only after the first successful load.
                initPullLayout()
                processData(mClassifyType!!, it)
                val headerView = initRecycleViewHeader(mClassifyType!!, it)
                val footerView = initRecycleViewFooter(it)
                initRecycleView(mClassifyType!!, headerView, footerView, it)
            }
        }
    }

    /**
     * 首页的基本数据都通过接口请求得到
     * 此处根据获取的基本数据了做本地的二次处理方便后续拼装页面
     */
    internal fun processData(classifyType: String, homePageCourse: HomepageCourse) {
        // A fresh list is created for a new object, and an existing list is cleared. Running
        // processData twice on the same object therefore does not duplicate rows.
        if (homePageCourse.localCourseList == null) homePageCourse.localCourseList = ArrayList()
        else homePageCourse.localCourseList?.clear()
        // For each special topic that has goods, a placeholder GoodsV2 of TYPE_TITLE carrying the
        // topic's HomeSpecialTopic goes in first, so the adapter can draw a section header, and
        // the topic's goods follow it. For example, topic A with 2 goods and topic B with none
        // give [titleA, a1, a2]; B adds nothing.
        homePageCourse.specialList?.run {
            forEach {
                val goodsList = it.goodsList
                if (goodsList != null && goodsList.isNotEmpty()) {
                    //首页模块栏导标题
                    homePageCourse.localCourseList?.add(
                    GoodsV2("", "", "", "", "", "", "", null, null, "", "", "", "", "", "", "", "", "1", HomeCourseListAdapter.TYPE_TITLE,
                        HomeSpecialTopic(
                        it.id,
                        it.specialName,
                        it.specialImg,
                        it.icon,
                        it.bannerUrl,
                        it.isMore(),
                        it.isDouble(),
                        null
                    ))
                )
                }
                goodsList?.run {
                    forEach { goodsV2 ->
                        homePageCourse.localCourseList?.add(goodsV2.apply {
                            // The goods objects are changed in place. Type "2" makes every good a
                            // book cell. Any other type uses the topic's isDouble(): 0 gives a
                            // single-column cell and any other value gives a double-column cell.
                            when(classifyType) {
                                "2" -> {
                                    localGoodsV2Type = HomeCourseListAdapter.TYPE_COURSE_BOOK
                                }else -> {
                                    localGoodsV2Type = when(it.isDouble()) {
                                        0 -> HomeCourseListAdapter.TYPE_COURSE_SINGLE_COLUMN
                                        else -> HomeCourseListAdapter.TYPE_COURSE_DOUBLE_COLUMN
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
        // The guess-like section adds a title row followed by at most four goods. With five or
        // more goods, shuffled().subList(0, 4) picks a random four, so each call may show a
        // different set. With four or fewer, all of them are added in their original order.
        homePageCourse.guessLike?.run {
            val goodsList = goodsList
            if (goodsList != null && goodsList.isNotEmpty()) {
                homePageCourse.localCourseList?.add(GoodsV2("", "", "", "", "", "", "", null, null, "", "", "", "", "", "", "", "", "1", HomeCourseListAdapter.TYPE_TITLE,
                    HomeSpecialTopic(
                        id,
                        specialName,
                        specialImg,
                        icon,
                        bannerUrl,
                        isMore(),
                        isDouble(),
                        null)
                ))
                // Guess-like goods ignore classifyType. Their cell type depends only on the
                // section's isDouble().
                goodsList.forEach {
                    it.localGoodsV2Type = when(isDouble()) {
                        0 -> HomeCourseListAdapter.TYPE_COURSE_SINGLE_COLUMN
                        else -> HomeCourseListAdapter.TYPE_COURSE_DOUBLE_COLUMN
                    }
                }
            }
            // An empty goodsList adds nothing here, and no title row was added above either.
            if ((goodsList?.size ?: 0) <= 4) {
                goodsList?.run {
                    homePageCourse.localCourseList?.addAll(this)
                }
            } else {
                goodsList?.run {
                    homePageCourse.localCourseList?.addAll(shuffled().subList(0, 4))
                }
            }
        }
    }

    //初始化推荐课程列表
    internal fun initRecycleView(classifyType: String,
                                headerView: View, footerView: View?, homePageCourse: HomepageCourse) {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        val localCourseList = homePageCourse.localCourseList
        localCourseList?.run {
            // A new two-span grid manager is built on every call. RecommendSpanSizeLookup receives
            // the flat list, the type, the header and the footer, so a span size can be chosen for
            // each position.
            rv.layoutManager = GridLayoutManager(requireContext(), 2)
                .apply {
                    spanSizeLookup = RecommendSpanSizeLookup(localCourseList, this@HomeClassifyFragment, classifyType, headerView, footerView)
                }
            // The decoration is added only once. Adding another on a later call would stack its
            // offsets and double the spacing between items.
            if (rv.itemDecorationCount <= 0) {
                rv.addItemDecoration(
                    GridSpaceDecoration(
                        ScreenUtils.dp2px(requireContext(), 10f),
                        0,
                        ScreenUtils.dp2px(requireContext(), 10f),
                        ScreenUtils.dp2px(requireContext(), 10f)
                    )
                )
            }
            // A new adapter is built on every call, so the header and footer from earlier calls
            // are not carried over.
            val adapter = HomeCourseListAdapter(this)
            adapter.setOnItemClickListener(RecommendItemClickListener(rv, localCourseList, this@HomeClassifyFragment, classifyType, headerView, footerView))
            adapter.addHeaderView(headerView)
            footerView?.run { adapter.addFooterView(this) }
            rv.adapter = adapter
        }
    }

    private fun initNoDataLayout() {
        // Tapping the no-data image goes to NoDataRefreshClickListener, which is handed this
        // fragment.
        requireView().findViewById<CommonNoDataLayout>(R.id.noData)
            .iv
            .setOnClickListener(NoDataRefreshClickListener(this))
    }

    private fun initPullLayout() {
        // 设置刷新监听
        requireView().findViewById<PullToRefreshLayout>(R.id.pullLayout)
            .setRefreshListener(PullRefreshListener(this))
    }

    /**
     * Returns null when guessLike or its goods are missing or empty, and initRecycleView then adds
     * no footer. The layout is inflated against the RecyclerView's parent for its layout params
     * but is not attached (false); the adapter attaches it.
     */
    internal fun initRecycleViewFooter(course: HomepageCourse) : View? {
        var footerView: View? = null
        course.guessLike?.run {
            goodsList?.run {
                if (isNotEmpty()) {
                    footerView = layoutInflater.inflate(R.layout.layout_home_page_recommend_footer, requireView().findViewById<RecyclerView>(R.id.rv).parent as ViewGroup, false)
                    val tvChangeAnother = footerView?.findViewById<SuperTextView>(R.id.tvChangeAnother)
                    val ivRefresh = footerView?.findViewById<ImageView>(R.id.ivRefresh)
                    // The click listener is handed the guess-like data, the refresh icon, this
                    // fragment and the whole course.
                    tvChangeAnother?.setOnClickListener(RecommendFooterClickListener(course.guessLike, ivRefresh, this@HomeClassifyFragment, course))
                }
            }
        }
        return footerView
    }

    internal fun initRecycleViewHeader(classifyType: String, homePageCourse: HomepageCourse) :View {
        // Inflated without attaching, like the footer. The adapter adds it as the first row.
        val headerView = layoutInflater.inflate(R.layout.layout_home_page_recommend_header, requireView().findViewById<RecyclerView>(R.id.rv).parent as ViewGroup, false)
        val headBanner = headerView.findViewById<Banner>(R.id.banner)
        val rvSpecialTopicList = headerView.findViewById<RecyclerView>(R.id.rvSpecialTopic)
        val rvClassifyList = headerView.findViewById<RecyclerView>(R.id.rvClassifyList)
        val fixedAdBanner = headerView.findViewById<ImageView>(R.id.ivAdBanner)
        val tvRecommendTitle = headerView.findViewById<TextView>(R.id.tvHorizontalTitle)
        val ivRecommendTitle = headerView.findViewById<ImageView>(R.id.ivIconHorizontalTitle)
        val rvRecommendList = headerView.findViewById<RecyclerView>(R.id.rvHorizontalCourse)
        val tvActivityTitle = headerView.findViewById<TextView>(R.id.tvActivityTitle)
        val rvActivityArea = headerView.findViewById<RecyclerView>(R.id.rvActivity)
        val clHotUpdateTitle = headerView.findViewById<View>(R.id.clHotListTitle)
        val tvHotUpdateTitle = headerView.findViewById<TextView>(R.id.tvHotTitle)
        val ivHotUpdateTitle = headerView.findViewById<ImageView>(R.id.ivIconHotTitle)
        val ivHotArrow = headerView.findViewById<ImageView>(R.id.ivHotArrow)
        val rvHotList = headerView.findViewById<RecyclerView>(R.id.rvHotList)
        // Each init call hides its own views when its data is null or empty, so the header shrinks
        // to just the sections that have data.
        initHeaderBanner(headBanner, homePageCourse)
        initSpecialTopicRecycleView(classifyType, rvSpecialTopicList, homePageCourse)
        initClassifyRecycleView(classifyType, rvClassifyList, homePageCourse)
        initFixAdBanner(fixedAdBanner, homePageCourse)
        initHorizontalList(rvRecommendList, tvRecommendTitle, ivRecommendTitle, homePageCourse)
        initActivityArea(rvActivityArea, tvActivityTitle, homePageCourse)
        initHotList(classifyType, rvHotList, tvHotUpdateTitle, ivHotUpdateTitle, ivHotArrow, clHotUpdateTitle, homePageCourse)
        return headerView
    }

    //初始化轮播图
    private fun initHeaderBanner(headBanner: Banner, homePageCourse: HomepageCourse) {
        // Both null and empty lists hide the banner. With data, it autoplays every 4500 ms and
        // keeps every page alive offscreen (the limit equals the list size). A click opens the
        // clicked ad's link through AdUtils.adJump.
        homePageCourse.adBannerList?.run {
            if (isEmpty()) {
                Logger.d("homepage gallery banner data is null!")
                headBanner.visibility =  View.GONE
            } else {
                headBanner.setAutoPlay(true)
                    .setDelayTime(4500)
                    .setOffscreenPageLimit(size)
                    .setBannerAnimation(Transformer.Scale)
                    .setPages(homePageCourse.adBannerList, BannerPageCreator)
                    .setOnBannerClickListener { _, position ->
                        AdUtils.adJump(requireContext(), homePageCourse.adBannerList!![position].link)
                    }
                    .start()
            }
        } ?: run {
            Logger.d("homepage gallery banner data is null!")
            headBanner.visibility =  View.GONE
        }
    }

    //初始化主题专区
    private fun initSpecialTopicRecycleView(classifyType: String, rvSpecialTopicList: RecyclerView, homePageCourse: HomepageCourse) {
        homePageCourse.specialParentList?.apply {
            if (isEmpty()) {
                Logger.d("homepage special topic data is null!")
                rvSpecialTopicList.visibility =  View.GONE
                return@apply
            }
            // Column rule: a multiple of 4 that is not also a multiple of 5 gets 4 columns; every
            // other count gets 5. For example, 8 items give 4 columns (two full rows), 20 give 5,
            // and 6 give 5.
            rvSpecialTopicList.layoutManager = when(size % 4) {
                0 -> if (size % 5 != 0) GridLayoutManager(requireContext(), 4) else GridLayoutManager(requireContext(), 5)
                else -> GridLayoutManager(requireContext(), 5)
            }
            val adapter = HomeSpecialTopicAdapter(homePageCourse.specialParentList)
            // The listener receives the grid, this fragment, the course and the type, so a click
            // can be resolved against specialParentList.
            adapter.setOnItemClickListener(SpecialTopicItemClickListener(rvSpecialTopicList, this@HomeClassifyFragment, homePageCourse, classifyType))
            rvSpecialTopicList.adapter = adapter
        } ?: run {
            Logger.d("homepage special topic data is null!")
            rvSpecialTopicList.visibility =  View.GONE
        }
    }

    //初始化分类列表
    private fun initClassifyRecycleView(classifyType: String, rvClassifyList: RecyclerView, homePageCourse: HomepageCourse) {
        homePageCourse.classifyList?.apply {
            if (isEmpty()) {
                Logger.d("homepage classify list data is null!")
                rvClassifyList.visibility =  View.GONE
                return@apply
            }
            // Same column rule as the topic grid: 12 items give 4 columns, while 10 or 7 give 5.
            rvClassifyList.layoutManager = when(size % 4) {
                0 -> if (size % 5 != 0) GridLayoutManager(requireContext(), 4) else GridLayoutManager(requireContext(), 5)
                else -> GridLayoutManager(requireContext(), 5)
            }
            val adapter = HomeClassifyListAdapter(homePageCourse.classifyList)
            adapter.setOnItemClickListener(ClassifyItemClickListener(rvClassifyList, this@HomeClassifyFragment, homePageCourse, classifyType))
            rvClassifyList.adapter = adapter
        } ?: run {
            Logger.d("homepage classify list data is null!")
            rvClassifyList.visibility =  View.GONE
        }
    }

    //初始化活动专区
    private fun initActivityArea(rvActivityArea: RecyclerView, tvActivityTitle: TextView, homePageCourse: HomepageCourse) {
        homePageCourse.activityAD?.run {
            if (isEmpty()) {
                Logger.d("homepage activity ad data is null!")
                tvActivityTitle.visibility =  View.GONE
                rvActivityArea.visibility =  View.GONE
            } else {
                // The title text is fixed. Ads are laid out two per row, and a tap opens the
                // tapped ad's link.
                tvActivityTitle.text = "活动专区"
                rvActivityArea.layoutManager = GridLayoutManager(requireContext(), 2)
                val adapter = HomeActivityAreaAdapter(homePageCourse.activityAD!!)
                adapter.setOnItemClickListener { _, _, position ->
                    AdUtils.adJump(requireContext(), homePageCourse.activityAD!![position].link)
                }
                rvActivityArea.adapter = adapter
            }
        } ?: run {
            Logger.d("homepage activity ad data is null!")
            tvActivityTitle.visibility =  View.GONE
            rvActivityArea.visibility =  View.GONE
        }
    }

    private fun initFixAdBanner(fixedAdBanner: ImageView, homePageCourse: HomepageCourse) {
        homePageCourse.fixedAd?.run {
            if (isEmpty()) {
                Logger.d("homepage fix ad data is null!")
                fixedAdBanner.visibility =  View.GONE
            } else {
                // Only the first fixed ad is loaded; any further entries are ignored.
                GlideUtils.loadAdImage(requireContext(), homePageCourse.fixedAd!![0].filepath, fixedAdBanner)
            }
        } ?: run {
            Logger.d("homepage fix ad data is null!")
            fixedAdBanner.visibility =  View.GONE
        }
    }

    //最近课程更新
    private fun initHorizontalList(rvRecommendList: RecyclerView, tvRecommendTitle: TextView, ivRecommendTitle: ImageView,  homePageCourse: HomepageCourse) {
        // When newGoodsFrom10 is null or empty, the list, title and icon are all hidden together.
        homePageCourse.newGoodsFrom10?.apply {
            if (isEmpty()) {
                Logger.d("homepage horizontal course data is null!")
                rvRecommendList.visibility =  View.GONE
                tvRecommendTitle.visibility =  View.GONE
                ivRecommendTitle.visibility =  View.GONE
                return@apply
            }
            tvRecommendTitle.text = "最近更新"
            ivRecommendTitle.setImageResource(R.mipmap.icon_recently_update_course)
            rvRecommendList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            val adapter = HomeHorizontalCourseListAdapter(homePageCourse.newGoodsFrom10)
            adapter.setOnItemClickListener(HorizontalCourseItemClickListener(rvRecommendList, this@HomeClassifyFragment, homePageCourse))
            rvRecommendList.adapter = adapter
        } ?: run {
            Logger.d("homepage horizontal course data is null!")
            rvRecommendList.visibility =  View.GONE
            tvRecommendTitle.visibility =  View.GONE
            ivRecommendTitle.visibility =  View.GONE
        }
    }

    //热门专题
    private fun initHotList(classifyType: String, rvHotList: RecyclerView,
                            tvHotUpdateTitle: TextView, ivHotUpdateTitle: ImageView, ivHotArrow: ImageView,
                            clHotUpdateTitle: View, homePageCourse: HomepageCourse) {
        // When the topic is null or has no goods, both the title bar and the list are hidden.
        homePageCourse.transverseSpecial?.run {
            val goodsList = goodsList
            if (goodsList == null || goodsList.isEmpty()) {
                Logger.d("homepage hot list data is empty!")
                clHotUpdateTitle.visibility =  View.GONE
                rvHotList.visibility =  View.GONE
                return@run
            }
            tvHotUpdateTitle.text = specialName
            icon?.run {
                GlideUtils.loadAdImage(requireContext(), this, ivHotUpdateTitle)
            }
            // Only isMore() == 1 shows the arrow and makes the whole title bar clickable. Any
            // other value hides the arrow and sets no listener.
            when(isMore()) {
                1 -> {
                    ivHotArrow.visibility = View.VISIBLE
                    clHotUpdateTitle.setOnClickListener(HotTopicMoreClickListener(this, this@HomeClassifyFragment, clHotUpdateTitle, rvHotList, tvHotUpdateTitle, ivHotUpdateTitle, ivHotArrow, classifyType))
                }else -> ivHotArrow.visibility = View.GONE
            }
            // Type "2" shows at most the first three goods in a three-column book grid; for
            // example, 7 goods show 3. Other types show every good in a horizontal row with a 10
            // dp start margin.
            when(classifyType) {
                "2" -> {
                    rvHotList.layoutManager = GridLayoutManager(requireContext(), 3)
                    // 最多展示前三个
                    val adapter = HomeHotBookListAdapter(if (goodsList.size > 3) goodsList.subList(0, 3) else goodsList)
                    adapter.setOnItemClickListener(HotBookItemClickListener(rvHotList, this, this@HomeClassifyFragment, clHotUpdateTitle, rvHotList, tvHotUpdateTitle, ivHotUpdateTitle, ivHotArrow, classifyType))
                    rvHotList.adapter = adapter
                }
                else -> {
                    // The cast assumes rvHotList sits inside a ConstraintLayout, and it throws
                    // otherwise. The params are reassigned so that the new margin takes effect.
                    val params = rvHotList.layoutParams as ConstraintLayout.LayoutParams
                    params.marginStart = ScreenUtils.dp2px(rvHotList.context, 10f)
                    rvHotList.layoutParams = params
                    rvHotList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                    val adapter = HomeHorizontalCourseListAdapter(this.goodsList!!)
                    adapter.setOnItemClickListener(HotHorizontalItemClickListener(rvHotList, this, this@HomeClassifyFragment, clHotUpdateTitle, rvHotList, tvHotUpdateTitle, ivHotUpdateTitle, ivHotArrow, classifyType))
                    rvHotList.adapter = adapter
                }
            }
        } ?: run {
            Logger.d("homepage hot book data is null!")
            clHotUpdateTitle.visibility =  View.GONE
            rvHotList.visibility =  View.GONE
        }
    }

    //根据分类获取课程
    internal fun getCourseListByClassifyId(classifyId: String, complete: (() -> Unit)? = null, success: (HomepageCourse) -> Unit) {
        // The loading dialog opens before the request is enqueued. completion() closes it and then
        // runs the optional complete callback.
        onDialogStart()
        // The request body wraps the id as data = {"classify": HomeClassifyReq(classifyId)}.
        mApi.getHomeCourseList(BaseRequest(data =  mapOf(Pair("classify", HomeClassifyReq(classifyId)))))
            .enqueue(object : ServerCallback<HomepageCourse>(requireContext()) {
                override fun completion() {
                    onDialogEnd()
                    complete?.invoke()
                }
                override fun success(call: Call<BaseBean<HomepageCourse>>, response: Response<BaseBean<HomepageCourse>>) {
                    // A response that arrives after the view is gone is dropped, because the
                    // requireView() calls below would throw.
                    if (view == null) return
                    // When data is present, the no-data layout is hidden, the three ad lists are
                    // replaced on the object by their filtered copies, the object is stored, and
                    // then it is passed to success. A missing body or missing data shows the
                    // no-data layout with an empty-category message.
                    response.body()?.data?.run {
                        requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility = View.GONE
                        adBannerList = filterAdvertisement(adBannerList)
                        fixedAd = filterAdvertisement(fixedAd)
                        activityAD = filterAdvertisement(activityAD)
                        mHomepageCourse = this
                        success.invoke(this)
                    } ?: run {
                        requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility = View.VISIBLE
                        requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text = "此分类下还没有课程哦~"
                    }
                }
                override fun fail(call: Call<BaseBean<HomepageCourse>>, t: Throwable) {
                    if (view == null) return
                    // On failure the no-data text invites a tap, which NoDataRefreshClickListener
                    // handles.
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).visibility = View.VISIBLE
                    requireView().findViewById<CommonNoDataLayout>(R.id.noData).tv.text = "数据加载失败，点击刷新..."
                    ToastUtil.showToast(context, "数据加载失败...")
                }
            })
    }

    //筛选过滤广告
    private fun filterAdvertisement(list: List<Advertisement>?) : List<Advertisement>? {
        // Returns null for null input. Otherwise it returns a new list holding, in their original
        // order, the ads that pass both checks.
        return when(list) {
            null -> null
            else -> ArrayList<Advertisement>().apply {
                list.forEachIndexed { index: Int, advertisement: Advertisement ->
                    var isJump = false
                    // A null channel passes, because null != false is true. A non-null channel
                    // passes if it contains "lewen" or AppApplication.channel.
                    if (advertisement.channel?.contains("lewen") != false || advertisement.channel?.contains(AppApplication.channel) != false) {
                        // The device passes when it is null or contains "android phone". For
                        // example, channel null with device "ios" is dropped, while channel
                        // "lewen" with device null is kept.
                        if (advertisement.device == null || advertisement.device?.contains("android phone") == true ) {
                            isJump = true
                        }
                    }
                    if (isJump) {
                        add(list[index])
                    }
                }
            }
        }
    }
}
