// Stand-in for the Lebo (Lelink) casting SDK (not served): plays on a connected receiver; as none is ever found, connect fails (onDisconnect) and the play controls have no receiver to act on.
package com.hpplay.sdk.source.api;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class LelinkPlayer {
    /** onDisconnect what: the connection could not be made. */
    public static final int CONNECT_ERROR_FAILED = 212010;

    private IConnectListener connectListener;
    private LelinkPlayerInfo dataSource;

    public LelinkPlayer(Context context) {
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void connect(LelinkServiceInfo info) {
        if (connectListener != null) connectListener.onDisconnect(info, CONNECT_ERROR_FAILED, 0);
    }

    public void disConnect(LelinkServiceInfo info) {
    }

    public List<LelinkServiceInfo> getConnectLelinkServiceInfos() {
        return new ArrayList<>();
    }

    public void setDataSource(LelinkPlayerInfo info) {
        dataSource = info;
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void seekTo(int position) {
    }

    public void setVolume(int percent) {
    }
}
