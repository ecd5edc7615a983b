/*
 * Plays one video whose URL and title come from the launching intent. The URL is percent-encoded
 * and handed to the player along with a state callback, and the activity's pause and resume are
 * forwarded to the player. The fullscreen button opens window fullscreen. Back presses first undo
 * rotation and fullscreen before closing the screen, and onDestroy releases all videos held by
 * GSYVideoManager.
 */
package com.bradano.bubugao.components.mine

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity
import com.bradano.bubugao.views.CommonVideoStateCallback
import com.bradano.bubugao.views.LewenVideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.activity_video_play.*

class VideoPlayActivity : ToolbarActivity() {

    private var vedioUrl: String=""
    private var name:String=""
    override fun getLayoutId(): Int = R.layout.activity_video_play

    override fun getToolBarId(): Int =R.id.title_bar

    override fun getToolBarTitle(): String  ="播放视频"


    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initParams(savedInstanceState: Bundle?) {
        // The keys "vedio_url" and "vedio_name" must be spelled exactly this way by whichever
        // screen starts this activity.
        vedioUrl=intent.getStringExtra("vedio_url")
        name=intent.getStringExtra("vedio_name")

        videoPlayer.fullscreenButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                videoPlayer.startWindowFullscreen(this@VideoPlayActivity, true, true)
            }

        })
        // Percent-encode the URL while keeping its structural characters
        vedioUrl = Uri.encode(vedioUrl, ":/-![].,%?&=")
        videoPlayer.setStateCallback(CommonVideoStateCallback())
        // setUp receives the encoded URL: a space becomes %20 while ':' and '/' stay, and '%' is
        // kept so an existing %20 is not turned into %2520.
        videoPlayer.setUp(vedioUrl , true, name)
    }

    override fun initViewParams() {

    }

    override fun onBackPressed() {
        //先返回正常状态
        if (videoPlayer.orientationUtils !=null){
            videoPlayer.orientationUtils.backToProtVideo()
        }
        // If the player was in window fullscreen this returns true and the press only leaves
        // fullscreen; otherwise the activity closes normally.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the player's callbacks before releasing every video held by the shared manager.
        videoPlayer.setVideoAllCallBack(null)
        GSYVideoManager.releaseAllVideos()
    }
}
