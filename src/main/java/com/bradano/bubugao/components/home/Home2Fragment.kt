/*
 * Builds a home screen fragment whose tabs come from a server classify catalog and whose
 * advertisements come from a second request. initParams starts both requests. Once the catalog
 * arrives, one list feeds the child fragment map, the ViewPager adapter, the tab indicator and the
 * sort button. That same mClassifyList is rewritten in place by onActivityResult after sorting,
 * and the new order is saved. Ads are grouped by position: "02" shows a floating image, "03" shows
 * a dialog after its file downloads, and "00" files are only downloaded, with per-url state
 * strings in ShareUtil that taskComplete advances.
 */
package com.bradano.bubugao.components.home

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.arialyy.annotations.Download
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadTask
import com.arialyy.aria.util.CommonUtil
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseFragment
import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.base.callback.ServerCallback
import com.bradano.bubugao.base.pager.HomeClassifyPageAdapter
import com.bradano.bubugao.bean.Advertisement
import com.bradano.bubugao.bean.BaseRequest
import com.bradano.bubugao.bean.HomeClassify
import com.bradano.bubugao.bean.Page
import com.bradano.bubugao.bean.request.AdClick
import com.bradano.bubugao.bean.request.AdReq
import com.bradano.bubugao.bean.request.HomeClassifyReq
import com.bradano.bubugao.dialog.HomeAdDialog
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.upnp.utils.ToastUtil
import com.bradano.bubugao.utils.AdUtils
import com.bradano.bubugao.utils.DateUtils
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.PathUtils
import com.bradano.bubugao.utils.ShareUtil
import com.bradano.bubugao.utils.TimeUtils
import com.orhanobut.logger.Logger
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import retrofit2.Call
import retrofit2.Response
import java.io.File

class Home2Fragment : BaseFragment() {

    private lateinit var mApi: RetrofitService
    private lateinit var mSpUtil: ShareUtil

    /**
     * Pop-up ad chosen by downPopAd; taskComplete reads it when a "pop" file finishes, so it is
     * set before that download starts.
     */
    private var mPopAd: Advertisement? = null
    /**
     * Created only on the first showPopAd call and reused afterwards, keeping the advertisement
     * and path it was built with.
     */
    private var mAdDialog: HomeAdDialog? = null

    /**
     * Tabs in display order, headed by a local entry with id 0 and code "1"; the pager adapter and
     * indicator receive this same list, so it is changed in place rather than replaced.
     */
    private var mClassifyList: MutableList<HomeClassify> = mutableListOf()
    /**
     * Child fragments keyed by classify id; only classifies with code "1" or "2" get an entry.
     */
    private val mFragmentsMap = mutableMapOf<Int, Fragment>()

    companion object {
        // Passed to startActivityForResult; onActivityResult checks only resultCode, not this
        // value.
        const val REQUEST_CODE_SORT = 1
    }

    override fun getLayoutId(): Int = R.layout.fragment_home2

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {

    }

    private fun addClickListener(classifyList: List<HomeClassify>) {

        // The list is copied into an ArrayList because putParcelableArrayListExtra takes an
        // ArrayList.
        view!!.findViewById<ImageView>(R.id.ivSort).setOnClickListener {
            val intent = Intent(requireContext(), ClassifySortActivity::class.java)
            intent.putParcelableArrayListExtra("intent.classify", ArrayList(classifyList))
            this.startActivityForResult(intent, REQUEST_CODE_SORT)

        }

        view!!.findViewById<SuperTextView>(R.id.stvSearch).text = "国际音标"

        view!!.findViewById<SuperTextView>(R.id.stvSearch).setOnClickListener {
            startActivity(Intent(requireContext(), CourseSearchActivity::class.java))
        }

    }

