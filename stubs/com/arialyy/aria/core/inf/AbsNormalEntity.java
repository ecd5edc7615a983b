// Stand-in for Aria 3.x (not served): what a task fetches.
package com.arialyy.aria.core.inf;

public abstract class AbsNormalEntity {
    private final String url;

    protected AbsNormalEntity(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
