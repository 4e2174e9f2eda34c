// Stand-in for the payment aggregator SDK's direct payment, which no registry serves.
// It bills nothing: every purchase answers unpaid.
package com.cmnpay.api;

public class Payment {

    public static void buy_direct(String itemCode, String name, String userdata, PaymentCallback callback) {
        callback.onBuyProductFailed(itemCode, 2, "unpaid");
    }
}
