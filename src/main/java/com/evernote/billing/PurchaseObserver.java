package com.evernote.billing;

import android.app.Activity;
import android.os.Handler;

import logging.Logger2;

/**
 * Base for listeners of purchase results. A Handler, when given, picks the thread the callbacks
 * run on.
 */
public abstract class PurchaseObserver {

    protected static final Logger2 LOGGER = Logger2.getLogger(PurchaseObserver.class);

    /**
     * May be null; postPurchaseStateChange then calls back on the caller's thread.
     */
    private final Handler mHandler;
    protected final Activity mActivity;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * This is the callback that is invoked when a purchase is processed.
     * @param purchaseState the purchase state of the item
     * @param productId  a string identifying a product
     * @param quantity   the quantity of items in the purchase
     * @param purchaseTime the time of the purchase
     * @param developerPayload extra data passed when originally creating the purchase
     * @param responseCode the response code of the purchase
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId,
                                               int quantity, long purchaseTime,
                                               String developerPayload, String responseCode);

    public abstract void onError(Exception e);


    /**
     * Packages a change to the purchase state into a Runnable and
     * posts it to the handler, or calls the callback directly when there is no handler.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
                                 final int quantity, final long purchaseTime,
                                 final String developerPayload, final String responseCode) {
        if (mHandler != null) {
            // Posting defers the callback to the handler's looper, so it runs after the current
            // call returns, not inside it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPurchaseStateChange(purchaseState, itemId, quantity,
                            purchaseTime, developerPayload, responseCode);
                }
            });
        } else {
            // Without a handler the callback runs synchronously on whatever thread reported the
            // change.
            onPurchaseStateChange(purchaseState, itemId, quantity,
                    purchaseTime, developerPayload, responseCode);
        }
    }
}
