/*
 * Stand-in for the payment service that RechargeActivity hands an order to (an outside billing
 * service that can't be had here). It answers every order unpaid; only a test's own call to
 * setPaidForTest changes that.
 */
package payment;

import android.app.Activity;
import android.util.Log;

public final class PaymentService {

    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean paidForTest;

    private PaymentService() {
    }

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void pay(Activity activity, int amount, Callback callback) {
        Log.i("PaymentService", "order of " + amount + " answered " + (paidForTest ? "paid" : "unpaid"));
        callback.onResult(paidForTest);
    }
}
