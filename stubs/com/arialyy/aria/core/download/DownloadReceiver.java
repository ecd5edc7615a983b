// Stand-in for Aria 3.x (not served): Aria.download(obj): registers obj for task events, or makes a download.
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.Aria;

public class DownloadReceiver {
    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    public DownloadTarget load(String url) {
        return new DownloadTarget(url);
    }

    public void register() {
        Aria.register(obj);
    }

    public void unRegister() {
        Aria.unRegister(obj);
    }
}
