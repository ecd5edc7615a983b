// Stand-in for the Lebo (Lelink) casting SDK (not served): searches for receivers and finds none: browse answers BROWSE_SUCCESS with an empty list on the main looper.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LelinkServiceManager {
    private static LelinkServiceManager instance;

    private IBrowseListener browseListener;
    private boolean browsing;

    public static synchronized LelinkServiceManager getInstance(Context context) {
        if (instance == null) instance = new LelinkServiceManager();
        return instance;
    }

    public void setOnBrowseListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void browse(int type) {
        browsing = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (browsing && browseListener != null) browseListener.onBrowse(IBrowseListener.BROWSE_SUCCESS, new ArrayList<>());
        });
    }

    public void stopBrowse() {
        browsing = false;
    }
}
