// Stand-in for GSYVideoPlayer 6.0.x (not served): the standard player: shows or clears its controls for each state, and starts playing from the thumb or startPlayLogic().
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Stub standard player that sets the visibility of its own controls for each state and tracks
 * whether they show with a flag; it brings no layout of its own.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // Gives no layout resource (0), unlike the library, which inflates its standard player
        // layout.
        return 0;
    }

    @Override
    public void startPlayLogic() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartThumb(mOriginUrl, mTitle, this);
        startPrepare();
        startDismissControlViewTimer();
    }

    @Override
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL:
                if (isCurrentMediaListener()) {
                    cancelDismissControlViewTimer();
                    getGSYVideoManager().releaseMediaPlayer();
                }
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_ERROR:
                if (isCurrentMediaListener()) getGSYVideoManager().releaseMediaPlayer();
                changeUiToError();
                break;
        }
    }

    /** A tap on the player shows the controls when they are hidden and hides them when they show. */
    @Override
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        // Whether the controls show is read from mControlsShown, which only showControls,
        // clearControls and hideAllWidget set; the library checks the bottom container's
        // visibility instead.
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                if (mControlsShown) changeUiToPrepareingClear(); else changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                if (mControlsShown) changeUiToPlayingClear(); else changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                if (mControlsShown) changeUiToPauseClear(); else changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (mControlsShown) changeUiToCompleteClear(); else changeUiToCompleteShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                if (mControlsShown) changeUiToPlayingBufferingClear(); else changeUiToPlayingBufferingShow();
                break;
        }
    }

    /** Shows the bars and the lock (in full screen), the start button and the thumb as given. */
    private void showControls(int start, int thumb) {
        mControlsShown = true;
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, start);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        updateStartImage();
    }

    /** Hides the bars and the lock, the start button and the thumb as given. */
    private void clearControls(int start, int thumb) {
        mControlsShown = false;
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, start);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mLockScreen, GONE);
        updateStartImage();
    }

    protected void changeUiToNormal() {
        showControls(VISIBLE, VISIBLE);
        setViewShowState(mLockScreen, GONE);
    }

    protected void changeUiToPreparingShow() {
        showControls(INVISIBLE, VISIBLE);
    }

    protected void changeUiToPrepareingClear() {
        clearControls(INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingShow() {
        showControls(VISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingClear() {
        clearControls(INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPauseShow() {
        showControls(VISIBLE, INVISIBLE);
    }

    protected void changeUiToPauseClear() {
        clearControls(INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingBufferingShow() {
        showControls(INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingBufferingClear() {
        clearControls(INVISIBLE, INVISIBLE);
    }

    protected void changeUiToCompleteShow() {
        showControls(VISIBLE, VISIBLE);
    }

    protected void changeUiToCompleteClear() {
        clearControls(VISIBLE, VISIBLE);
    }

    protected void changeUiToError() {
        clearControls(VISIBLE, INVISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        mControlsShown = false;
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    /** The start button shows pause while playing and play otherwise. */
    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            // Looks the drawable up by name in the app's package and leaves the button unchanged
            // when the app has none; the library uses its own drawables and also shows an error
            // icon in the error state.
            String name = mCurrentState == CURRENT_STATE_PLAYING ? "video_click_pause_selector" : "video_click_play_selector";
            int res = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            if (res != 0) ((ImageView) mStartButton).setImageResource(res);
        }
    }
}
