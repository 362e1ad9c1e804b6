// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the real SDK is not served).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Alipay payment without Alipay: pay answers "not paid" (resultStatus 6001, cancelled by the
 * user). Only a test may make it answer paid (9000), through setPaidForTest.
 */
public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether following pay calls answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public String pay(String orderInfo) {
        if (paidForTest) {
            return "resultStatus={9000};result={" + orderInfo + "};memo={}";
        }
        return "resultStatus={6001};result={};memo={not paid}";
    }
}
