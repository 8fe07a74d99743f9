/*
 * Wraps an Alipay payment. create binds an activity, setPayResultListener stores the listener, and
 * alPay runs PayTask.payV2 on a new thread, then maps the resultStatus string to one listener
 * method on the UI thread. The listener must be set before alPay's result arrives, because it is
 * called directly.
 */
package com.solmelix.yipark.tool;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 调起支付宝支付，并在主线程回报结果
 */
public class FastPay {

    private final Activity mActivity;
    private IAlPayResultListener mListener;

    /**
     * Private, so instances come only from create, which allows chained setup.
     */
    private FastPay(Activity activity) {
        mActivity = activity;
    }

    public static FastPay create(Activity activity) {
        return new FastPay(activity);
    }

    public FastPay setPayResultListener(IAlPayResultListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 在子线程把支付地址交给支付宝，结果码回到主线程：
     * 9000 成功，8000 处理中，6001 取消，6002 网络错误，其余失败
     */
    public void alPay(final String payUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(mActivity).payV2(payUrl, true);
                // A status missing from the map gives null, which matches no case and ends in
                // onPayFail.
                final String status = result.get("resultStatus");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {
                            mListener.onPaySuccess();
                        } else if ("8000".equals(status)) {
                            mListener.onPaying();
                        } else if ("6001".equals(status)) {
                            mListener.onPayCancel();
                        } else if ("6002".equals(status)) {
                            mListener.onPayConnectError();
                        } else {
                            mListener.onPayFail();
                        }
                    }
                });
            }
        }).start();
    }
}
