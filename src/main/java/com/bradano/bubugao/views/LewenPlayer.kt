/*
 * A video player view built on StandardGSYVideoPlayer that also registers itself as its own
 * VideoAllCallBack, so each player event is forwarded to the optional mStateCallback. It keeps a
 * list of MediaAddress sources with an index into it. A sharpness switch prepares the chosen
 * address on a temporary GSYVideoManager, and a dialog then either commits to it or returns to the
 * previous index. A speed button steps through SPEEDS. isManualPause decides whether onVideoResume
 * restarts playback. When entering or leaving fullscreen, the sources, speed, cover, callback,
 * modes and indexes are copied between this player and the player the base class creates.
 */
package com.bradano.bubugao.views

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.MediaAddress
import com.bradano.bubugao.dialog.SwitchVideoSharpnessDialog
import com.bradano.bubugao.utils.ToastUtil
import com.orhanobut.logger.Logger
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import java.io.File

class LewenPlayer : StandardGSYVideoPlayer, VideoAllCallBack {
    companion object {
        /**
         * switchSpeed moves to the next entry and wraps from 2f back to 0.5f; index 2 holds 1f,
         * which is the reset value.
         */
        val SPEEDS = arrayOf(0.5f, 0.75f, 1f, 1.5f, 1.75f, 2f)

        /**
         * Matches the text switchSpeed builds with Float.toString, where 1f gives "1.0倍" and 1.5f
         * gives "1.5倍".
         */
        const val DEFAULT_SPEED_TEXT = "1.0倍"
    }

    /**
     * When true, the thumbnail layout is kept visible while playing or paused, so the cover covers
     * the video surface.
     */
    var isSoundMode: Boolean = false

    /**
     * In the code shown here it is only copied between the normal and fullscreen players.
     */
    var isUpnpMode: Boolean = false

    /**
     * Set only when the inflated brightness layout has a ProgressBar; while it is null,
     * showBrightnessDialog skips the progress update.
     */
    private var mDialogBrightProgressBar: ProgressBar? = null

    /**
     * Saved by loadCoverImage so that startWindowFullscreen can load the same cover on the
     * fullscreen player.
     */
    var mOriginCoverUrl: String? = null

    /**
     * Index in use before the last sharpness switch; the cancel branch of the switch dialog
     * restores the URL from it.
     */
    private var mPreSourcePosition: Int = 0

    /**
     * Index into mUrlList of the playing source; both list setUp overloads reset it to 0 when it
     * is past the end of the new list.
     */
    var mSourcePosition = 0

    /**
     * Every forward uses a safe call, so with no callback set the events are simply dropped.
     */
    var mStateCallback: OnStateCallback? = null

    /**
     * Non-null only between resolveSharpnessChange and the confirm or cancel choice;
     * resolveChangeUrl does nothing while it is null.
     */
    private var mTmpManager: GSYVideoManager? = null

    var orientationUtils: OrientationUtils? = null

    var mUrlList: MutableList<MediaAddress> = mutableListOf()

    // 当前速度
    var mCurSpeed = DEFAULT_SPEED_TEXT

    /**
     * Starts true so onVideoResume does not start playback before the user has started anything.
     * Start, resume and prepare events clear it, and stop clicks set it.
     */
    private var isManualPause = true

    // 是否手動暂停过