    /**
     * Reports an ad interaction; callers here send clickType 0 on close and 1 on a content tap.
     * The reply is ignored, since all three callback methods are empty.
     */
    private fun clickAdReq(advertisement: Advertisement, clickType: Int) {

        val channel = AppApplication.channel
        val uuid = advertisement.uuid
        val adClick = AdClick(uuid, channel, clickType)
        val map = mapOf("adClick" to adClick)
        val baseRequest = BaseRequest<Any>(null, map)

        val adClickCall = mApi.clickAd(baseRequest)

        adClickCall.enqueue(object : ServerCallback<Any>(requireContext()) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {

            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
            }

            override fun completion() {
            }

        })

    }

    private fun downPopAd(list: List<Advertisement>?) {

        if (list.isNullOrEmpty()) return
        // first ad that has already begun, has state 1, type "1" and may be shown again
        val ad = list.firstOrNull {
            // dayBegin is recomputed for each candidate; an ad whose bebinDate equals or precedes
            // it passes the date test.
            val dayBegin = DateUtils.getDayBegin()
            val compareTo = it.bebinDate.compareTo(dayBegin)
            // A null repeatShow counts as showable; otherwise only the string "1" allows the ad.
            val show = if (it.repeatShow != null) "1" == it.repeatShow else true
            compareTo <= 0 && it.state == 1 && it.adtype == "1" && show
        } ?: return

        // Stored before any download so taskComplete can show this ad when its file arrives.
        mPopAd = ad

        // the download state of each ad file is stored under its url
        if (mSpUtil.getContent(ad.filepath) == "pop_downloaded") {
            // The local name drops everything up to and including the first '/'. For example,
            // "img/a.png" becomes ".../ad/pop/a.png"; with no '/', indexOf gives -1 and the whole
            // url is kept.
            showPopAd(mPopAd!!, PathUtils.getInternalAppFilesPath() + "/ad/pop/" + ad.filepath.substring(ad.filepath.indexOf('/') + 1, ad.filepath.length))
        } else {
            // Marks the url as a pending pop file so taskComplete knows to show it; this write has
            // to happen before the download can finish.
            mSpUtil.setContent(ad.filepath, "pop")
            downloadAD(ad.filepath, PathUtils.getInternalAppFilesPath() + "/ad/pop/" + ad.filepath.substring(ad.filepath.indexOf('/') + 1, ad.filepath.length))
        }

    }

    private fun downSplashAd(list: List<Advertisement>?) {

        if (list.isNullOrEmpty()) return

        for (data in list) {
            // Only "splash_downloaded" skips a file; any other stored state, including a pending
            // "splash", starts the download again.
            if (mSpUtil.getContent(data.filepath) == "splash_downloaded") continue
            mSpUtil.setContent(data.filepath, "splash")
            downloadAD(data.filepath, PathUtils.getInternalAppFilesPath() + "/ad/splash/" + data.filepath.substring(data.filepath.indexOf('/') + 1, data.filepath.length))
        }

    }

    private fun downloadAD(url: String, path: String) {
        // Completion reaches taskComplete through the Aria registration made in initParams.
        Aria.download(this).load(url).setFilePath(path).start()
    }

    /**
     * The task key is looked up as the url under which downPopAd or downSplashAd stored a state.
     * "pop" advances to "pop_downloaded" and opens the dialog, "splash" advances to
     * "splash_downloaded", and any other value is ignored.
     */
    @Download.onTaskComplete
    fun taskComplete(task: DownloadTask) {
        val entity = task.downloadEntity
        Logger.d("path ---> ${entity.downloadPath}")
        // The MD5 is only logged and not compared with anything.
        Logger.d("md5Code ---> ${CommonUtil.getFileMD5(File(task.downloadPath))}")
        when (mSpUtil.getContent(task.key)) {
            "pop" -> {
                mSpUtil.setContent(task.key, "pop_downloaded")
                showPopAd(mPopAd!!, PathUtils.getInternalAppFilesPath() + "/ad/pop/" + task.key.substring(task.key.indexOf('/') + 1, task.key.length))
            }
            "splash" -> {
                mSpUtil.setContent(task.key, "splash_downloaded")
            }
        }
    }

    /**
     * Uses the same selection rule as downPopAd, but loads filepath straight into ivAd without a
     * local download.
     */
    private fun showFloatAd(list: List<Advertisement>?) {
        if (list.isNullOrEmpty()) return

        // first ad that has already begun, has state 1, type "1" and may be shown again
        val ad = list.firstOrNull {
            val dayBegin = DateUtils.getDayBegin()
            val compareTo = it.bebinDate.compareTo(dayBegin)
            val show = if (it.repeatShow != null) "1" == it.repeatShow else true
            compareTo <= 0 && it.state == 1 && it.adtype == "1" && show
        } ?: return

        // The clAd container is made visible only inside the callback passed to loadAdImage.
        GlideUtils.loadAdImage(requireContext(), ad.filepath, view!!.findViewById(R.id.ivAd)) {
            view!!.findViewById<ConstraintLayout>(R.id.clAd).visibility = View.VISIBLE
        }

        // Closing hides the container and reports clickType 0; tapping the image jumps to the link
        // and reports 1.
        view!!.findViewById<ImageView>(R.id.ivAdClose).setOnClickListener {
            view!!.findViewById<ConstraintLayout>(R.id.clAd).visibility = View.GONE
            clickAdReq(ad, 0)
        }

        view!!.findViewById<ImageView>(R.id.ivAd).setOnClickListener {
            AdUtils.adJump(requireContext(), ad.link)
            clickAdReq(ad, 1)
        }
    }

    /**
     * ad is the local file path built from the download url, not a link.
     */
    private fun showPopAd(advertisement: Advertisement, ad: String) {

        if (mAdDialog == null) {
            mAdDialog = HomeAdDialog(advertisement, ad)
        }

        // Both listener methods dismiss the dialog and report the click: close as 0, and content
        // as 1 after jumping to the link.
        mAdDialog?.show(requireContext(), object : HomeAdDialog.Listener {
            override fun onCloseClickListener(advertisement: Advertisement) {
                mAdDialog?.dismiss()
                clickAdReq(advertisement, 0)
            }

            override fun onContentClickListener(advertisement: Advertisement) {
                AdUtils.adJump(requireContext(), advertisement.link)
                mAdDialog?.dismiss()
                clickAdReq(advertisement, 1)
            }
        })
    }

    private fun getAdList() {

        val channel = AppApplication.channel
        val dateTime = TimeUtils.getTodayDate()
        val tomorrowDate = TimeUtils.getTomorrowDate()
        // Asks for today's to tomorrow's ads in positions "00", "02" and "03", which match the
        // groupBy keys used in success.
        val advertisement = AdReq(dateTime, tomorrowDate, "00,02,03", null, channel)
        // First page of up to 50 ads, sorted ascending by queue.
        val page = Page(1, 50, "queue", "asc")
        val map = mapOf("advertisement" to advertisement)
        val baseRequest = BaseRequest<Any>(null, map, page)

        val adList = mApi.getAdList(baseRequest)

        adList.enqueue(object : ServerCallback<List<Advertisement>>(requireContext()) {

            override fun fail(call: Call<BaseBean<List<Advertisement>>>, t: Throwable) {
                Logger.d("--->获取广告信息失败")
            }

            override fun completion() {
            }

            override fun success(call: Call<BaseBean<List<Advertisement>>>, response: Response<BaseBean<List<Advertisement>>>) {
                // The view may be gone when the reply arrives, and the handlers below use view!!.
                if (view == null) return
                val data = response.body()!!.data
                // Grouping by adposition gives each handler its own list; a position with no ads
                // yields null, and each handler returns on null or empty.
                val map = data.groupBy {
                    it.adposition
                }

                showFloatAd(map["02"])
                downPopAd(map["03"])
                downSplashAd(map["00"])


            }

        })
    }

    private fun getCatalog(success: (List<HomeClassify>) -> Unit) {
        // Shows the loading indicator; completion calls onDialogEnd.
        onDialogStart()

        val homeClassify = HomeClassifyReq()
        val map = mapOf("classify" to homeClassify)
        val baseRequest = BaseRequest<Any>(null, map)

        val homeCatalog = mApi.getHomeCatalog(baseRequest)

        homeCatalog.enqueue(object : ServerCallback<Map<String, MutableList<HomeClassify>?>>(requireContext()) {

            override fun success(call: Call<BaseBean<Map<String, MutableList<HomeClassify>?>>>, response: Response<BaseBean<Map<String, MutableList<HomeClassify>?>>>) {
                if (view == null) return
                // The local recommended tab is added before any server entries.
                mClassifyList.add(HomeClassify(0, null, "推荐", "1", null, null))

                val classifyList = response.body()!!.data["classifyList"]
                // The saved order is a comma-joined id string stored per userId, written by
                // onActivityResult.
                val orderString = mSpUtil.getSetting("${AppApplication.userId}setting.homepage.order")

                // Entries with a null classifyCode are dropped; if the server list is null, only
                // the recommended tab remains.
                classifyList?.filter { it.classifyCode != null }?.let { list ->
                    if (orderString.isEmpty()) {
                        mClassifyList.addAll((response.body()!!.data["classifyList"] ?: throw IllegalStateException("")).filter { it.classifyCode != null })
                    } else {
                        // saved order first, then the classifies not in it
                        val orderedIds = orderString.split(",")
                        // Example: saved "0,5,3" and server ids 3, 5, 7 give recommended, 5, 3, 7.
                        // Id 0 matches no server entry, and unknown ids are skipped.
                        orderedIds.forEach { id ->
                            val homeClassify = list.find {
                                id == it.id.toString()
                            }
                            if (homeClassify != null) {
                                mClassifyList.add(homeClassify)
                            }
                        }
                        // Classifies missing from the saved order keep their server order at the
                        // end.
                        mClassifyList.addAll(list.filter { it.id.toString().let { s -> !orderedIds.contains(s) } })
                    }
                }

                success.invoke(mClassifyList)

            }

            override fun fail(call: Call<BaseBean<Map<String, MutableList<HomeClassify>?>>>, t: Throwable) {
                if (view == null) return
                ToastUtil.show(requireContext(), "获取首页数据失败")
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    override fun initParams(bundle: Bundle?) {
        // mApi and mSpUtil must be assigned before getCatalog and getAdList, whose callbacks use
        // both.
        mApi = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        mSpUtil = ShareUtil(requireContext())
        Aria.download(this).register()
        // These steps run only after the catalog reply, in this order: fragments before the
        // adapter that reads mFragmentsMap, and the pager before the indicator that binds to it.
        getCatalog {
            initFragments(it)
            initViewpager(it)
            initIndicator(it)
            addClickListener(it)
        }
        getAdList()
    }

    private fun initViewpager(classifyList: List<HomeClassify>) {
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = HomeClassifyPageAdapter(childFragmentManager, mFragmentsMap, classifyList)
    }

    private fun initFragments(classifyList: List<HomeClassify>) {
        classifyList.forEach {
            // Codes other than "1" and "2" are skipped, so the adapter gets no fragment for them
            // in the map.
            when (it.classifyCode) {
                "1","2" -> mFragmentsMap[it.id] = HomeClassifyFragment.newInstance(it.id.toString(),it.classifyCode)
                else -> return@forEach
            }
        }
    }

    private fun initIndicator(classifyList: List<HomeClassify>) {
        view!!.findViewById<MagicIndicator>(R.id.indicator).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        view!!.findViewById<MagicIndicator>(R.id.indicator).apply {
            navigator = CommonNavigator(requireContext()).apply {
                isSkimOver = true
                adapter = Home2FragmentInitIndicatorInlinedApplyLambda(this@Home2Fragment, classifyList)
            }
        }
        // Binds indicator scrolling to page changes; it needs the adapter set by initViewpager.
        ViewPagerHelper.bind(view!!.findViewById(R.id.indicator), view!!.findViewById(R.id.viewPager))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_SORTED result is handled whatever the requestCode; a null intent leaves the
        // list unchanged.
        if (resultCode == ClassifySortActivity.RESULT_SORTED) {
            println(mClassifyList.size)
            if (data == null) return
            val arrayListExtra: ArrayList<HomeClassify> = data.getParcelableArrayListExtra("intent.classify")
            // Cleared and refilled rather than reassigned, so the adapter's reference to the same
            // list sees the new order before the notify calls.
            mClassifyList.clear()
            mClassifyList.addAll(arrayListExtra)
            view!!.findViewById<ViewPager>(R.id.viewPager).adapter!!.notifyDataSetChanged()
            view!!.findViewById<MagicIndicator>(R.id.indicator).navigator.notifyDataSetChanged()
            // Saves ids in the new order, e.g. "0,5,3", for getCatalog to apply on the next load.
            mSpUtil.saveSetting("${AppApplication.userId}setting.homepage.order", mClassifyList.joinToString(",") {
                "${it.id}"
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in initParams, ending Aria callbacks to this fragment.
        Aria.download(this).unRegister()
    }
}
