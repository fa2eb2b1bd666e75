package session;

import java.util.UUID;

/**
 * One payment flow of the wallet: the payment screen starts a new session when it opens, so
 * the steps of one purchase (order, pay, status checks) share an id and a start time.
 */
public final class PaymentSession {

    private static final PaymentSession INSTANCE = new PaymentSession();

    private volatile String sessionId;
    private volatile long startMillis;

    private PaymentSession() {
    }

    public static PaymentSession getInstance() {
        return INSTANCE;
    }

    /** Begins a new payment session, replacing any earlier one. */
    public synchronized void start() {
        sessionId = UUID.randomUUID().toString();
        startMillis = System.currentTimeMillis();
    }
}
