package paymentflow;

import android.os.SystemClock;

/**
 * Keeps track of a purchase the user started: set when the payment screen opens.
 */
public final class PaymentFlowManager {

    private static final PaymentFlowManager INSTANCE = new PaymentFlowManager();

    private boolean paymentStarted;
    private long startedAt;

    private PaymentFlowManager() {
    }

    public static PaymentFlowManager getInstance() {
        return INSTANCE;
    }

    /** The payment screen was opened. */
    public synchronized void onPaymentActivityStarted() {
        paymentStarted = true;
        startedAt = SystemClock.elapsedRealtime();
    }
}
