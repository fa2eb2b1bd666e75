package providers;

/**
 * A store through which an account buys its subscription (Google Play, Amazon or the web
 * billing page). The stores cannot be reached in this build: every provider answers that nothing
 * was bought.
 */
public interface PurchaseProvider {
}
