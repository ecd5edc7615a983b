/*
 * GSY player subclass that relays prepared, completion and error events to one optional
 * AdVideoCallback, after the superclass has handled each one. It also toggles the player manager's
 * shared mute flag.
 */
package com.bradano.bubugao.views

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 没有控制栏的播放器，播放启动页的广告视频
 */
class EmptyControlVideo : StandardGSYVideoPlayer {

    interface AdVideoCallback {
        fun onPrepared()
        fun onComplete()
        fun onError()
    }

    private var mCallback: AdVideoCallback? = null

    /** 画面的缩放方式 */
    var scaleType: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, fullFlag: Boolean) : super(context, fullFlag)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setCallback(callback: AdVideoCallback) {
        mCallback = callback
    }

    override fun onPrepared() {
        super.onPrepared()
        mCallback?.onPrepared()
    }

    override fun onAutoCompletion() {
        super.onAutoCompletion()
        mCallback?.onComplete()
    }

    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)
        mCallback?.onError()
    }

    /**
     * 切换静音，返回切换后是否静音
     */
    fun toggleMute(): Boolean {
        // The flag lives on the GSYVideoManager instance, so it affects every player using that
        // manager; starting unmuted, the first call returns true.
        val mute = !GSYVideoManager.instance().isNeedMute
        GSYVideoManager.instance().isNeedMute = mute
        return mute
    }
}
