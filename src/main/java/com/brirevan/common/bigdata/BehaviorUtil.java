/*
 * Forwards click, sign-in and sign-out events to one shared Behavior held in sBehavior, which
 * starts as the BehaviorCollector singleton until setBehaviorMode replaces it. init,
 * setFilterFunctions and setChannelId always configure BehaviorCollector directly, so they act on
 * the collector even while Umeng mode is selected.
 */
package com.brirevan.common.bigdata;

import android.content.Context;

import com.brirevan.bigdata.collector.BehaviorCollector;
import com.brirevan.bigdata.collector.config.BehaviorConfig;
import com.brirevan.bigdata.collector.encapsulation.entity.attr.UserAttr;

import java.util.HashMap;

/**
 * 用户行为统计入口
 */
public class BehaviorUtil {
    /**
     * 行为统计方式：友盟统计
     */
    public static final int MODE_UMENG = 0;

    private static Behavior sBehavior = BehaviorCollector.getInstance();

    private BehaviorUtil() {
    }

    public static void init(BehaviorConfig config) {
        BehaviorCollector.getInstance().init(config);
    }

    public static void setFilterFunctions(String filterJson) {
        BehaviorCollector.getInstance().setFilterFunctions(filterJson);
    }

    public static void setChannelId(String appId, String channel) {
        BehaviorCollector.getInstance().setChannelId(appId, channel);
    }

    public static void setBehaviorMode(int mode) {
        // Only 0 picks Umeng, and each call builds a new UmengBehavior; any other value, defined
        // or not, goes back to the collector singleton.
        sBehavior = mode == MODE_UMENG ? new UmengBehavior() : BehaviorCollector.getInstance();
    }

    public static void clickEvent(Context context, String businessId, String sceneId, HashMap<String, String> attrs) {
        sBehavior.clickEvent(context, businessId, sceneId, attrs);
    }

    public static void userSingIn(Context context, UserAttr userAttr) {
        sBehavior.userSingIn(context, userAttr);
    }

    public static void userSingOut(Context context) {
        sBehavior.userSingOut(context);
    }
}
