/*
 * Exactly one of these is called for each alPay run, chosen by the result code.
 */
package com.solmelix.yipark.tool;

/**
 * 支付宝支付结果回调（在主线程调用）
 */
public interface IAlPayResultListener {

    void onPaySuccess();

    void onPaying();

    void onPayFail();

    void onPayCancel();

    void onPayConnectError();
}
