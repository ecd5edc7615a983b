/*
 * Wraps the Lelink SDK as one app-wide instance: a service manager searches for cast devices, and
 * a player connects to one, pushes a network video and controls playback. Each successful search
 * replaces the kept device list. Search and connection events become state codes for a single UI
 * listener, and connection events are also passed to a single activity listener. Call getInstance
 * first, then browse, connect and playNetMedia; the playback controls act on whatever the player
 * is connected to.
 */
package com.bradano.bubugao.upnp;

import android.content.Context;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐播投屏：搜索设备、连接、推送网络视频并控制播放，状态通过 IUIUpdateListener 告诉界面。
 * 状态码：1 搜索完成，10 连接成功，11 断开连接，12 连接失败
 */
public class LelinkHelper {
    /**
     * Created lazily by getInstance and never cleared.
     */
    private static LelinkHelper sInstance;

    private final LelinkServiceManager mServiceManager;
    private final LelinkPlayer mLelinkPlayer;
    /**
     * The same list object for the helper's whole life; getInfos hands it out directly, so callers
     * see it cleared and refilled by later searches.
     */
    private final List<LelinkServiceInfo> mInfos = new ArrayList<>();
    /**
     * Only one listener of each kind is held: setting a new one replaces the old, and null turns
     * forwarding off.
     */
    private IUIUpdateListener mUIUpdateListener;
    private IConnectListener mActivityConnectListener;

    private LelinkHelper(Context context) {
        mServiceManager = LelinkServiceManager.getInstance(context);
        mServiceManager.setOnBrowseListener((resultCode, list) -> {
            // A failed search leaves the previous device list untouched and sends no update.
            if (resultCode != IBrowseListener.BROWSE_SUCCESS) return;
            mInfos.clear();
            if (list != null) mInfos.addAll(list);
            // State 1 tells the UI that getInfos now holds the new results.
            update(1, null);
        });
        mLelinkPlayer = new LelinkPlayer(context);
        mLelinkPlayer.setConnectListener(new IConnectListener() {
            @Override
            public void onConnect(LelinkServiceInfo info, int extra) {
                update(10, info.getName());
                if (mActivityConnectListener != null) mActivityConnectListener.onConnect(info, extra);
            }

            @Override
            public void onDisconnect(LelinkServiceInfo info, int what, int extra) {
                // A disconnect reported as CONNECT_ERROR_FAILED becomes 12 (connection failed);
                // any other reason becomes 11 (disconnected).
                update(what == LelinkPlayer.CONNECT_ERROR_FAILED ? 12 : 11, info.getName());
                if (mActivityConnectListener != null) mActivityConnectListener.onDisconnect(info, what, extra);
            }
        });
    }

    public static synchronized LelinkHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used, so the singleton built from it does not keep the
            // calling activity reachable.
            sInstance = new LelinkHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setUIUpdateListener(IUIUpdateListener listener) {
        mUIUpdateListener = listener;
    }

    public void setActivityConenctListener(IConnectListener listener) {
        mActivityConnectListener = listener;
    }

    public void browse(int type) {
        mServiceManager.browse(type);
    }

    public void stopBrowse() {
        mServiceManager.stopBrowse();
    }

    /** 搜索到的设备 */
    public List<LelinkServiceInfo> getInfos() {
        return mInfos;
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        return mLelinkPlayer.getConnectLelinkServiceInfos();
    }

    public void connect(LelinkServiceInfo info) {
        mLelinkPlayer.connect(info);
    }

    public void disConnect(LelinkServiceInfo info) {
        mLelinkPlayer.disConnect(info);
    }

    /** 推送网络视频，type 为媒体类型（102 视频） */
    public void playNetMedia(String url, int type, String screenCode) {
        // A new player info is built on each call; setDataSource and then start begin playback of
        // url on the connected device.
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.setType(type);
        info.setUrl(url);
        mLelinkPlayer.setDataSource(info);
        mLelinkPlayer.start();
    }

    public void pause() {
        mLelinkPlayer.pause();
    }

    public void resume() {
        mLelinkPlayer.resume();
    }

    public void stop() {
        mLelinkPlayer.stop();
    }

    public void seekTo(int position) {
        mLelinkPlayer.seekTo(position);
    }

    public void setVolume(int volume) {
        mLelinkPlayer.setVolume(volume);
    }

    private void update(int state, Object object) {
        // With no UI listener set, state changes are dropped.
        if (mUIUpdateListener != null) mUIUpdateListener.onUpdateState(state, object);
    }
}
