package providers;

import com.evernote.client.BaseAccount;

import billing2.BillingSubscription;
import logging.Logger2;

/**
 * Stand-in for the Google Play purchase provider: Play cannot be reached, so no purchase is ever
 * found or consumed (consumePurchase answers false and the caller retries later).
 */
public class BillingConsumer implements PurchaseProvider {

    protected static final Logger2 LOGGER = Logger2.forClass(BillingConsumer.class);

    private final BaseAccount mAccount;
    /** The Play item type this provider sells ("subs" or "inapp"). */
    private final String mItemType;

    public BillingConsumer(BaseAccount account, String itemType) {
        mAccount = account;
        mItemType = itemType;
    }

    /** Consumes a one-time purchase at the store; false: not consumed (store unavailable). */
    public boolean consumePurchase(String providerSku, String signedData, BillingSubscription subscription) {
        LOGGER.info("consumePurchase - store not available; not consumed: " + providerSku, null);
        return false;
    }

    @Override
    public String toString() {
        return "BillingConsumer(" + mItemType + ")";
    }
}
