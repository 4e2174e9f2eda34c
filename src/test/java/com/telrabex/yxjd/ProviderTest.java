/*
 * Runs Provider under Robolectric against GameInterface with doBilling shadowed, and checks which
 * paycode and repeat flag each item is billed with and what each payment outcome reports through
 * PaymentCallback and toasts. setUp resets the paid flag and builds a fresh activity and Provider
 * before every test. Purchases idle the main looper so that callbacks and toasts posted there run
 * before the assertions. The shadow keeps the last paycode and repeat in static fields, then
 * either answers result code 1 or calls through to GameInterface's own doBilling. The exit test
 * drives the dialog that GameInterface.exit builds.
 */
package com.telrabex.yxjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.cmnpay.api.PaymentCallback;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Robolectric applies shadows only to instrumented classes, so cn.cmgame must be listed for
 * ShadowGameInterface to replace GameInterface.doBilling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProviderTest.ShadowGameInterface.class, instrumentedPackages = "cn.cmgame")
public class ProviderTest {

    // paid when asked, else the stand-in's own answer
    @Implements(GameInterface.class)
    public static class ShadowGameInterface {
        static boolean paid;
        /**
         * setUp does not reset these, so each test can read only what its own latest purchase
         * wrote.
         */
        static String paycode;
        static boolean repeat;

        @Implementation
        public static void doBilling(Activity activity, boolean useSms, boolean repeat, String paycode, String userdata, GameInterface.IPayCallback callback) {
            ShadowGameInterface.paycode = paycode;
            ShadowGameInterface.repeat = repeat;
            // Otherwise GameInterface's own body runs, which answers code 2 with "unpaid".
            if (paid) callback.onResult(1, "paid", null);
            else reflector(Billing.class).doBilling(activity, useSms, repeat, paycode, userdata, callback);
        }
    }

    @ForType(GameInterface.class)
    interface Billing {
        @Static
        @Direct
        void doBilling(Activity activity, boolean useSms, boolean repeat, String paycode, String userdata, GameInterface.IPayCallback callback);
    }

    private Activity activity;
    private Provider provider;
    private String result;

    /**
     * Records each outcome as one string; a later callback overwrites it. For example, code 2 with
     * a null message for item vip gives "failed vip 2 null".
     */
    private final PaymentCallback callback = new PaymentCallback() {
        public void onBuyProductOK(String itemCode) {
            result = "ok " + itemCode;
        }

        public void onBuyProductFailed(String itemCode, int errCode, String errMsg) {
            result = "failed " + itemCode + " " + errCode + " " + errMsg;
        }
    };

    @Before
    public void setUp() {
        ShadowGameInterface.paid = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider = new Provider();
        provider.init(activity);
    }

    private void buy(String itemCode, String name) {
        provider.buy(itemCode, name, null, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartsAsTelraBexApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TelraBexApplication);
    }

    @Test
    public void unpaidMappedItemFailsWithToastFail() {
        buy("vip", null);
        // Expects code 2 with a null message, not GameInterface's "unpaid" text.
        assertEquals("failed vip 2 null", result);
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertEquals("002", ShadowGameInterface.paycode);
        assertFalse(ShadowGameInterface.repeat);
    }

    @Test
    public void paidMappedItemSucceedsWithToast() {
        ShadowGameInterface.paid = true;
        buy("gold", null);
        assertEquals("ok gold", result);
        assertEquals("Purchase complete", ShadowToast.getTextOfLatestToast());
        assertEquals("001", ShadowGameInterface.paycode);
        assertTrue(ShadowGameInterface.repeat);
    }

    @Test
    public void unmappedItemBillsItsOwnCode() {
        // A name of "0" is expected to bill without repeat; the null name below is expected to
        // bill with repeat.
        buy("300008", "0");
        assertEquals("300008", ShadowGameInterface.paycode);
        assertFalse(ShadowGameInterface.repeat);
        buy("300009", null);
        assertTrue(ShadowGameInterface.repeat);
    }

    @Test
    public void gamecodeBillsAfterUnpaidDirectPayment() throws Exception {
        // Adds a "gamecode" entry to Provider's private mapping by reflection. Field.get ignores
        // the instance when the field is static.
        Field mapping = Provider.class.getDeclaredField("sItemCodeMapping");
        mapping.setAccessible(true);
        ((JSONObject) mapping.get(provider)).put("gamecode", "g1");
        provider.buy("gold", null, null, callback);
        // Waits up to 200 × 10 ms = 2 s and idles the main looper on each round. It stops as soon
        // as a callback sets result, so an outcome that arrives after buy returns is still seen.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Payment.buy_direct answers failed with "unpaid". The expected final result carries a
        // null message instead, as the GameInterface failure does in the other tests.
        assertEquals("failed gold 2 null", result);
    }

    @Test
    public void cancelledExitLeavesActivityRunning() {
        Provider.exitGame(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button calls onCancelExit through the listener that GameInterface.exit
        // sets. Idling then lets the dialog's dismissal run before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
