/*
 * Broadcast receiver that checks the active network each time it fires and shows a toast when no
 * connected network is found.
 */
package com.bradano.bubugao.components.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.bradano.bubugao.utils.ToastUtil

/**
 * 网络变化监听：网络断开时提示
 */
class NetWorkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // A null activeNetworkInfo means there is no network at all; a network that exists but is
        // not connected is treated the same way.
        if (info == null || !info.isConnected) {
            ToastUtil.showToast(context, "网络连接已断开，请检查网络设置")
        }
    }
}
