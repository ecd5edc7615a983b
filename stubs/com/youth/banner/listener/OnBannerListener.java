// Stand-in for youth banner 1.4 (com.youth.banner, not served): click on the banner page at a position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
