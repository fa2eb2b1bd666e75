package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import app.broadcast.ContextDeviceKt;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.util.NotificationUtil;

import logging.Logger2;

/**
 * Dispatches purchase responses and purchase errors to the registered {@link PurchaseObserver}.
 */
public class ResponseHandler {
    protected static final Logger2 LOGGER = Logger2.getLogger(ResponseHandler.class);

    // The currently registered observer, if any.
    protected static PurchaseObserver sPurchaseObserver;

    /**
     * Register an instance of {@link PurchaseObserver} with the
     * {@link ResponseHandler}. The PurchaseObserver's callbacks will be
     * invoked when the server response is received.
     *
     * @param purchaseObserver The {@link PurchaseObserver} to register.
     */
    public static synchronized void register(PurchaseObserver purchaseObserver) {
        sPurchaseObserver = purchaseObserver;
    }

    /**
     * Unregister the current {@link PurchaseObserver}.
     *
     * @param purchaseObserver The {@link PurchaseObserver} to unregister.
     */
    public static synchronized void unregister(PurchaseObserver purchaseObserver) {
        // Clears the observer whatever is passed in, so unregistering a stale observer also
        // removes the current one.
        sPurchaseObserver = null;
    }

    /**
     * Posts a purchase state change to the registered {@link PurchaseObserver} on a background
     * thread, requests a sync for purchased or pending items when billing is not supported on
     * the account, and broadcasts the result.
     *
     * @param purchaseState     {@link com.evernote.billing.Consts.PurchaseState} of the transaction
     * @param productId         product ID of the item
     * @param purchaseTime      time of purchase
     * @param developerPayload  payload passed on to the observer
     * @param responseCode      response code passed on to the observer and used for the broadcast result
     */
    public static void purchaseResponse(final Context context, final AppAccountInfo acctInfo,
                                        final Consts.PurchaseState purchaseState, final String productId, final String signature, final long purchaseTime,
                                        final String developerPayload, final String responseCode) {
        // The work runs on a new thread and holds the class lock, so observer callbacks can't
        // overlap with register or unregister.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ResponseHandler.class) {
                    if(sPurchaseObserver != null) {
                        sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1,
                                purchaseTime, developerPayload, responseCode);
                    }
                    // A sync is requested only for purchased or pending states when the account's
                    // billing is not supported on this device.
                    if (!acctInfo.getAccount().getBillingInfo().isBillingSupported(context) &&
                            (Consts.PurchaseState.PURCHASED == purchaseState ||
                            Consts.PurchaseState.PENDING == purchaseState)) {
                        LOGGER.info("purchase was successfully sent to server", null);
                        // This check comes after acctInfo was already dereferenced above, so a
                        // null acctInfo fails before ever reaching it.
                        if (acctInfo != null) {
                            acctInfo.setLastPurchaseCompleted(System.currentTimeMillis());
                        } else {
                            LOGGER.warn("purchaseResponse - accountInfo is null; not calling setLastPurchaseCompleteTime", null);
                        }
                        SyncService.requestSync(Evernote.getAppContext(),
                                new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                                "billing successful," + getClass().getName());
                    }

                    // send broadcast to those who care about purchase resp
                    Intent intent = new Intent("com.obnevio.action.ACTION_PURCHASE_STATE_CHANGED");
                    // The broadcast always goes out, and "success" is derived from the response
                    // code rather than the purchase state.
                    intent.putExtra("success",
                            ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode));
                    ContextDeviceKt.sendEvernoteBroadcast(context, intent);
                }
            }
        }).start();
    }

    public static void handleError(Context context, AppAccountInfo accountInfo, Exception e) {
        // Reads the observer without the class lock, unlike purchaseResponse.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onError(e);
        }

        if (e instanceof ENPurchaseServiceException) {
            ENPurchaseServiceException enPurchaseServiceException = (ENPurchaseServiceException) e;
            // An already-premium error triggers a sync so the local account picks up the server
            // level.
            if (ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM.equals(enPurchaseServiceException.getErrorCode())) {
                SyncService.requestSync(Evernote.getAppContext(),
                        new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                        "user already premium," + ResponseHandler.class.getName());
            }
            // Only ENPurchaseServiceException produces a user notification; other exceptions go
            // just to the observer.
            NotificationUtil.notifyPurchaseFailure(context, accountInfo.getAccount(), e);
        }
    }

}
