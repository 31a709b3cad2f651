/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves.
 * Alipay is a billing service and is not rebuilt: pay() answers every order as unpaid, in the SDK's result
 * format "resultStatus={…};memo={…};result={…}" with the status 4000 (payment failed), never 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={支付宝支付不可用};result={}";
    }

    public String getVersion() {
        return "stand-in";
    }
}