    private val tempListener = object : GSYMediaPlayerListener {
        // These callbacks belong to tempListener, which is given to the temporary manager; only
        // onVideoSizeChanged and onVideoResume have bodies.
        override fun onPrepared() {

        }

        override fun onAutoCompletion() {

        }

        /**
         * 视频尺寸变化
         */
        @SuppressLint("SetTextI18n")
        override fun onVideoSizeChanged() {
            // 切换视频宽高成功
            AlertDialog.Builder(context)
                .setMessage(
                    "切换到 " + mUrlList[mSourcePosition].resolvingPower
                            + " 清晰度"
                )
                .setPositiveButton("确定") { dialog, _ ->
                    GSYVideoManager.releaseAllVideos()

                    // 切换管理器
                    resolveChangedResult()

                    // 重新播放
                    replay()

                    // Confirm path: releaseAllVideos stops the old playback. In
                    // resolveChangedResult, mTmpManager is nulled before resolveChangeUrl runs, so
                    // that call returns at once. mUrl already holds the new address from
                    // resolveSharpnessChange, and replay starts from it.
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ ->
                    // 将变量指向null，方便GC，防止内存泄露
                    resolveChangeUrl(false, File("\\"), mUrlList[mPreSourcePosition].masterAddress)
                    mTmpManager?.releaseMediaPlayer()
                    mTmpManager = null

                    // Restarts the original source through clickStartIcon after the temporary
                    // player has been dropped.
                    resume()
                    dialog.dismiss()
                }
                .show()
        }

        override fun onCompletion() {

        }

        override fun onBufferingUpdate(percent: Int) {

        }

        override fun onSeekComplete() {

        }

        override fun onError(what: Int, extra: Int) {

        }

        override fun onInfo(what: Int, extra: Int) {

        }

        override fun onBackFullscreen() {

        }

        override fun onVideoPause() {

        }

        override fun onVideoResume() {
            // The temporary player resuming counts as playback started, so it is not treated as a
            // manual pause.
            isManualPause = false
        }

        override fun onVideoResume(seek: Boolean) {

        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, fullFlag: Boolean) : super(context, fullFlag)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Called after most UI state changes so the top bar stays hidden outside fullscreen; INVISIBLE
     * keeps its layout space.
     */
    private fun hideTopLayoutOnVerticalScreen() {
        if (!isIfCurrentIsFullscreen) {
            setViewShowState(mTopContainer, View.INVISIBLE)
        }
    }

    /**
     * Only acts while a switch is in progress (mTmpManager set). It sets the cache flag, cache
     * path and both URL fields together, so a later prepare or replay uses them.
     */
    private fun resolveChangeUrl(cacheWithPlay: Boolean, cachePath: File, url: String) {
        if (mTmpManager == null) {
            return
        }
        this.mCache = cacheWithPlay
        this.mCachePath = cachePath
        this.mOriginUrl = url
        mUrl = url
    }

    @SuppressLint("SetTextI18n")
    private fun resolveChangedResult() {
        // The temporary player is released before the label is updated to the committed source.
        mTmpManager?.releaseMediaPlayer()
        mTmpManager = null
        findViewById<TextView>(R.id.switchSize).text = mUrlList[mSourcePosition].resolvingPower
        resolveChangeUrl(false, File("\\"), mUrlList[mSourcePosition].masterAddress)
    }

    /**
     * 切換至選擇的清晰度
     */
    private fun resolveSharpnessChange(position: Int) {
        // A switch only starts from the playing or paused state; in any other state the selection
        // changes nothing, although switchSharpness has already notified mStateCallback.
        if (mCurrentState == GSYVideoView.CURRENT_STATE_PLAYING ||
            mCurrentState == GSYVideoView.CURRENT_STATE_PAUSE
        ) {
            // Stops progress updates and hides the controls while the new source is loading.
            cancelProgressTimer()
            hideAllWidget()

            // 增加title
            if (mTitle != null) if (mTitleTextView != null) mTitleTextView.text = mTitle

            // 记录切换前的位置
            mPreSourcePosition = mSourcePosition

            // 更新清晰度的 text
            findViewById<TextView>(R.id.switchSize).text = mUrlList[position].resolvingPower

            // 用临时管理器准备新的地址
            mSourcePosition = position
            // This must be assigned before resolveChangeUrl below, whose guard would otherwise
            // skip updating mUrl.
            mTmpManager = GSYVideoManager.tmpInstance(tempListener)

            mTmpManager?.let {
                it.initContext(context.applicationContext)
                resolveChangeUrl(false, File("\\"), mUrlList[position].masterAddress)
                // Prepares the new mUrl with the current headers, looping and speed. For example,
                // picking position 1 prepares mUrlList[1].masterAddress while the old player keeps
                // its state.
                it.prepare(mUrl, mMapHeadData, mLooping, mSpeed, false, File("\\"), null)
            }

            // Shows buffering until tempListener.onVideoSizeChanged opens the confirm dialog.
            changeUiToPlayingBufferingShow()
        }
    }

    /**
     * 选择清晰度
     */
    private fun switchSharpness() {
        val dialog = SwitchVideoSharpnessDialog(mContext)

        dialog.initList(mUrlList) { position ->
            if (position == mSourcePosition) {
                ToastUtil.showToast(mContext, "当前已经是 ${mUrlList[position].resolvingPower} 清晰度")
                return@initList
            }

            mStateCallback?.onManualSwitchSharpness(position)
            resolveSharpnessChange(position)
        }
        dialog.show()
    }

    private fun switchSpeed() {
        // Restarts the auto-hide timer, so the controls stay up after a tap.
        startDismissControlViewTimer()

        // Finds the exact index of mSpeed and sets the next one. For example, 1f at index 2
        // becomes 1.5f shown as "1.5倍", and 2f at the last index wraps to 0.5f. Each return leaves
        // switchSpeed itself, because forEachIndexed is inline.
        SPEEDS.forEachIndexed { i, speed ->
            if(mSpeed != speed) return@forEachIndexed
            if(i != SPEEDS.size - 1) {
                setSpeed(SPEEDS[i + 1],true)
                mCurSpeed = SPEEDS[i + 1].toString() + "倍"
                findViewById<TextView>(R.id.switchSpeed).text = mCurSpeed
                return
            }

            setSpeed(SPEEDS[0],true)
            mCurSpeed = SPEEDS[0].toString() + "倍"
            findViewById<TextView>(R.id.switchSpeed).text = mCurSpeed

            return
        }

        // Reached only when mSpeed matches no entry (for example 1.25f set elsewhere); it resets
        // to 1f, and SPEEDS[2] gives the matching "1.0倍" text.
        setSpeed(1f,true)
        mCurSpeed = SPEEDS[2].toString() + "倍"
        findViewById<TextView>(R.id.switchSpeed).text = mCurSpeed
    }

    /**
     * Each changeUi override runs the base change and forwards the same event to mStateCallback.
     * The buffering and preparing "Clear" overrides notify before calling super, the others after.
     */
    override fun changeUiToCompleteClear() {
        super.changeUiToCompleteClear()

        mStateCallback?.changeUiToCompleteClear()
    }

    override fun changeUiToCompleteShow() {
        super.changeUiToCompleteShow()

        mStateCallback?.changeUiToCompleteShow()
        hideTopLayoutOnVerticalScreen()
    }

    override fun changeUiToPauseClear() {
        super.changeUiToPauseClear()

        mStateCallback?.changeUiToPauseClear()
    }

    override fun changeUiToPauseShow() {
        super.changeUiToPauseShow()

        mStateCallback?.changeUiToPauseShow()
        // Sound mode keeps the cover visible after the base change may have hidden it.
        if (isSoundMode) {
            setViewShowState(mThumbImageViewLayout, View.VISIBLE)
        }
        hideTopLayoutOnVerticalScreen()
    }

    override fun changeUiToPlayingBufferingClear() {
        mStateCallback?.changeUiToPlayingBufferingClear()

        super.changeUiToPlayingBufferingClear()
    }

    override fun changeUiToPlayingBufferingShow() {
        mStateCallback?.changeUiToPlayingBufferingShow()

        super.changeUiToPlayingBufferingShow()
    }

    override fun changeUiToPlayingClear() {
        super.changeUiToPlayingClear()
        Logger.e("changeUiToPlayingClear()")
        mStateCallback?.changeUiToPlayingClear()

        if (isSoundMode) {
            setViewShowState(mThumbImageViewLayout, View.VISIBLE)
        }
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        Logger.e("changeUiToPlayingShow()")
        if (isSoundMode) {
            setViewShowState(mThumbImageViewLayout, View.VISIBLE)
            // The cover sits over the video in sound mode, so taps on it must toggle the controls
            // instead of being swallowed.
            mThumbImageViewLayout.setOnClickListener {
                onClickUiToggle()
            }
        }

        mStateCallback?.changeUiToPlayingShow()
        hideTopLayoutOnVerticalScreen()
    }

    override fun changeUiToPrepareingClear() {
        mStateCallback?.changeUiToPrepareingClear()

        super.changeUiToPrepareingClear()
    }

    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()

        mStateCallback?.changeUiToPreparingShow()
        hideTopLayoutOnVerticalScreen()
    }

