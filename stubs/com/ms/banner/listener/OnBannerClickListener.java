// Stand-in for com.ms.banner (wenchaosong Banner, not served): click on the page at a position of the data list.
package com.ms.banner.listener;

import java.util.List;

public interface OnBannerClickListener {
    void onBannerClick(List datas, int position);
}
