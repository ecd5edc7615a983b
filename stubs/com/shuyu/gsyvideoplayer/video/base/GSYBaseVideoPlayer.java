// Stand-in for GSYVideoPlayer 6.0.x (not served): the player's standard controls (start, thumb, top/bottom bars, title, back, full screen, lock), their clicks and auto-hide, and full screen as a copy of the player over the Activity's content.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.lang.reflect.Constructor;

public abstract class GSYBaseVideoPlayer extends GSYVideoView implements View.OnClickListener {
    protected View mStartButton;
    protected RelativeLayout mThumbImageViewLayout;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;
    protected Dialog mBrightnessDialog;
    protected Drawable mVolumeProgressDrawable;
    protected OrientationUtils mOrientationUtils;
    protected boolean mShowPauseCover;
    protected boolean mShowFullAnimation = true;
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected boolean mThumbPlay;
    protected boolean mRotateViewAuto = true;
    protected boolean mRotateWithSystem = true;
    protected int mEnlargeImageRes = -1;
    protected int mShrinkImageRes = -1;
    protected int mDismissControlTime = 2500;
    /** Whether the controls show now (set by the changeUiTo*Show/Clear methods). */
    protected boolean mControlsShown;

    private final Runnable mDismissControlTask = () -> {
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
            hideAllWidget();
            setViewShowState(mLockScreen, GONE);
        }
    };

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The library's views in the layout of getLayoutId(), found by their standard ids.
        mStartButton = standardView("start");
        mThumbImageViewLayout = standardView("thumb");
        mTopContainer = standardView("layout_top");
        mBottomContainer = standardView("layout_bottom");
        mTitleTextView = standardView("title");
        mBackButton = standardView("back");
        mFullscreenButton = standardView("fullscreen");
        mLockScreen = standardView("lock_screen");
        for (View view : new View[]{mStartButton, mThumbImageViewLayout, mLockScreen, this}) {
            if (view != null) view.setOnClickListener(this);
        }
        setViewShowState(mLockScreen, GONE);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T standardView(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mThumbImageViewLayout) {
            if (!mThumbPlay || TextUtils.isEmpty(mUrl)) return;
            if (mCurrentState == CURRENT_STATE_NORMAL) {
                if (isShowNetConfirm()) {
                    showWifiDialog();
                    return;
                }
                startPlayLogic();
            } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                onClickUiToggle();
            }
        } else if (v == mLockScreen) {
            if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE || mCurrentState == CURRENT_STATE_ERROR) return;
            lockTouchLogic();
        } else if (v == this) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickBlankFullscreen(mOriginUrl, mTitle, this);
                else mVideoAllCallBack.onClickBlank(mOriginUrl, mTitle, this);
            }
            onClickUiToggle();
            startDismissControlViewTimer();
        }
    }

    @Override
    protected boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title, boolean changeState) {
        boolean set = super.setUp(url, cacheWithPlay, cachePath, title, changeState);
        if (mTitleTextView != null && title != null) mTitleTextView.setText(title);
        return set;
    }

    /** Start button: play, pause or resume by the current state. */
    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) return;
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
            if (isShowNetConfirm()) {
                showWifiDialog();
                return;
            }
            startButtonLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            setStateAndUi(CURRENT_STATE_PAUSE);
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickStopFullscreen(mOriginUrl, mTitle, this);
                else mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickResumeFullscreen(mOriginUrl, mTitle, this);
                else mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
            }
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            startButtonLogic();
        }
    }

    protected void startButtonLogic() {
        if (mVideoAllCallBack != null && mCurrentState == CURRENT_STATE_NORMAL) {
            mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
        } else if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onClickStartError(mOriginUrl, mTitle, this);
        }
        startPrepare();
    }

    /** A network source off wifi asks first. */
    protected boolean isShowNetConfirm() {
        return mNeedShowWifiTip && mOriginUrl != null && !mOriginUrl.startsWith("file")
                && !mOriginUrl.startsWith("android.resource") && !NetworkUtils.isWifiConnected(getContext());
    }

    protected void showWifiDialog() {
        if (!NetworkUtils.isAvailable(mContext)) {
            startPlayLogic();
            return;
        }
        new AlertDialog.Builder(getActivityContext())
                .setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                .setPositiveButton("继续播放", (dialog, which) -> {
                    dialog.dismiss();
                    startPlayLogic();
                })
                .setNegativeButton("停止播放", (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    protected abstract void onClickUiToggle();

    protected abstract void hideAllWidget();

    protected abstract void updateStartImage();

    protected void lockTouchLogic() {
        // The lock icon keeps its image here; GSYVideoPlayer swaps between its lock and unlock
        // images on each toggle.
        mLockCurScreen = !mLockCurScreen;
        if (mLockCurScreen) hideAllWidget();
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    protected void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        postDelayed(mDismissControlTask, mDismissControlTime);
    }

    protected void cancelDismissControlViewTimer() {
        removeCallbacks(mDismissControlTask);
    }

    /** There is no progress bar to update, so no timer runs. */
    protected void cancelProgressTimer() {
    }

    protected boolean onSurfaceDestroyed(Surface surface) {
        return true;
    }

    protected void setDisplay(Surface surface) {
        getGSYVideoManager().setDisplay(surface);
    }

    /**
     * Nothing is shown here; GSYVideoPlayer pops up a dialog with the brightness percent.
     */
    protected void showBrightnessDialog(float percent) {
    }

    /**
     * This method and the volume and brightness methods below return 0 here, meaning no layout;
     * the library's standard player returns layouts of its own for these dialogs.
     */
    protected int getProgressDialogLayoutId() {
        return 0;
    }

    protected int getVolumeLayoutId() {
        return 0;
    }

    protected int getBrightnessLayoutId() {
        return 0;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public int getEnlargeImageRes() {
        return mEnlargeImageRes;
    }

    public void setEnlargeImageRes(int res) {
        mEnlargeImageRes = res;
        if (!mIfCurrentIsFullscreen && mFullscreenButton != null && res != -1) mFullscreenButton.setImageResource(res);
    }

    public int getShrinkImageRes() {
        return mShrinkImageRes;
    }

    public void setShrinkImageRes(int res) {
        mShrinkImageRes = res;
        if (mIfCurrentIsFullscreen && mFullscreenButton != null && res != -1) mFullscreenButton.setImageResource(res);
    }

    public void setShowPauseCover(boolean showPauseCover) {
        mShowPauseCover = showPauseCover;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        mRotateWithSystem = rotateWithSystem;
    }

    /** The full screen player while there is one, else this. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        GSYBaseVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    private GSYBaseVideoPlayer getFullWindowPlayer() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        if (activity == null) return null;
        View full = activity.<ViewGroup>findViewById(android.R.id.content).findViewWithTag(GSYVideoManager.FULLSCREEN_TAG);
        return full instanceof GSYBaseVideoPlayer ? (GSYBaseVideoPlayer) full : null;
    }

    /** Puts a new player of this class over the Activity's content, in this player's state; it takes over the media. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored here; GSYVideoPlayer hides those bars as requested
        // when it enters full screen.
        ViewGroup content = CommonUtil.scanForActivity(context).findViewById(android.R.id.content);
        View old = content.findViewWithTag(GSYVideoManager.FULLSCREEN_TAG);
        if (old != null) content.removeView(old);
        GSYBaseVideoPlayer full = newPlayer(getActivityContext());
        full.setTag(GSYVideoManager.FULLSCREEN_TAG);
        cloneParams(this, full);
        content.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (full.mFullscreenButton != null) {
            if (mShrinkImageRes != -1) full.mFullscreenButton.setImageResource(mShrinkImageRes);
            full.mFullscreenButton.setOnClickListener(v -> clearFullscreenLayout());
        }
        if (full.mBackButton != null) full.mBackButton.setOnClickListener(v -> clearFullscreenLayout());
        getGSYVideoManager().setLastListener(this);
        getGSYVideoManager().setListener(full);
        full.setStateAndUi(mCurrentState);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        return full;
    }

    private GSYBaseVideoPlayer newPlayer(Context context) {
        for (Class<?> flag : new Class<?>[]{Boolean.class, boolean.class}) {
            try {
                Constructor<? extends GSYBaseVideoPlayer> constructor = getClass().getConstructor(Context.class, flag);
                return constructor.newInstance(context, true);
            } catch (NoSuchMethodException e) {
                // try the other form of the flag
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException(getClass().getName() + " has no (Context, Boolean) constructor");
    }

    /** Copies the source, settings and state of one player to another. */
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mOriginUrl = from.mOriginUrl;
        to.mTitle = from.mTitle;
        to.mCache = from.mCache;
        to.mCachePath = from.mCachePath;
        to.mMapHeadData = from.mMapHeadData;
        to.mSpeed = from.mSpeed;
        to.mSoundTouch = from.mSoundTouch;
        to.mLooping = from.mLooping;
        to.mNeedShowWifiTip = from.mNeedShowWifiTip;
        to.mShowPauseCover = from.mShowPauseCover;
        to.mShowFullAnimation = from.mShowFullAnimation;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mThumbPlay = from.mThumbPlay;
        to.mRotateViewAuto = from.mRotateViewAuto;
        to.mRotateWithSystem = from.mRotateWithSystem;
        to.mEnlargeImageRes = from.mEnlargeImageRes;
        to.mShrinkImageRes = from.mShrinkImageRes;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mCurrentState = from.mCurrentState;
        if (to.mTitleTextView != null && from.mTitle != null) to.mTitleTextView.setText(from.mTitle);
    }

    @Override
    public void onBackFullscreen() {
        clearFullscreenLayout();
    }

    /** Takes the full screen player away and shows its state here again. */
    protected void clearFullscreenLayout() {
        ViewGroup content = CommonUtil.scanForActivity(getContext()).findViewById(android.R.id.content);
        View old = content.findViewWithTag(GSYVideoManager.FULLSCREEN_TAG);
        // The returned delay is not used here, so the small player is restored at once;
        // GSYVideoPlayer waits that long before restoring it.
        if (mOrientationUtils != null) mOrientationUtils.backToProtVideo();
        resolveNormalVideoShow(old, content, old instanceof GSYVideoPlayer ? (GSYVideoPlayer) old : null);
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && oldF.getParent() != null) vp.removeView(oldF);
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.cancelDismissControlViewTimer();
            cloneParams(gsyVideoPlayer, this);
            if (getGSYVideoManager().listener() == gsyVideoPlayer) {
                getGSYVideoManager().setListener(this);
                getGSYVideoManager().setLastListener(null);
            }
        }
        setStateAndUi(mCurrentState);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
        mIfCurrentIsFullscreen = false;
    }
}