    override fun hideAllWidget() {
        super.hideAllWidget()

        mStateCallback?.hideAllWidget()
    }

    /**
     * After the base setup, this shows the thumbnail for the unset (-1), normal and error states
     * and wires the sharpness and speed buttons. It hides the top bar until fullscreen, and
     * creates a disabled OrientationUtils so rotation happens only through startWindowFullscreen.
     */
    override fun init(context: Context?) {
        super.init(context)

        if (mThumbImageViewLayout != null) {
            if (mCurrentState == -1 || mCurrentState == GSYVideoView.CURRENT_STATE_NORMAL ||
                mCurrentState == GSYVideoView.CURRENT_STATE_ERROR
            ) {
                mThumbImageViewLayout.visibility = View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.switchSize).setOnClickListener {
            switchSharpness()
        }

        findViewById<TextView>(R.id.switchSpeed).setOnClickListener {
            switchSpeed()
        }

        val layoutTop = findViewById<LinearLayout>(R.id.layout_top)
        // onEnterFullscreen shows this bar again and onQuitFullscreen hides it.
        layoutTop.visibility = View.GONE

        setShowPauseCover(true)
        setShowFullAnimation(false)
        setNeedLockFull(true)
        setThumbPlay(true)

        orientationUtils = OrientationUtils(
            CommonUtil.scanForActivity(context),
            this
        )
        orientationUtils!!.isEnable = false
        orientationUtils!!.setRotateWithSystem(false)
        setRotateViewAuto(false)

        // Registers this view as the callback, so the onXxx overrides below receive the player
        // events.
        setVideoAllCallBack(this)
    }

    // 加载封面图片
    fun loadCoverImage(url: String) {
        mOriginCoverUrl = url
        // Glide's frame() takes microseconds, so for a video URL the frame at one second is used;
        // the result is cropped into the thumbnail view.
        Glide.with(context.applicationContext)
            .setDefaultRequestOptions(
                RequestOptions()
                    .frame(1000000)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .load(url)
            .into(findViewById<ImageView>(R.id.thumbImage))
    }

    /**
     * The base call toggles mLockCurScreen first, and the icon then matches the new lock state.
     */
    override fun lockTouchLogic() {
        super.lockTouchLogic()
        if (!mLockCurScreen) {
            mLockScreen.setImageResource(R.mipmap.icon_custom_video_unlock)
        } else {
            mLockScreen.setImageResource(R.mipmap.icon_custom_video_lock)
        }
    }

    override fun onAutoComplete(url: String?, vararg objects: Any) {
        // arrayOf(objects) wraps the vararg array as a single element, so the callback receives an
        // array whose only element is the original arguments; the same holds for every forward
        // below.
        mStateCallback?.onAutoComplete(url, arrayOf(objects))

        // Both buttons stay disabled after completion until onPrepared enables them again.
        findViewById<TextView>(R.id.switchSize).isEnabled = false

        findViewById<TextView>(R.id.switchSpeed).isEnabled = false
    }

    override fun onClickBlank(url: String?, vararg objects: Any) {
        mStateCallback?.onClickBlank(url, arrayOf(objects))
    }

    override fun onClickBlankFullscreen(url: String?, vararg objects: Any) {
        mStateCallback?.onClickBlankFullscreen(url, arrayOf(objects))
    }

    override fun onClickResume(url: String?, vararg objects: Any) {
        mStateCallback?.onClickResume(url, arrayOf(objects))
        // Resume and start clicks clear the manual-pause flag so onVideoResume may restart
        // playback later.
        isManualPause = false
    }

    override fun onClickResumeFullscreen(url: String?, vararg objects: Any) {
        mStateCallback?.onClickResumeFullscreen(url, arrayOf(objects))
        isManualPause = false
    }

    override fun onClickSeekbar(url: String?, vararg objects: Any) {
        mStateCallback?.onClickSeekbar(url, arrayOf(objects))
    }

    override fun onClickSeekbarFullscreen(url: String?, vararg objects: Any) {
        mStateCallback?.onClickSeekbarFullscreen(url, arrayOf(objects))
    }

    override fun onClickStartError(url: String?, vararg objects: Any) {
        mStateCallback?.onClickStartError(url, arrayOf(objects))
    }

    override fun onClickStartIcon(url: String?, vararg objects: Any) {
        mStateCallback?.onClickStartIcon(url, arrayOf(objects))
        isManualPause = false
    }

    override fun onClickStartThumb(url: String?, vararg objects: Any) {
        mStateCallback?.onClickStartThumb(url, arrayOf(objects))
        isManualPause = false
    }

    override fun onClickStop(url: String?, vararg objects: Any) {
        mStateCallback?.onClickStop(url, arrayOf(objects))
        // A stop click marks playback as manually paused, so onVideoResume leaves it paused.
        isManualPause = true
    }

    override fun onClickStopFullscreen(url: String?, vararg objects: Any) {
        mStateCallback?.onClickStopFullscreen(url, arrayOf(objects))
        isManualPause = true
    }

    override fun onEnterFullscreen(url: String?, vararg objects: Any) {
        mStateCallback?.onEnterFullscreen(url, arrayOf(objects))

        val layoutTop = findViewById<LinearLayout>(R.id.layout_top)
        layoutTop.visibility = View.VISIBLE
    }

    override fun onEnterSmallWidget(url: String?, vararg objects: Any) {
        mStateCallback?.onEnterSmallWidget(url, arrayOf(objects))
    }

    override fun onPlayError(url: String?, vararg objects: Any) {
        mStateCallback?.onPlayError(url, arrayOf(objects))
    }

    override fun onPrepared(url: String?, vararg objects: Any) {
        // A successful prepare counts as started playback, and enables the speed and sharpness
        // buttons again.
        isManualPause = false

        mStateCallback?.onPrepared(url, arrayOf(objects))

        findViewById<TextView>(R.id.switchSize).isEnabled = true

        findViewById<TextView>(R.id.switchSpeed).isEnabled = true
    }

    override fun onQuitFullscreen(url: String?, vararg objects: Any) {
        mStateCallback?.onQuitFullscreen(url, arrayOf(objects))

        val layoutTop = findViewById<LinearLayout>(R.id.layout_top)
        layoutTop.visibility = View.GONE
    }

    override fun onQuitSmallWidget(url: String?, vararg objects: Any) {
        mStateCallback?.onQuitSmallWidget(url, arrayOf(objects))
    }

    override fun onStartPrepared(url: String?, vararg objects: Any) {
        mStateCallback?.onStartPrepared(url, arrayOf(objects))
        isManualPause = false
    }

    /**
     * Clears the display surface; returning true lets the base class treat the surface as
     * released.
     */
    override fun onSurfaceDestroyed(surface: Surface?): Boolean {
        setDisplay(null)

        return true
    }

    override fun onTouchScreenSeekLight(url: String?, vararg objects: Any) {
        mStateCallback?.onTouchScreenSeekLight(url, arrayOf(objects))
    }

    override fun onTouchScreenSeekPosition(url: String?, vararg objects: Any) {
        mStateCallback?.onTouchScreenSeekPosition(url, arrayOf(objects))
    }

    override fun onTouchScreenSeekVolume(url: String?, vararg objects: Any) {
        mStateCallback?.onTouchScreenSeekVolume(url, arrayOf(objects))
    }

    override fun onVideoResume() {
        // Playback is restarted only when the user has not paused it manually.
        if(isManualPause) return

        // 未手动暂停过时恢复播放
        clickStartIcon()
    }

    fun replay() {
        startButtonLogic()
    }

    /**
     * Runs when leaving fullscreen; gsyVideoPlayer is the fullscreen player, and the cast throws
     * if it is not a LewenPlayer. setUp runs on this.mUrlList with the fullscreen player's index
     * before the fields are copied back. The switch buttons are hidden in the normal view.
     */
    override fun resolveNormalVideoShow(
        oldF: View?,
        vp: ViewGroup?,
        gsyVideoPlayer: GSYVideoPlayer?
    ) {
        if (orientationUtils != null) {
            orientationUtils!!.isEnable = false
            orientationUtils!!.setRotateWithSystem(false)
            // Returns the screen to portrait before the view is moved back.
            orientationUtils!!.backToProtVideo()
        }
        if (gsyVideoPlayer != null) {
            val player = gsyVideoPlayer as LewenPlayer
            // 记录上一个播放器的信息

            setUp(
                this.mUrlList[player.mSourcePosition].masterAddress,
                this.mCache,
                this.mCachePath,
                this.mTitle
            )

            // 是否動畫
            this.setShowFullAnimation(false)
            this.mUrlList = player.mUrlList
            this.mCurSpeed = player.mCurSpeed
            this.mOriginCoverUrl = player.mOriginCoverUrl
            this.orientationUtils = player.orientationUtils
            this.mStateCallback = player.mStateCallback
            this.isUpnpMode = player.isUpnpMode
            this.isSoundMode = player.isSoundMode
            this.mSourcePosition = player.mSourcePosition
            this.mPreSourcePosition = player.mPreSourcePosition
            this.isManualPause = player.isManualPause

            findViewById<TextView>(R.id.switchSpeed).visibility = View.GONE

            findViewById<TextView>(R.id.switchSpeed).text = this.mCurSpeed

            findViewById<TextView>(R.id.switchSize).visibility = View.GONE

            findViewById<TextView>(R.id.switchSize).text = this.mUrlList[this.mSourcePosition].resolvingPower
        }

        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)

        if (mOrientationUtils != null) {
            isEnabled = false
            setRotateWithSystem(false)
        }
    }

    fun resume() {
        clickStartIcon()
    }

    /**
     * Pause and auto-complete both map to onMediaPause, and playing maps to onMediaPlaying; other
     * states only change the UI.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)

        when (state) {
            CURRENT_STATE_PAUSE, CURRENT_STATE_AUTO_COMPLETE ->
                mStateCallback?.onMediaPause()
            CURRENT_STATE_PLAYING ->
                mStateCallback?.onMediaPlaying()
        }

        hideTopLayoutOnVerticalScreen()
    }

    @SuppressLint("SetTextI18n")
    fun setUp(url: List<MediaAddress>?, cacheWithPlay: Boolean, title: String): Boolean {
        if(url.isNullOrEmpty()) {
            Logger.e("lewen player error url is null!")
            return false
        }
        mUrlList = url.toMutableList()
        if (mUrlList.size - 1 < mSourcePosition) {
            mSourcePosition = 0
            findViewById<TextView>(R.id.switchSize).text = mUrlList[mSourcePosition].resolvingPower
        }

        return setUp(url[mSourcePosition].masterAddress, cacheWithPlay, title)
    }

    @SuppressLint("SetTextI18n")
    fun setUp(url: List<MediaAddress>?, cacheWithPlay: Boolean, cachePath: File, title: String): Boolean {
        if(url.isNullOrEmpty()) {
            Logger.e("lewen player error url is null!")
            return false
        }
        mUrlList = url.toMutableList()
        if (mUrlList.size - 1 < mSourcePosition) {
            mSourcePosition = 0
            findViewById<TextView>(R.id.switchSize).text = mUrlList[mSourcePosition].resolvingPower
        }

        return setUp(url[mSourcePosition].masterAddress, cacheWithPlay, cachePath, title)
    }

    /**
     * The dialog is built once and then reused. It is sized to this view and placed at its
     * on-screen position, and is non-focusable and non-touchable so gestures keep reaching the
     * player.
     */
    override fun showBrightnessDialog(percent: Float) {
        if (mBrightnessDialog == null) {
            val localView = LayoutInflater.from(activityContext).inflate(brightnessLayoutId, null)
            if (localView.findViewById<View>(R.id.bright_progressbar) is ProgressBar) {
                mDialogBrightProgressBar =
                    localView.findViewById<View>(R.id.bright_progressbar) as ProgressBar
                if (mVolumeProgressDrawable != null) {
                    mDialogBrightProgressBar!!.progressDrawable = mVolumeProgressDrawable
                }
            }

            mBrightnessDialog =
                Dialog(activityContext, R.style.video_style_dialog_progress)

            mBrightnessDialog.setContentView(localView)
            val window = mBrightnessDialog.window
            window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val localLayoutParams = window.attributes
            localLayoutParams.gravity = Gravity.TOP or Gravity.START
            localLayoutParams.width = width
            localLayoutParams.height = height

            val location = IntArray(2)
            getLocationOnScreen(location)
            localLayoutParams.x = location[0]
            localLayoutParams.y = location[1]

            mBrightnessDialog.window!!.attributes = localLayoutParams
        }

        if (!mBrightnessDialog.isShowing) {
            mBrightnessDialog.show()
        }

        Logger.e("percent = $percent, percent.toInt() = ${(percent).toInt()}")
        if (mDialogBrightProgressBar != null) {
            Logger.e("percent = 进入了")
            // percent is scaled to the bar's range; for example, 0.42 sets progress 42.
            mDialogBrightProgressBar!!.progress = (percent * 100).toInt()
        }
    }

    /**
     * Turns to landscape when not already landscape (isLand != 1) and keeps auto-rotation off. The
     * base class then creates the fullscreen player, and this player's state is copied onto it.
     */
    override fun startWindowFullscreen(
        context: Context?,
        actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer {
        if (orientationUtils != null) {
            if (orientationUtils!!.isLand != 1) {
                // 非横屏时切换到横屏
                orientationUtils!!.resolveByClick()
            }
            orientationUtils!!.isEnable = false
            orientationUtils!!.setRotateWithSystem(false)
        }

        if (mOrientationUtils != null) {
            mOrientationUtils.isEnable = false
            mOrientationUtils.setRotateWithSystem(false)
        }

        val player = super.startWindowFullscreen(context, actionBar, statusBar) as LewenPlayer
        // 将当前播放器的信息传给全屏播放器

        // 是否動畫
        player.setShowFullAnimation(false)
        player.mUrlList = this.mUrlList
        player.mCurSpeed = this.mCurSpeed
        player.mOriginCoverUrl = this.mOriginCoverUrl
        player.orientationUtils = this.orientationUtils
        // Reloads the cover on the new player; a null URL is passed as an empty string.
        player.loadCoverImage(this.mOriginCoverUrl ?: "")
        player.mStateCallback = this.mStateCallback
        player.isUpnpMode = this.isUpnpMode
        player.isSoundMode = this.isSoundMode
        player.mSourcePosition = this.mSourcePosition
        player.mPreSourcePosition = this.mPreSourcePosition
        player.isManualPause = this.isManualPause

        player.findViewById<TextView>(R.id.switchSpeed).visibility = View.VISIBLE

        player.findViewById<TextView>(R.id.switchSpeed).text = this.mCurSpeed

        // The sharpness button is shown only when there are at least two sources to choose from.
        if (this.mUrlList.size > 1) {
            player.findViewById<TextView>(R.id.switchSize).visibility = View.VISIBLE

            player.findViewById<TextView>(R.id.switchSize).text = this.mUrlList[this.mSourcePosition].resolvingPower
        }

        return player
    }

    /**
     * Layout IDs used by the base class for the brightness, main, progress and volume views.
     */
    override fun getBrightnessLayoutId() = R.layout.layout_custom_video_brightness_dialog

    override fun getLayoutId() = R.layout.lewen_player

    override fun getProgressDialogLayoutId() = R.layout.layout_custom_video_progress_dialog

    override fun getVolumeLayoutId() = R.layout.layout_custom_video_volume_dialog

    /**
     * The pause icon is shown only while playing; every other state, including error and
     * auto-complete, shows the play icon.
     */
    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                CURRENT_STATE_PLAYING ->
                    imageView.setImageResource(R.drawable.video_click_pause_selector)

                CURRENT_STATE_ERROR, CURRENT_STATE_AUTO_COMPLETE ->
                    imageView.setImageResource(R.drawable.video_click_play_selector)

                else ->
                    imageView.setImageResource(R.drawable.video_click_play_selector)
            }
        }
    }

}
