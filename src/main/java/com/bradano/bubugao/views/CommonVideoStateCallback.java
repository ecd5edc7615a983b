/*
 * Implements every OnStateCallback method with an empty body. Subclasses override only the player
 * events they need and get silent no-ops for the rest. None of these methods calls another.
 */
package com.bradano.bubugao.views;

/**
 * 播放器状态回调的空实现，按需重写其中几个
 */
public class CommonVideoStateCallback implements OnStateCallback {
    /**
     * Prepare events receive the media url plus varargs extras; the defaults ignore both.
     */
    @Override
    public void onStartPrepared(String url, Object... objects) {
    }

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    /**
     * Click callbacks come in inline and Fullscreen pairs, so overriding one of a pair leaves the
     * other empty; both need overriding to react in every mode.
     */
    @Override
    public void onClickStartIcon(String url, Object... objects) {
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, Object... objects) {
    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickResume(String url, Object... objects) {
    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {
    }

    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitSmallWidget(String url, Object... objects) {
    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {
    }

    /**
     * Touch-gesture callbacks for volume, position and light seeking do nothing by default.
     */
    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {
    }

    @Override
    public void onClickBlank(String url, Object... objects) {
    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {
    }

    /**
     * The changeUiTo methods come in Clear and Show pairs per player state and take no arguments;
     * the defaults leave the UI untouched.
     */
    @Override
    public void changeUiToCompleteClear() {
    }

    @Override
    public void changeUiToCompleteShow() {
    }

    @Override
    public void changeUiToPauseClear() {
    }

    @Override
    public void changeUiToPauseShow() {
    }

    @Override
    public void changeUiToPlayingBufferingClear() {
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
    }

    @Override
    public void changeUiToPlayingClear() {
    }

    @Override
    public void changeUiToPlayingShow() {
    }

    @Override
    public void changeUiToPrepareingClear() {
    }

    @Override
    public void changeUiToPreparingShow() {
    }

    /**
     * hideAllWidget, onMediaPause and onMediaPlaying are empty too, so pause and play changes go
     * unnoticed unless overridden.
     */
    @Override
    public void hideAllWidget() {
    }

    @Override
    public void onMediaPause() {
    }

    @Override
    public void onMediaPlaying() {
    }

    @Override
    public void onManualSwitchSharpness(int position) {
    }
}
