// Stand-in for the payment aggregator SDK's purchase callback, which no registry serves.
package com.cmnpay.api;

public interface PaymentCallback {
    void onBuyProductOK(String itemCode);

    void onBuyProductFailed(String itemCode, int errCode, String errMsg);
}
