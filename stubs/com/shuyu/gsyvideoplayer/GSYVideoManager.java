// Stand-in for GSYVideoPlayer 6.0.x (not served): the media manager, with no decoder: it keeps the source, play state, position, speed, mute and looping, and tells its listener prepared (then the video size) on the main looper, or an error when there is no source.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;
import java.util.Map;

public class GSYVideoManager {
    /** Tag of the full screen player in the Activity's content view. */
    public static final String FULLSCREEN_TAG = "gsy_full_screen";

    private static GSYVideoManager sInstance;

    private GSYMediaPlayerListener mListener;
    private GSYMediaPlayerListener mLastListener;
    private Context mContext;
    private Surface mSurface;
    private String mUrl;
    private Map<String, String> mMapHeadData;
    private boolean mLooping;
    private float mSpeed = 1f;
    private boolean mNeedMute;
    private boolean mPlaying;
    private long mPosition;
    private long mStartedAt;
    private int mSource;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /** A second manager beside the shared one, e.g. to prepare another source before switching. */
    public static GSYVideoManager tmpInstance(GSYMediaPlayerListener listener) {
        GSYVideoManager manager = new GSYVideoManager();
        manager.mListener = listener;
        return manager;
    }

    /** Leaves full screen if a player is shown there; true when it was. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) return false;
        ViewGroup content = activity.findViewById(android.R.id.content);
        View full = content.findViewWithTag(FULLSCREEN_TAG);
        if (full == null) return false;
        if (instance().lastListener() != null) instance().lastListener().onBackFullscreen();
        return true;
    }

    public static void releaseAllVideos() {
        if (instance().listener() != null) instance().listener().onCompletion();
        instance().releaseMediaPlayer();
    }

    public void initContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public GSYMediaPlayerListener listener() {
        return mListener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        mListener = listener;
    }

    public GSYMediaPlayerListener lastListener() {
        return mLastListener;
    }

    public void setLastListener(GSYMediaPlayerListener listener) {
        mLastListener = listener;
    }

    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath, String overrideExtension) {
        final int source = ++mSource;
        mUrl = url;
        mMapHeadData = mapHeadData;
        mLooping = loop;
        mSpeed = speed;
        mPlaying = false;
        mPosition = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (source != mSource || mListener == null) return;
            if (TextUtils.isEmpty(mUrl)) {
                mListener.onError(1, 0);
            } else {
                mListener.onPrepared();
                if (source == mSource && mListener != null) mListener.onVideoSizeChanged();
            }
        });
    }

    public void start() {
        if (mPlaying) return;
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = true;
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
    }

    public void seekTo(long position) {
        mPosition = position;
        mStartedAt = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Milliseconds played: the time spent playing, at the speed set. */
    public long getCurrentPosition() {
        if (!mPlaying) return mPosition;
        return mPosition + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
    }

    /** The length of the source is not known without a decoder. */
    public long getDuration() {
        return 0;
    }

    public void setSpeed(float speed, boolean soundTouch) {
        mPosition = getCurrentPosition();
        mStartedAt = SystemClock.uptimeMillis();
        mSpeed = speed;
    }

    public boolean isNeedMute() {
        return mNeedMute;
    }

    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
    }

    public void setDisplay(Surface surface) {
        mSurface = surface;
    }

    public void releaseMediaPlayer() {
        mSource++;
        mUrl = null;
        mPlaying = false;
        mPosition = 0;
        mSurface = null;
    }
}
