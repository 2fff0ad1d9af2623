// Stand-in for com.alipay.sdk.app.PayTask (the Alipay SDK, which no reachable registry serves).
// Billing goes through Alipay's app and servers, so this stand-in never pays: pay() answers
// "user cancelled" (resultStatus 6001). Only a test may change the answer, through
// setResultForTest; app code never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The answer of an order the user left unpaid. */
    public static final String RESULT_USER_CANCELLED = "resultStatus={6001};memo={User cancelled};result={}";

    private static volatile String resultForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param orderInfo the signed order
     * @param showLoading unused by this stand-in
     * @return "resultStatus={..};memo={..};result={..}"; here always an unpaid one
     */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo is ignored; the library sends it to Alipay and blocks.
        String result = resultForTest;
        return result != null ? result : RESULT_USER_CANCELLED;
    }

    /**
     * For tests only: the string pay() returns from now on; null restores the unpaid answer.
     */
    public static void setResultForTest(String result) {
        resultForTest = result;
    }
}
