// Stand-in for the Alipay SDK's PayTask (SDK not rebuilt). Billing: a plain stand-in that answers
// unpaid ("6001", user cancelled) unless a test's own call to answerForTest says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String answer = "6001";
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", answer);
        result.put("memo", "9000".equals(answer) ? "" : "用户取消");
        result.put("result", "");
        return result;
    }

    public static void answerForTest(String resultStatus) {
        answer = resultStatus;
    }

    public static String lastOrderInfo() {
        return lastOrderInfo;
    }
}
