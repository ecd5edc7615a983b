/*
 * Base for the tracking back ends that BehaviorUtil switches between. Every method has an empty
 * body, so a subclass overrides only the events it records. Any call that the active subclass
 * leaves alone is dropped without an error.
 */
package com.brirevan.common.bigdata;

import android.content.Context;

import com.brirevan.bigdata.collector.encapsulation.entity.attr.UserAttr;

import java.util.HashMap;
import java.util.Map;

/**
 * 行为统计接口，实现：友盟统计（UmengBehavior）、大数据收集（BehaviorCollector）
 */
public abstract class Behavior {

    public void setDebugMode(boolean makeLog) {
    }

    public void setSessionTimeout(long millis) {
    }

    public void clickEvent(Context context, String businessId, String sceneId, HashMap<String, String> attrs) {
    }

    public void countEvent(Context ctx, String businessId, String sceneId, String from, HashMap<String, String> attrs) {
    }

    public void customEvent(Context ctx, String businessId, String sceneId, String from, HashMap<String, String> attrs) {
    }

    public void searchEvent(Context ctx, String businessId, String sceneId, String from, String keyword) {
    }

    public void onPageStart(String pageName) {
    }

    /**
     * attrs is a raw Map, so nothing checks the types of its keys and values for subclasses.
     */
    public void onPageEnd(String pageName, String businessId, String extra, Map attrs) {
    }

    public void onResume(Context ctx) {
    }

    public void onPause(Context ctx) {
    }

    public void userSingIn(Context ctx, UserAttr userInfo) {
    }

    public void userSingOut(Context ctx) {
    }
}
