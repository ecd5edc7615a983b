// Stand-in for Umeng share 6.x (not served): third-party sign-in on a phone without WeChat or QQ: getPlatformInfo answers onStart, then onError; only a test's own call to answerNextAuth makes the next one answer onComplete with its data.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    /** The action getPlatformInfo reports. */
    private static final int ACTION_GET_PROFILE = 2;

    private static Map<String, String> nextAuthData;

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /** For tests: the next getPlatformInfo answers onComplete with data (uid, screen_name, iconurl...). */
    public static void answerNextAuth(Map<String, String> data) {
        nextAuthData = data;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = nextAuthData;
        nextAuthData = null;
        listener.onStart(platform);
        if (data != null) {
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        } else {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("没有安装应用"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
