package com.telrabex.yxjd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.cmnpay.api.IPayment;
import com.cmnpay.api.Payment;
import com.cmnpay.api.PaymentCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class Provider implements IPayment {

    private Context sContext;
    private Activity sActivity;
    private JSONObject sItemCodeMapping; // 购买码到计费点的映射

    public void init(Context context) {
        sContext = context;
        if (context instanceof Activity) sActivity = (Activity) context;

        GameInterface.initializeApp(sActivity);

        try {
            InputStream is = sContext.getAssets().open("payconfig");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;

            do {
                len = is.read(buf);

                if (len > 0) {
                    baos.write(buf, 0, len);
                }
            } while (len > 0);

            String content = new String(baos.toByteArray());
            sItemCodeMapping = new JSONObject(content);
        } catch (Exception ex) {
        }
    }

    private void doCmgameBuy(final String cmgame_paycode, final String cmgame_itemcode, final boolean cmgame_repeat, final String userdata, final PaymentCallback callback) {

        sActivity.runOnUiThread(new Runnable() {

            public void run() {
                GameInterface.doBilling(sActivity, true, cmgame_repeat,
                        cmgame_paycode, userdata,
                        new GameInterface.IPayCallback() {
                            @Override
                            public void onResult(int resultCode,
                                                 String resultMsg, Object arg) {
                                Log.d("SdKWrapper", "yxjd_buy result = "
                                        + resultCode);

                                switch (resultCode) {
                                    case 1: {
                                        Log.d("SdKWrapper", "yxjd_buy success");

                                        callback.onBuyProductOK(cmgame_itemcode);

                                        showToast();
                                        break;
                                    }
                                    case 0:
                                    case 2:
                                    case 3:
                                    case 10: {
                                        Log.d("SdKWrapper", "trans_buy fail. reason = " + resultCode);

                                        callback.onBuyProductFailed(cmgame_itemcode, 2, null);

                                        showToastFail();
                                        break;
                                    }
                                }
                            }
                        });
            }
        });
    }

    private void showToast() {
        final String show_toast = sItemCodeMapping.optString("toast", "");
        if (!TextUtils.isEmpty(show_toast)) {
            sActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(sContext, show_toast, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showToastFail() {
        final String show_toast = sItemCodeMapping.optString("toast_fail", "");
        if (!TextUtils.isEmpty(show_toast)) {
            sActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(sContext, show_toast, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void buy(final String itemCode, final String name, final String userdata, final PaymentCallback callback) {
        final String paycodeinfo = sItemCodeMapping.optString(itemCode);

        // 判断是否有映射，没有的话，使用itemCode作为计费点，repeat由name参数决定(为"0"时为false)
        String cmgame_paycode;
        String cmgame_itemcode;
        boolean cmgame_repeat;

        if (!TextUtils.isEmpty(paycodeinfo)) {
            String[] payinfo = paycodeinfo.split(",");
            cmgame_paycode = payinfo[0];
            cmgame_itemcode = itemCode;
            cmgame_repeat = payinfo[1].equalsIgnoreCase("1");
        } else {
            cmgame_paycode = itemCode;
            cmgame_itemcode = itemCode;
            if (name != null) cmgame_repeat = name.equals("0") ? false : true;
            else cmgame_repeat = true;
        }

        Log.d("SdKWrapper", "yxjd_buy click paycode = " + cmgame_paycode + ",repeat=" + cmgame_repeat);

        String skip_code = sItemCodeMapping.optString("gamecode");
        if (TextUtils.isEmpty(skip_code)) {
            doCmgameBuy(cmgame_paycode, cmgame_itemcode, cmgame_repeat, userdata, callback);
        } else {
            Payment.buy_direct(skip_code, "", null, new PaymentCallback() {
                public void onProductOrderOK(String itemCode) {
                }

                public void onProductOrderFail(String itemCode, int errCode, String errMsg) {
                }

                /**
                 * 直接支付成功回调函数
                 */
                @Override
                public void onBuyProductOK(String itemCode) {
                    Thread t = new Thread(
                            new Runnable() {
                                public void run() {
                                    // 真正触发支付
                                    doCmgameBuy(cmgame_paycode, cmgame_itemcode, cmgame_repeat, userdata, callback);
                                }
                            }
                    );
                    t.start();
                }

                /**
                 * 直接支付失败回调函数
                 */
                @Override
                public void onBuyProductFailed(String itemCode, int errCode, String errMsg) {
                    Thread t = new Thread(
                        new Runnable() {
                            public void run() {
                                // 直接支付失败时同样触发支付
                                doCmgameBuy(cmgame_paycode, cmgame_itemcode, cmgame_repeat, userdata, callback);
                            }
                        }
                    );
                    t.start();
                }
            });
        }
    }

    public void setCurrentActivity(Activity activity) {
        sActivity = activity;
    }

    public static void exitGame(final Activity activity) {
        GameInterface.exit(activity, new GameInterface.GameExitCallback() {

            public void onConfirmExit() {
                activity.finish();
                System.exit(0);
            }

            public void onCancelExit() {
            }
        });
    }
}
