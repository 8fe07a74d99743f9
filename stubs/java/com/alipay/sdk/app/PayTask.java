// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): a billing stand-in that takes no money
// and always answers unpaid (resultStatus 6001, "用户中途取消"). Only a test can make one payment
// answer paid (9000), through the package-private answerPaidOnce below.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
    /** For tests (same package, under src/test): set true to make the next payV2 answer 9000. */
    static final AtomicBoolean answerPaidOnce = new AtomicBoolean();

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaidOnce.getAndSet(false)) {
            result.put("resultStatus", "9000");
            result.put("memo", "订单支付成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
