/*
 * Adapts the app's Behavior analytics interface to the Umeng SDK by forwarding each call to a
 * static MobclickAgent method, so callers stay independent of the vendor. Parameters that Umeng's
 * calls take no slot for, such as sceneId, are dropped. Sign-in and sign-out do nothing.
 */
package com.brirevan.common.bigdata;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.brirevan.bigdata.collector.encapsulation.entity.attr.UserAttr;
import com.brirevan.bigdata.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description <p> umeng统计sdk接口</p>
 */
public class UmengBehavior extends Behavior {

    @Override
    public void setDebugMode(boolean makeLog) {
        MobclickAgent.setDebugMode(makeLog);
    }

    /**
     * 设置session连续的间隔时间，单位为毫秒。
     */
    @Override
    public void setSessionTimeout(long millis) {
        MobclickAgent.setSessionContinueMillis(millis);
    }

    @Override
    public void clickEvent(Context context, String businessId, String sceneId, HashMap<String, String> attrs) {
        // Only the event id is sent; attrs and sceneId are ignored.
        MobclickAgent.onEvent(context, businessId);
    }

    @Override
    public void countEvent(Context ctx, String businessId, String sceneId, String from, HashMap<String, String> attrs) {
        // attrs become the event's key-value properties.
        MobclickAgent.onEvent(ctx, businessId, attrs);
    }

    @Override
    public void customEvent(Context ctx, String businessId, String sceneId, String from, HashMap<String, String> attrs) {
        MobclickAgent.onEvent(ctx, businessId, attrs);
    }

    @Override
    public void searchEvent(Context ctx, String businessId, String sceneId, String from, String keyword) {
        // The from value is sent as the event label; keyword is not reported.
        MobclickAgent.onEvent(ctx, businessId, from);
    }

    @Override
    public void onPageStart(String pageName) {
        LogUtils.i(pageName);
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName, String businessId, String extra, Map attrs) {
        LogUtils.i(pageName);
        // Only the page name is passed, and it should match the name given to onPageStart so the
        // two calls pair up.
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume(Context ctx) {
        MobclickAgent.onResume(ctx);
    }

    @Override
    public void onPause(Context ctx) {
        MobclickAgent.onPause(ctx);
    }

    /**
     * Left empty, so user attributes never reach Umeng.
     */
    @Override
    public void userSingIn(Context ctx, UserAttr userInfo) {
    }

    @Override
    public void userSingOut(Context ctx) {
    }
}
