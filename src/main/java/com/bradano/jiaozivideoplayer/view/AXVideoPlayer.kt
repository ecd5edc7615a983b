/*
 * Extends the JzvdStd player view with four extra controls: a download button whose label follows
 * a three-value download state, a speed button that cycles through seven playback rates, an
 * optional casting icon, and a custom non-WiFi confirmation dialog. setUp first looks for a file
 * named after the URL's last path segment under external storage's download folder; if found, it
 * plays that file and marks the state downloaded. The chosen speed index is kept in S.g[0], so
 * later setUp calls restore it. On fullscreen, the listeners, download state and cast-icon
 * visibility are copied onto the AXVideoPlayer returned by i.b().
 */
package com.bradano.jiaozivideoplayer.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.jzvd.i
import com.bradano.jiaozivideoplayer.R
import java.io.File

class AXVideoPlayer : JzvdStd {
    private lateinit var tvSpeed: TextView
    private lateinit var ivLock: ImageView
    private lateinit var ivUpnpTv: ImageView

    lateinit var downloadButton: TextView
    /**
     * Holds one of the STATE_* constants and is only changed through setPlayerDownloadState;
     * startWindowFullscreen reads it to carry the state over.
     */
    private var downloadState = STATE_UNDOWNLOAD

    private var isUpnpMode = false // 是否是upnp投屏
    /**
     * Index into getSpeedFromIndex's table, 0 to 6; index 2 maps to 1x.
     */
    private var currentSpeedIndex = 2  //打开视频时由于没有点击速度按钮，所以状态一直是默认2，即1倍速播放

    var mListener: OnTvClickListener? = null

    /**
     * Message of the non-WiFi dialog; it stays empty until setDialogText is called.
     */
    private var tips = ""

    /**
     * 设置非WiFi网络提示对话框的文字
     */
    fun setDialogText(text: String) {
        tips = text
    }

