// Stand-in for jwenfeng PullToRefresh (com.jwenfeng.library.pulltorefresh, not served): the refresh/load-more callback.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
