/*
 * Customises the GSY standard player with a Glide-loaded cover, a button that cycles playback
 * speed, an optional TV icon, and a sound mode that keeps the cover shown while playing. init
 * wires the views and registers one GSYSampleCallBack that forwards every player event to
 * OnStateCallback. The same callback also toggles the speed button and rotation around prepare and
 * completion. Entering fullscreen hands the URL list, speed label and cover to the fullscreen
 * copy, and returning runs setUp again with the last URL.
 */
package com.bradano.bubugao.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradano.bubugao.R;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LewenVideoPlayer extends StandardGSYVideoPlayer {

    protected ImageView mCoverImage;
    protected RelativeLayout mCoverLayout;
    /**
     * Kept so startWindowFullscreen can load the same cover into the fullscreen copy.
     */
    private String mCoverOriginUrl;

    protected TextView mSwitchSize;

    /**
     * Each URL passed to either setUp override is appended here. The fullscreen copy is given this
     * same list object, and returning from fullscreen sets up its last entry again.
     */
    private List<String> mUrlList = new ArrayList<>();
    /**
     * Label put on the fullscreen copy's speed button by initSwitchVideo and copied back when
     * leaving fullscreen.
     */
    private String mTypeText = DEFAULT_TYPE_TEXT;
    private static final String DEFAULT_TYPE_TEXT = "X1.0";
    /**
     * Speeds that setSpeeds steps through in order, wrapping from the last back to the first.
     */
    private static final float SPEEDS[] = new float[]{0.5f, 0.75f, 1.0f, 1.5f, 1.75f, 2.0f};

    private String tips;//对话框的提示

    /**
     * Receives every event forwarded in init. The forwarding calls it without a null check, so it
     * has to be set before playback events start.
     */
    private OnStateCallback stateCallback;

    /**
     * Decides the TV icon's visibility, which is applied again on entering and leaving fullscreen.
     */
    private boolean isUpnpMode;

    /**
     * When true, the thumb layout is kept visible in the playing and paused UI states.
     */
    private boolean isSoundMode = false;

    private OnPlayerActionListener mListener;

    public interface OnPlayerActionListener {
        void onPlayingStart();

        void onFullScreen();
        // TV
        void onTvClick(View view);
        // Completion
        void onMediaCompletion();
    }

    public OnPlayerActionListener getListener() {
        return mListener;
    }

    public void setListener(OnPlayerActionListener listener) {
        this.mListener = listener;
    }

    public LewenVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LewenVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LewenVideoPlayer(Context context) {
        super(context);
    }

    private ImageView mIvUPNP;

    public void setStateCallback(OnStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public OrientationUtils getOrientationUtils() {
        return orientationUtils;
    }

    /**
     * Built in init from the Activity context, and enabled only once a video has been prepared.
     */
    protected OrientationUtils orientationUtils;

    public void showFull() {
        // Calls resolveByClick only while getIsLand() does not report 1.
        if (orientationUtils.getIsLand() != 1) {
            orientationUtils.resolveByClick();
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // After the superclass sets up the playing UI, sound mode shows the thumb layout again and
        // makes a tap on it toggle the controls through onClickUiToggle.
        if (isSoundMode) {
            setViewShowState(mThumbImageViewLayout, VISIBLE);
            mThumbImageViewLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUiToggle();
                }
            });
        }
    }

    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        if (isSoundMode) {
            setViewShowState(mThumbImageViewLayout, VISIBLE);
        }
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        if (isSoundMode) {
            setViewShowState(mThumbImageViewLayout, VISIBLE);
        }
    }

    @Override
    protected void changeUiToPauseClear() {
        super.changeUiToPauseClear();
        if (isSoundMode) {
            setViewShowState(mThumbImageViewLayout, VISIBLE);
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mSwitchSize = (TextView) findViewById(R.id.switchSize);
        mVideoLayout = (DrawerLayout) findViewById(R.id.videoLayout);
        // A transparent scrim keeps the video area undimmed when a drawer of this DrawerLayout
        // opens.
        mVideoLayout.setScrimColor(Color.TRANSPARENT);
        mCoverImage = (ImageView) findViewById(R.id.thumbImage);
        mCoverLayout = (RelativeLayout) findViewById(R.id.thumb);
        mIvUPNP = (ImageView) findViewById(R.id.iv_upnp_tv);
        mIvUPNP.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTvClick(v);
            }
        });

        // 未播放、出错等状态下显示封面
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1
                        || mCurrentState == CURRENT_STATE_NORMAL
                        || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
        // Each tap advances playback to the next entry of SPEEDS.
        mSwitchSize.setOnClickListener(v -> setSpeeds());

        // The back button starts hidden and is shown only between onEnterFullscreen and
        // onQuitFullscreen.
        getBackButton().setVisibility(GONE);
        setShowPauseCover(true);
        setShowFullAnimation(false);
        setNeedLockFull(true);
        setThumbPlay(true);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils((Activity) context, this);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // Passes each player event to stateCallback unchanged. A few events first adjust local UI:
        // prepare enables rotation and the speed button, completion disables the speed button, and
        // fullscreen entry and exit show and hide the back button.
        setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                stateCallback.onStartPrepared(url, objects);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // Rotation handling, disabled in init, is switched on here once the video is
                // prepared, together with the speed button.
                orientationUtils.setEnable(true);
                mSwitchSize.setEnabled(true);
                stateCallback.onPrepared(url, objects);
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
                // mListener is told about the start click before stateCallback.
                if (mListener != null)
                    mListener.onPlayingStart();
                stateCallback.onClickStartIcon(url, objects);
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                stateCallback.onClickStartError(url, objects);
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                stateCallback.onClickStop(url, objects);
            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {
                stateCallback.onClickStopFullscreen(url, objects);
            }

            @Override
            public void onClickResume(String url, Object... objects) {
                stateCallback.onClickResume(url, objects);
            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {
                stateCallback.onClickResumeFullscreen(url, objects);
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
                stateCallback.onClickSeekbar(url, objects);
            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {
                stateCallback.onClickSeekbarFullscreen(url, objects);
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                // The speed button stays disabled after completion until the next onPrepared.
                mSwitchSize.setEnabled(false);
                stateCallback.onAutoComplete(url, objects);
                if (mListener != null)
                    mListener.onMediaCompletion();
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                getBackButton().setVisibility(VISIBLE);
                stateCallback.onEnterFullscreen(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                getBackButton().setVisibility(GONE);
                stateCallback.onQuitFullscreen(url, objects);
            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
                stateCallback.onQuitSmallWidget(url, objects);
            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {
                stateCallback.onEnterSmallWidget(url, objects);
            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {
                stateCallback.onTouchScreenSeekVolume(url, objects);
            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {
                stateCallback.onTouchScreenSeekPosition(url, objects);
            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {
                stateCallback.onTouchScreenSeekLight(url, objects);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                stateCallback.onPlayError(url, objects);
            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {
                stateCallback.onClickStartThumb(url, objects);
            }

            @Override
            public void onClickBlank(String url, Object... objects) {
                stateCallback.onClickBlank(url, objects);
            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
                stateCallback.onClickBlankFullscreen(url, objects);
            }
        });
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    public void setDialogText(String text) {
        tips = text;
    }

    /**
     * Anything but true leaves the icon INVISIBLE, so it still keeps its layout space.
     */
    public void setIsUpnpMode(boolean isUpnpMode) {
        this.isUpnpMode = isUpnpMode;
        if (this.isUpnpMode) {
            mIvUPNP.setVisibility(VISIBLE);
        } else {
            mIvUPNP.setVisibility(View.INVISIBLE);
        }
    }

    public void setIsSoundMode(boolean isSoundMode) {
        this.isSoundMode = isSoundMode;
    }

    @Override
    protected void showWifiDialog() {
        // When NetworkUtils.isAvailable reports false, playback starts without asking. Otherwise a
        // dialog asks first, showing tips when it is set and the default not-wifi text when tips
        // is null or empty.
        if (!NetworkUtils.isAvailable(mContext)) {
            startPlayLogic();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        if (TextUtils.isEmpty(tips)) {
            builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        } else {
            builder.setMessage(tips);
        }
        // Only the positive button starts playback; the negative one just dismisses.
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), (dialog, which) -> {
            dialog.dismiss();
            startPlayLogic();
        });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // Recorded before delegating, so the list holds the URL even if super.setUp returns false.
        mUrlList.add(url);
        return super.setUp(url, cacheWithPlay, title);
    }


    @Override
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrlList.add(url);
        return super.setUp(url, cacheWithPlay, cachePath, title);
    }

    /**
     * Finds the current mSpeed in SPEEDS by exact float comparison and switches to the next entry,
     * wrapping at the end. A speed not in the list resets to 1.0. For example 1.0 becomes 1.5, 2.0
     * becomes 0.5 and 1.25 becomes 1.0. The label is refreshed in every case.
     */
    public void setSpeeds() {
        for (int i = 0; i < SPEEDS.length; i++) {
            if (mSpeed == SPEEDS[i]) {
                if (i != SPEEDS.length - 1) {
                    setSpeed(SPEEDS[i + 1], true);
                    setSpeedText();
                    return;
                } else {
                    setSpeed(SPEEDS[0], true);
                    setSpeedText();
                    return;
                }
            }
        }
        setSpeed(1.0f, true);
        setSpeedText();
    }

    public void loadCoverImage(String url, @DrawableRes int res) {
        // Remembers the URL for the fullscreen copy, then loads through Glide with the application
        // context, center-cropped, using res as both placeholder and error image. frame(1000000L)
        // picks the frame at one second when the URL is a video.
        mCoverOriginUrl = url;
        Glide.with(getContext().getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions().frame(1000000L).centerCrop().error(res).placeholder(res))
                .load(url)
                .into(mCoverImage);
    }

    @SuppressLint("SetTextI18n")
    private void setSpeedText() {
        // Produces labels such as X1.5 or X0.75 from the float speed.
        mSwitchSize.setText("X" + mSpeed);
    }

    private DrawerLayout mVideoLayout;

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Runs on the normal-size player before the copy exists: it refreshes the label, rotates
        // through showFull and sends the onFullScreen notification.
        setSpeedText();
        showFull();
        if (mListener != null)
            mListener.onFullScreen();
        // The cast relies on super.startWindowFullscreen returning an instance of this class. The
        // copy shares this player's URL list and gets the type label, a visible speed button and
        // the same cover, with R.mipmap.example_course as placeholder.
        LewenVideoPlayer svp = (LewenVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        svp.mUrlList = mUrlList;
        svp.mTypeText = mTypeText;
        svp.initSwitchVideo();
        svp.mSwitchSize.setVisibility(View.VISIBLE);
        svp.loadCoverImage(mCoverOriginUrl, R.mipmap.example_course);
        if (isUpnpMode) {
            mIvUPNP.setVisibility(VISIBLE);
        } else {
            mIvUPNP.setVisibility(View.INVISIBLE);
        }
        return svp;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (isUpnpMode) {
            mIvUPNP.setVisibility(VISIBLE);
        } else {
            mIvUPNP.setVisibility(View.INVISIBLE);
        }
        // Orientation is handled before super.resolveNormalVideoShow runs.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        // Takes back the label from the fullscreen copy and sets up the last recorded URL through
        // super.setUp. Calling super directly skips this class's override, so the list does not
        // grow, and the list must not be empty here. The speed button is then hidden in the normal
        // view.
        if (gsyVideoPlayer != null) {
            LewenVideoPlayer svp = (LewenVideoPlayer) gsyVideoPlayer;
            mTypeText = svp.mTypeText;
            super.setUp(mUrlList.get(mUrlList.size() - 1), mCache, mCachePath, mTitle);
            mSwitchSize.setVisibility(GONE);
        }

        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
    }

    private void initSwitchVideo() {
        mSwitchSize.setText(mTypeText);
    }


    /**
     * Custom layouts replace the library defaults for the player, the progress dialog and the
     * volume dialog.
     */
    @Override
    public int getLayoutId() {
        return R.layout.video_standard;
    }

    @Override
    protected int getProgressDialogLayoutId() {
        return R.layout.video_progress_dialog;
    }

    @Override
    protected int getVolumeLayoutId() {
        return R.layout.video_volume_dialog;
    }

    /**
     * Mirrors the GSY callback events one for one; init forwards each to the matching method with
     * the same url and arguments.
     */
    public interface OnStateCallback {
        void onStartPrepared(String url, Object... objects);

        void onPrepared(String url, Object... objects);

        void onClickStartIcon(String url, Object... objects);

        void onClickStartError(String url, Object... objects);

        void onClickStop(String url, Object... objects);

        void onClickStopFullscreen(String url, Object... objects);

        void onClickResume(String url, Object... objects);

        void onClickResumeFullscreen(String url, Object... objects);

        void onClickSeekbar(String url, Object... objects);

        void onClickSeekbarFullscreen(String url, Object... objects);

        void onAutoComplete(String url, Object... objects);

        void onEnterFullscreen(String url, Object... objects);

        void onQuitFullscreen(String url, Object... objects);

        void onQuitSmallWidget(String url, Object... objects);

        void onEnterSmallWidget(String url, Object... objects);

        void onTouchScreenSeekVolume(String url, Object... objects);

        void onTouchScreenSeekPosition(String url, Object... objects);

        void onTouchScreenSeekLight(String url, Object... objects);

        void onPlayError(String url, Object... objects);

        void onClickStartThumb(String url, Object... objects);

        void onClickBlank(String url, Object... objects);

        void onClickBlankFullscreen(String url, Object... objects);
    }
}
