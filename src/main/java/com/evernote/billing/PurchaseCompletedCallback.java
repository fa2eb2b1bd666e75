/*
 * Defines how purchase completion and purchase-service errors are reported, and DEFAULT sends both
 * to ResponseHandler. Callers that need no custom handling can use DEFAULT directly.
 */
package com.evernote.billing;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;

/**
 * A callback for publishing state changes due to the completion of a
 * purchase.
 */
public interface PurchaseCompletedCallback {
    void onPurchaseCompleted(Context context, AppAccountInfo user,
                             Consts.PurchaseState purchaseState,
                             String productId, long orderId, String nonce, String latestPurchaseToken);
    void onENPurchaseServiceException(AppAccountInfo user, ENPurchaseServiceException ex);

    PurchaseCompletedCallback DEFAULT = new PurchaseCompletedCallback() {
        @Override
        public void onPurchaseCompleted(Context context, AppAccountInfo user,
                                        Consts.PurchaseState purchaseState,
                                        String productId, long orderId, String nonce, String latestPurchaseToken) {
            // Only the context, user, purchase state and latest token are forwarded; the product
            // id, order id and nonce are replaced with null or 0.
            ResponseHandler.purchaseResponse(context, user, purchaseState, null, null, 0, null, latestPurchaseToken);
        }

        @Override
        public void onENPurchaseServiceException(AppAccountInfo user, ENPurchaseServiceException ex) {
            // Errors use the application context, because this method receives no context.
            ResponseHandler.handleError(Evernote.getAppContext(), user, ex);
        }
    };
}
