// Stand-in for the Alipay SDK's PayTask (a payment service): every payment answers unpaid (resultStatus 6001); only a test's own call to answerNextPay sets the answer of the next one.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus the next payV2 answers ("9000" paid). */
    public static synchronized void answerNextPay(String resultStatus) {
        nextStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextStatus == null ? "6001" : nextStatus);
            nextStatus = null;
        }
        result.put("memo", "9000".equals(result.get("resultStatus")) ? "" : "用户中途取消");
        return result;
    }
}
