/*
 * A ConstraintLayout that acts as the on-screen remote for casting a media URL to a device found
 * through the shared LelinkHelper. initUpnp registers this view as the helper's UI and connect
 * listener and starts a delayed browse. Browse results arrive as onUpdateState code 1, which
 * refreshes the device dialog and connects to the first device when none is selected.
 * enterUpnpMode and switchUrl either open the device dialog or play the URL on the selected device
 * and show the view. Showing or hiding the view drives the UpnpStateListener enter and exit
 * callbacks through onVisibilityChanged, and detaching from the window releases the connection.
 */
package com.bradano.bubugao.upnp.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.bradano.bubugao.R;
import com.bradano.bubugao.upnp.IUIUpdateListener;
import com.bradano.bubugao.upnp.LelinkHelper;
import com.bradano.bubugao.upnp.utils.Logger;
import com.bradano.bubugao.upnp.utils.TimeUtils;

import java.util.List;

public class UpnpControlView extends ConstraintLayout implements View.OnClickListener, IConnectListener,
        IUIUpdateListener {

    public static final String TAG = "--->UpnpControlView";
    private ImageView mIvBack;
    private TextView mTvDevice;
    private SuperTextView mStvChange;
    private SuperTextView mStvExit;
    private SuperTextView mStvVolUp;
    private SuperTextView mStvVolDown;
    private FrameLayout mFlStartPause;
    private ImageView mIvStart;
    private ImageView mIvPause;
    private TextView mTvCurrentTime;
    private TextView mTvTotalTime;
    private SeekBar mSbProgress;
    /**
     * Field initializers run after the super constructor, so getContext() is already set here and
     * the helper is obtained before init() wires the buttons.
     */
    private LelinkHelper mLelinkHelper = LelinkHelper.getInstance(getContext());
    private SelectDeviceDialog mDeviceDialog;
    /**
     * Set by connect() as soon as a connection is requested. While null, enterUpnpMode and
     * switchUrl open the device dialog instead of playing. It is cleared by releaseUpnp,
     * disconnectUpnp and 500 ms after callback 3.
     */
    private LelinkServiceInfo mSelectedDevices;
    private boolean currentMute;
    /**
     * Starts at 30 and moves in steps of 5, so from the default it lands exactly on 0 and 100.
     * Callback 10 pushes it to the receiver only while it is still 30.
     */
    protected int currVolume = 30;
    private UpnpStateListener mUpnpStateListener;
    private String mUrl;

    public UpnpControlView(Context context) {
        this(context, null);
    }

    public UpnpControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpnpControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setUpnpStateListener(UpnpStateListener pUpnpStateListener) {
        mUpnpStateListener = pUpnpStateListener;
    }

    private void init(Context context) {
        // attachToRoot is true, so the inflated children become children of this view, and the
        // findViewById calls below resolve against that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_upnp_controler, this, true);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvDevice = (TextView) findViewById(R.id.tv_device_title);
        mStvChange = (SuperTextView) findViewById(R.id.stv_change_device);
        mStvExit = (SuperTextView) findViewById(R.id.stv_exit);
        mStvVolUp = (SuperTextView) findViewById(R.id.stv_vol_up);
        mStvVolDown = (SuperTextView) findViewById(R.id.stv_vol_down);
        mFlStartPause = (FrameLayout) findViewById(R.id.fl_start_n_pause);
        mIvStart = (ImageView) findViewById(R.id.iv_start);
        mIvPause = (ImageView) findViewById(R.id.iv_pause);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        mTvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mSbProgress = (SeekBar) findViewById(R.id.sb_progress);


        mIvBack.setOnClickListener(this);
        mStvChange.setOnClickListener(this);
        mStvExit.setOnClickListener(this);
        mStvVolUp.setOnClickListener(this);
        mStvVolDown.setOnClickListener(this);
        mFlStartPause.setOnClickListener(this);

        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the thumb is released, giving one seek per drag. The progress units
            // are whatever callback 25 set as max and progress.
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                mLelinkHelper.seekTo(progress);
            }
        });

    }

    public void setUrl(String pUrl) {
        mUrl = pUrl;
    }

    /**
     * After the first call only the URL is replaced, so listeners are registered and browsing is
     * started once per isInit cycle.
     */
    public void initUpnp(String pUrl) {
        if (isInit) {
            setUrl(pUrl);
            return;
        }
        Logger.test(TAG, "initUpnp " + pUrl);
        if (mLelinkHelper != null) {
            mLelinkHelper.setUIUpdateListener(this);
            mLelinkHelper.setActivityConenctListener(this);
            // 0x01F4 is 500 ms; browsing starts after that delay instead of synchronously.
            postDelayed(() -> mLelinkHelper.browse(0), 0x01F4);
        } else {
            Logger.test(TAG, "没有权限,无法初始化投屏组件");
        }
        setUrl(pUrl);
        isInit = true;
    }

    /**
     * The selection and title are recorded immediately, before any connect result arrives.
     * Callbacks 10 and 12 only log, so a failed connect still leaves this device selected.
     */
    private void connect(LelinkServiceInfo pInfo) {
        Logger.test(TAG, "connect click:" + pInfo.getName());
        if (mLelinkHelper != null) {
            Logger.test(TAG, "start connect:" + pInfo.getName());
            mLelinkHelper.connect(pInfo);
            mSelectedDevices = pInfo;
            mTvDevice.setText(pInfo.getName());
        } else {
            Logger.test(TAG, "未初始化或未选择设备");
        }
    }

    /**
     * Disconnects every device the helper reports as connected. A null list only logs.
     */
    private void disConnect() {
        List<LelinkServiceInfo> connectInfos = mLelinkHelper.getConnectInfos();
        if (mLelinkHelper != null && connectInfos != null) {
            for (LelinkServiceInfo info : connectInfos) {
                mLelinkHelper.disConnect(info);
            }
        } else {
            Logger.test(TAG, "未初始化或未选择设备");
        }
    }

    /**
     * Detaches both listeners so that helper callbacks no longer reach this view.
     */
    private void preChangeControl() {
        mLelinkHelper.setUIUpdateListener(null);
        mLelinkHelper.setActivityConenctListener(null);
    }

    public void enterUpnpMode() {
        if (mUrl != null) {
            enterUpnpMode(mUrl);
        }
    }

    /**
     * With no device selected, only the dialog is shown and pUrl is not stored. The dialog's click
     * handler then calls the no-argument enterUpnpMode, which plays whatever mUrl already holds.
     */
    public void enterUpnpMode(String pUrl) {
        if (mSelectedDevices == null) {
            showDevice();
        } else {
            setUrl(pUrl);
            mLelinkHelper.playNetMedia(pUrl, 102, null);
            setVisibility(VISIBLE);
            mPlayState = STATE_PLAYING;
            updatePlayingState(true);
        }
    }

    /**
     * Returns early for null or for the URL already set, so asking again for the current URL does
     * not restart playback.
     */
    public void switchUrl(String pUrl) {
        if (pUrl == null || pUrl.equals(mUrl)) {
            return;
        }
        if (mSelectedDevices == null) {
            showDevice();
        } else {
            setUrl(pUrl);
            mLelinkHelper.playNetMedia(pUrl, 102, null);
            setVisibility(VISIBLE);
            mPlayState = STATE_PLAYING;
            updatePlayingState(true);
        }
    }

    /**
     * Setting INVISIBLE triggers onVisibilityChanged, which resets the start and stop timestamps
     * and notifies the listener of the exit.
     */
    public void exitUpnpMode() {
        if (mLelinkHelper != null) {
            mLelinkHelper.stop();
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Same as disconnectUpnp, except that it also stops device browsing.
     */
    public void releaseUpnp() {
        mLelinkHelper.stopBrowse();
        mLelinkHelper.setUIUpdateListener(null);
        mLelinkHelper.setActivityConenctListener(null);
        disConnect();
        mSelectedDevices = null;
    }

    public void disconnectUpnp() {
        mLelinkHelper.setUIUpdateListener(null);
        mLelinkHelper.setActivityConenctListener(null);
        disConnect();
        mSelectedDevices = null;
    }

    /**
     * getContext() must be a FragmentActivity, or the cast throws. A fresh dialog is created on
     * each call.
     */
    protected void showDevice() {
        mDeviceDialog = new SelectDeviceDialog();
        mDeviceDialog.setmDevices(mLelinkHelper.getInfos());
        mDeviceDialog.show(((FragmentActivity) getContext())
                .getSupportFragmentManager(), "select_device_dialog");
        mDeviceDialog.setDeviceClickListener(pLelinkServiceInfo -> {
            // Reference comparison: clicking the instance already selected does nothing.
            if (pLelinkServiceInfo == mSelectedDevices) {
                return;
            }
            connect(pLelinkServiceInfo);
            enterUpnpMode();
        });
    }

    /**
     * true shows mIvStart and hides mIvPause; false does the reverse.
     */
    protected void updatePlayingState(boolean isPlaying) {
        if (isPlaying) {
            mIvStart.setVisibility(VISIBLE);
            mIvPause.setVisibility(INVISIBLE);
        } else {
            mIvStart.setVisibility(INVISIBLE);
            mIvPause.setVisibility(VISIBLE);
        }
    }

    public static final int STATE_ORIGIN = 0x10000;
    public static final int STATE_INIT = 0x10001;
    public static final int STATE_READY = 0x10002;
    public static final int STATE_PLAYING = 0x10003;
    public static final int STATE_PAUSE = 0x10004;
    public static final int STATE_STOP = 0x10005;
    private int mCurrentState = STATE_ORIGIN;
    /**
     * Toggles between PLAYING and PAUSE and decides whether the play/pause button resumes or
     * pauses.
     */
    private int mPlayState = STATE_PLAYING;
    /**
     * -1 means unset, 0 marks a user action (play/pause or exit click), and any other value is a
     * System.currentTimeMillis() timestamp. Callbacks 20 and 23 read these.
     */
    private long startTime = -0x01;
    private long stopTime = -0x01;

    public int getCurrentState() {
        return mCurrentState;
    }

    @Override protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The callback also fires for changes on ancestors; only this view's own changes are
        // handled.
        if (!(changedView instanceof UpnpControlView)){
            return;
        }
        // Only INVISIBLE counts as exit; every other visibility value reports entering.
        if (visibility == INVISIBLE) {
            startTime = -0x01;
            stopTime = -0x01;
            if (mUpnpStateListener != null) {
                mUpnpStateListener.onExitUpnpMode();
            }
        } else {
            if (mUpnpStateListener != null) {
                mUpnpStateListener.onEnterUpnpMode();
            }
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases on detach so the helper stops calling back into a view that is off screen.
        releaseUpnp();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {//返回
            if (mUpnpStateListener != null) {
                mUpnpStateListener.onUpnpBackPress();
            }
        } else if (id == R.id.stv_change_device) {//切换设备
            showDevice();
        } else if (id == R.id.stv_exit) {//退出投屏
            // A stop timestamp of 0 skips the short-stop check in callback 23, so the stop that
            // follows a user exit always hides the view.
            stopTime = 0x00;
            exitUpnpMode();
            if (mUpnpStateListener != null) {
                mUpnpStateListener.onExitUpnpMode();
            }
        } else if (id == R.id.stv_vol_up) {//音量加
            // The check comes before the step, so 95 becomes 100 and then further clicks are
            // ignored.
            if (currVolume < 100) {
                currVolume += 5;
                mLelinkHelper.setVolume(currVolume);
            }
        } else if (id == R.id.stv_vol_down) {//音量减
            if (currVolume > 0) {
                currVolume -= 5;
                mLelinkHelper.setVolume(currVolume);
            }
        } else if (id == R.id.fl_start_n_pause) {//播放 暂停
            // A start time of 0 survives callback 20, which replaces only -1, and it disables the
            // elapsed-time check in callback 23.
            startTime = 0x00;
            if (mPlayState != STATE_PLAYING) {
                mPlayState = STATE_PLAYING;
                updatePlayingState(true);
                if (mUpnpStateListener != null) {
                    mUpnpStateListener.onUpnpPlay();
                }
                mLelinkHelper.resume();
            } else {
                mLelinkHelper.pause();
                mPlayState = STATE_PAUSE;
                updatePlayingState(false);
                if (mUpnpStateListener != null) {
                    mUpnpStateListener.onUpnpPause();
                }
            }
        }
    }

    @Override public void onUpdateState(int state, Object object) {
        Logger.d(TAG, "IUIUpdateListener state:" + state + " text:" + object);
        switch (state) {
            case 1:
                // Waits 500 ms before reading the device list, then refreshes an open dialog and
                // auto-connects to the first device only if nothing is selected yet.
                postDelayed(() -> {
                    List<LelinkServiceInfo> infos = mLelinkHelper.getInfos();
                    if (mDeviceDialog != null) {
                        mDeviceDialog.devicesConnect(infos);
                    }
                    if (infos != null&&mSelectedDevices==null) {
                        if (infos.size() > 0) {
                            connect(infos.get(0));
                        }
                    }
                }, 0x01F4);
                break;
            case 2:
                Logger.test(TAG, "Auth错误");
                break;
            case 3:
                // Clearing the selection after 500 ms makes the next enterUpnpMode show the device
                // dialog again.
                postDelayed(() -> mSelectedDevices = null, 0x01F4);
                break;
            case 10:
                if (currVolume == 30) {
                    mLelinkHelper.setVolume(currVolume);
                }
                Logger.test(TAG, "connect success:" + object);
                Logger.d(TAG, "ToastUtil " + object);
                break;

            case 11:
                Logger.test(TAG, "disConnect success:" + object);
                Logger.d(TAG, "ToastUtil " + object);
                break;
            case 12:
                Logger.test(TAG, "connect failure:" + object);
                Logger.d(TAG, "ToastUtil " + object);
                break;
            case 27:
                // While loading, the button shows the pause icon, the same as the paused state.
                updatePlayingState(false);
                Logger.test(TAG, "callback loading");
                Logger.d(TAG, "ToastUtil 开始加载");
                break;
            case 20:
                setVisibility(VISIBLE);
                // Only the first start after a reset is recorded, so the stop window is measured
                // from the first play event.
                if (startTime == -0x01) {
                    startTime = System.currentTimeMillis();
                }
                Logger.d(TAG, "ToastUtil 开始播放");
                break;
            case 21:
                Logger.test(TAG, "callback pause");
                Logger.d(TAG, "ToastUtil 暂停播放");
                break;
            case 26:
                Logger.test(TAG, "callback error:" + object);
                break;
            case 22:
                Logger.test(TAG, "callback completion");
                Logger.d(TAG, "ToastUtil 播放完成");
                setVisibility(INVISIBLE);
                break;
            case 23:
                // a stop arriving shortly after playback started is ignored
                if (stopTime != 0x00) {
                    stopTime = System.currentTimeMillis();
                    if (startTime != 0x00) {
                        // For example, a start at 10000 and a stop at 11500 give 1500, which is
                        // under 2500, so the method returns without hiding the view and stopTime
                        // keeps 11500.
                        long elapsed = stopTime - startTime;
                        if (elapsed < 2500) {
                            Logger.test(TAG, "---->忽略此次停止");
                            return;
                        }
                    }
                }
                Logger.test(TAG, "callback stop");
                Logger.d(TAG, "ToastUtil 播放结束");
                setVisibility(INVISIBLE);
                // Resetting to -1 lets the next stop be timed again instead of being treated as a
                // user exit.
                stopTime = -0x01;
                break;
            case 28:
                Logger.test(TAG, "input screencode");
                break;
            case 24:
                Logger.test(TAG, "callback seek:" + object);
                Logger.d(TAG, "ToastUtil seek完成:" + object);
                break;
            case 29:
                Logger.test(TAG, "unsupport relevance data");
                break;
            case 25:
                Logger.test(TAG, "callback position update:" + object);
                // Expects a long array holding the duration first and the position second. Both
                // are narrowed to int for the SeekBar and the labels, so values above
                // Integer.MAX_VALUE wrap.
                long[] positions = (long[]) object;
                long duration = positions[0];
                long position = positions[1];
                Logger.d(TAG, "ToastUtil 总长度：" + duration + " 当前进度:" + position);
                mSbProgress.setMax((int) duration);
                mSbProgress.setProgress((int) position);
                mTvTotalTime.setText(TimeUtils.formatTimeHHmmss((int) duration));
                mTvCurrentTime.setText(TimeUtils.formatTimeHHmmss((int) position));
                break;
            default:
        }
    }

    @Override public void onUpdateText(String text) {

    }

    @Override public void onConnect(LelinkServiceInfo info, int extra) {

    }

    @Override public void onDisconnect(LelinkServiceInfo info, int what, int extra) {


    }

    /**
     * Set true by the first initUpnp. Because the field is public, callers can read or reset it to
     * force a full re-initialisation.
     */
    public boolean isInit = false;

    /**
     * All callbacks are invoked from click and visibility handlers on this view. onExitUpnpMode
     * can also come directly from the exit button.
     */
    public interface UpnpStateListener {
        void onExitUpnpMode();

        void onEnterUpnpMode();

        void onUpnpBackPress();

        void onUpnpPlay();

        void onUpnpPause();
    }
}
