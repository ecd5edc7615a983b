// Stand-in for Aria 3.x (not served): a URL and the file it downloads to.
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.inf.AbsNormalEntity;

public class DownloadEntity extends AbsNormalEntity {
    private final String downloadPath;

    public DownloadEntity(String url, String downloadPath) {
        super(url);
        this.downloadPath = downloadPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
