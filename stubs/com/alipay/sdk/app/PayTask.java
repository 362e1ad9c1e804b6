// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the real SDK is not served).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Alipay payment without Alipay: pay answers "not paid" (resultStatus 6001, cancelled by the
 * user). Only a test may make it answer paid (9000), through setPaidForTest.
 */
public class PayTask {
    /** What Alipay does for the merchant when a payment goes through: tells its server. */
    public interface Notifier {
        void paid(String orderInfo);
    }

    private static volatile boolean paidForTest;
    private static volatile Notifier notifier;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether following pay calls answer paid. */
    public static void setPaidForTest(boolean paid) {
        setPaidForTest(paid, null);
    }

    /**
     * For tests only: following pay calls answer paid, each first handing its order to notify,
     * which stands in for Alipay's notice to the merchant's server.
     */
    public static void setPaidForTest(boolean paid, Notifier notify) {
        paidForTest = paid;
        notifier = notify;
    }

    /**
     * Returns at once with no Alipay screen or network call, unlike the SDK's pay, which blocks
     * until the user finishes.
     */
    public String pay(String orderInfo) {
        if (paidForTest) {
            Notifier n = notifier;
            if (n != null) {
                n.paid(orderInfo);
            }
            return "resultStatus={9000};result={" + orderInfo + "};memo={}";
        }
        return "resultStatus={6001};result={};memo={not paid}";
    }
}
