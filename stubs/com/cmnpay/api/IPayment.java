// Stand-in for the payment aggregator SDK's plug-in interface, which no registry serves.
package com.cmnpay.api;

import android.app.Activity;
import android.content.Context;

public interface IPayment {
    void init(Context context);

    void buy(String itemCode, String name, String userdata, PaymentCallback callback);

    void setCurrentActivity(Activity activity);
}
