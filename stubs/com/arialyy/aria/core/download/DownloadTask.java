// Stand-in for Aria 3.x (not served): one download as the callbacks see it; its key is the URL.
package com.arialyy.aria.core.download;

public class DownloadTask {
    private final DownloadEntity entity;

    public DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    public String getKey() {
        return entity.getUrl();
    }

    public String getDownloadPath() {
        return entity.getDownloadPath();
    }
}
