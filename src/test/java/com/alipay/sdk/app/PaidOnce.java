package com.alipay.sdk.app;

/** For the payment test: makes the Alipay stand-in answer the next payment paid. */
public final class PaidOnce {
    public static void next() {
        PayTask.answerPaidOnce.set(true);
    }
}