    override fun showWifiDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(tips)
        builder.setPositiveButton(resources.getString(cn.jzvd.R.string.tips_not_wifi_confirm), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            // The confirm button calls a(103) then f(); the cancel button calls v().
            a(103)
            f()
        })
        builder.setNegativeButton(resources.getString(cn.jzvd.R.string.tips_not_wifi_cancel), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            v()
        })
        builder.setOnCancelListener(DialogInterface.OnCancelListener { dialog -> dialog.dismiss() })
        builder.create().show()
        // Jzvd.y is set to true right after the dialog is shown, before either button is pressed.
        Jzvd.y = true
    }

    interface OnTvClickListener {
        fun onTvClick(v: View?)
    }


    var downLoadListener: OnClickDownLoadFileListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun init(context: Context?) {
        // Each extra view registers this player as its click listener, so all of them are routed
        // through onClick below.
        super.init(context)
        downloadButton = findViewById<TextView>(R.id.tv_download)
        downloadButton.setOnClickListener(this)
        tvSpeed = findViewById<TextView>(R.id.tv_speed)
        tvSpeed.setOnClickListener(this)
        ivLock = findViewById<ImageView>(R.id.iv_lock)
        ivLock.setOnClickListener(this)
        ivUpnpTv = findViewById<ImageView>(R.id.iv_upnp_tv)
        ivUpnpTv.setOnClickListener(this)
    }


    override fun getLayoutId(): Int = R.layout.layout_video_player


    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        // The base class handles its own view ids first; v!! then throws if onClick gets a null
        // view.
        super.onClick(v)
        val id = v!!.id
        if (id == R.id.clarity) {
            Toast.makeText(context, "您点击了清晰度", Toast.LENGTH_SHORT).show()
        } else if (id == R.id.tv_download) {
            // Marks this player as downloading and does the same for the player from i.a() or
            // i.b(), chosen by G. This also makes the button unclickable, because
            // setPlayerDownloadState enables clicks only in state 0.
            setPlayerDownloadState(this, STATE_DOWNLOADING)
            if (G != 0) {
                setPlayerDownloadState(i.a() as AXVideoPlayer, STATE_DOWNLOADING)
            } else {
                setPlayerDownloadState(i.b() as AXVideoPlayer?, STATE_DOWNLOADING)
            }
        } else if (id == R.id.tv_speed) {
            // Cycles the index and wraps from 6 back to 0. For example, index 2 (1x) becomes 3,
            // which gives the label "1.25X".
            if (currentSpeedIndex == 6) {
                currentSpeedIndex = 0
            } else {
                currentSpeedIndex++
            }
            cn.jzvd.d.a(getSpeedFromIndex(currentSpeedIndex))

            tvSpeed.text = getSpeedFromIndex(currentSpeedIndex).toString() + "X"
            // Writes the new index into the shared slot that setUp reads back.
            S.g[0] = currentSpeedIndex
        } else if (id == R.id.iv_lock) {
            TODO("锁屏功能")
        } else if (id == R.id.iv_upnp_tv) {
            mListener?.onTvClick(v)
        }
    }


    /**
     * Overload that takes screen before title and forwards to the override.
     */
    fun setUp(url: String?, screen: Int, title: String?) {
        setUp(url, title, screen)
    }

    @SuppressLint("SetTextI18n")
    override fun setUp(url: String?, title: String?, screen: Int) {
        // url!! throws on a null URL. An empty local path means no downloaded copy was found.
        val localPath = getLocalPath(url!!)
        if (!TextUtils.isEmpty(localPath)) {
            super.setUp(localPath, title, screen)
            setPlayerDownloadState(this, STATE_DOWNLOADED)
        } else {
            super.setUp(url, title, screen)
            setPlayerDownloadState(this, STATE_UNDOWNLOAD)
        }
        // The speed button is shown only when G is 2 and the API level is at least 23 (M).
        if (G == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvSpeed.visibility = View.VISIBLE
        } else {
            tvSpeed.visibility = View.GONE
        }
        // The first setUp creates a one-element array seeded with index 2; later calls restore
        // whatever index is stored there.
        if (S.g == null) {
            // 第一个元素保存倍速下标
            val os = arrayOfNulls<Any>(1)
            os[0] = 2
            S.g = os
            currentSpeedIndex = 2
        } else {
            currentSpeedIndex = S.g[0] as Int
        }

        // Index 2 shows the plain "倍速" label instead of "1.0X".
        if (currentSpeedIndex == 2) {
            tvSpeed.text = "倍速"
        } else {
            tvSpeed.text = getSpeedFromIndex(currentSpeedIndex).toString() + "X"
        }
    }

    fun setIsUpnpMode(isUpnpMode: Boolean) {
        this.isUpnpMode = isUpnpMode
        if (this.isUpnpMode) {
            ivUpnpTv.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's layout space when casting is off.
            ivUpnpTv.visibility = View.INVISIBLE
        }
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        if (downLoadListener != null) {
            downLoadListener!!.onPlayingState()
        }
        Log.e("=====>", "changeUiToPlayingShow")
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        if (downLoadListener != null) {
            downLoadListener!!.onPlayingState()
        }
        Log.e("=====>", "onStatePlaying")
    }

    override fun startWindowFullscreen() {
        // The listeners and state are read into locals before super.startWindowFullscreen(), then
        // applied to the player from i.b().
        val downLoadListener =downLoadListener
        val listener = mListener
        val downloadState = downloadState
        Log.e("======>", "全屏")
        if (this.downLoadListener != null) {
            this.downLoadListener!!.onFullScreen()
        }
        super.startWindowFullscreen()
        val jzvd = i.b() as AXVideoPlayer?
        if (jzvd != null) {
            jzvd.downLoadListener = downLoadListener
            jzvd.mListener = listener
            setPlayerDownloadState(jzvd, downloadState)

            jzvd.ivUpnpTv.visibility=if (isUpnpMode) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onAutoCompletion() {
        super.onAutoCompletion()
        if (downLoadListener != null) {
            downLoadListener!!.onMediaCompletion()
        }
    }

    companion object {
        const val STATE_UNDOWNLOAD = 0
        const val STATE_DOWNLOADING = 1
        const val STATE_DOWNLOADED = 2
        var UNDOWNLOAD_TEXT = "下载"
        var DOWNLOADING_TEXT = "下载中"
        var DOWNLOADED_TEXT = "已下载"

        /**
         * A null player is ignored. Any state other than 0 or 1 shows the downloaded text.
         */
        fun setPlayerDownloadState(player: AXVideoPlayer?, state: Int) {
            if (player == null) {
                return
            }
            player.downloadState = state
            player.downloadButton.isClickable = state == 0
            if (state == 0) {
                player.downloadButton.text = UNDOWNLOAD_TEXT
            } else if (state == 1) {
                player.downloadButton.text = DOWNLOADING_TEXT
            } else {
                player.downloadButton.text = DOWNLOADED_TEXT
            }
        }
    }

    interface OnClickDownLoadFileListener {
        fun onFullScreen()

        fun onMediaCompletion()

        fun onPlayingState()
    }

    private fun getLocalPath(url: String): String {
        var path = ""
        val index = url.lastIndexOf("/")
        if (index != -1) {
            val parentPath = url.substring(index)
            val file =
                File(Environment.getExternalStorageDirectory().toString() + "/download/" + parentPath)
            if (file.exists()) {
                path = file.absolutePath
            }
        }
        return path
    }

    /**
     * Maps 0 to 6 onto 0.5 to 2.0 in steps of 0.25; any other index returns 0.
     */
    private fun getSpeedFromIndex(index: Int): Float {
        var speed = 0f
        when (index) {
            0 -> {
                speed = 0.5f
            }
            1 -> {
                speed = 0.75f
            }
            2 -> {
                speed = 1f
            }
            3 -> {
                speed = 1.25f
            }
            4 -> {
                speed = 1.5f
            }
            5 -> {
                speed = 1.75f
            }
            6 -> {
                speed = 2f
            }
        }
        return speed
    }


}
