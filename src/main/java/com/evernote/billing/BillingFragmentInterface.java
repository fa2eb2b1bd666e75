package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evernote.billing.prices.Price;

import java.util.Map;

import io.reactivex.Observable;

/**
 * The headless fragment through which a screen shows prices and starts a purchase.
 */
public interface BillingFragmentInterface {

    /** Prices by internal SKU: the latest known, then each update. */
    Observable<Map<String, Price>> observePriceEvents();

    void purchaseItem(String internalSku, Activity activity);

    void updateOfferCode(String offerCode);

    Dialog buildDialog(int id);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
