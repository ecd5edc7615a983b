/*
 * Extends the player's own state callback with hooks that a player UI implements. The UI uses them
 * to show or clear its controls in each playback state, to react to media pause and play, and to
 * handle manual sharpness switches.
 */
package com.bradano.bubugao.views;

/**
 * LewenPlayer 的状态回调：播放器的回调，控件显示隐藏的时机，播放暂停，以及手动切换清晰度
 */
public interface OnStateCallback extends LewenVideoPlayer.OnStateCallback {
    void changeUiToCompleteClear();

    void changeUiToCompleteShow();

    void changeUiToPauseClear();

    void changeUiToPauseShow();

    void changeUiToPlayingBufferingClear();

    void changeUiToPlayingBufferingShow();

    void changeUiToPlayingClear();

    void changeUiToPlayingShow();

    void changeUiToPrepareingClear();

    void changeUiToPreparingShow();

    void hideAllWidget();

    void onMediaPause();

    void onMediaPlaying();

    void onManualSwitchSharpness(int position);
}
