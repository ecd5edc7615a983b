/*
 * Dialog fragment that lists casting devices by name and hands the tapped device to a listener.
 * setmDevices, which devicesConnect delegates to, copies the given list into mDevices and calls
 * refresh. refresh rebuilds the rows and title only once onCreateDialog has created the adapter.
 * onCreateDialog also calls refresh itself, so devices set before the dialog is shown still
 * appear.
 */
package com.bradano.bubugao.upnp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择投屏设备，搜索到新的设备时刷新列表
 */
public class SelectDeviceDialog extends DialogFragment {
    /**
     * Kept in the same order as the adapter rows, so the row index from a click maps straight to
     * its device.
     */
    private final List<LelinkServiceInfo> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private OnDeviceClickListener mDeviceClickListener;

    public interface OnDeviceClickListener {
        void onDeviceClick(LelinkServiceInfo info);
    }

    public void setmDevices(List<LelinkServiceInfo> devices) {
        mDevices.clear();
        // A null list empties the dialog and switches the title to the no-device message.
        if (devices != null) mDevices.addAll(devices);
        refresh();
    }

    public void devicesConnect(List<LelinkServiceInfo> devices) {
        setmDevices(devices);
    }

    public void setDeviceClickListener(OnDeviceClickListener listener) {
        mDeviceClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        refresh();
        return new AlertDialog.Builder(getActivity())
                .setTitle(title())
                .setAdapter(mAdapter, (dialog, which) -> {
                    if (mDeviceClickListener != null) mDeviceClickListener.onDeviceClick(mDevices.get(which));
                })
                .setNegativeButton("取消", null)
                .create();
    }

    private void refresh() {
        if (mAdapter == null) return;
        mAdapter.clear();
        for (LelinkServiceInfo info : mDevices) {
            mAdapter.add(info.getName());
        }
        if (getDialog() != null) getDialog().setTitle(title());
    }

    private String title() {
        return mDevices.isEmpty() ? "没有发现可投屏的设备" : "选择投屏设备";
    }
}
