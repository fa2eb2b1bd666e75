package com.evernote.billing;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.evernote.billing.prices.Price;
import com.evernote.client.BaseAccount;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.jakewharton.rxrelay2.BehaviorRelay;

import java.util.HashMap;
import java.util.Map;

import billing.BillingProvider;
import io.reactivex.Observable;
import logging.Logger2;

/**
 * Base of the headless billing fragments, added to any {@link BetterFragmentActivity} (see
 * BillingUtil.getBillingFragment): keeps the prices in a relay that outlives the fragment
 * (one per kind of fragment), and the offer code the purchase is made under.
 */
public abstract class BillingFragment extends BetterFragment<BetterFragmentActivity> implements BillingFragmentInterface {

    protected static final Logger2 LOGGER = Logger2.forClass(BillingFragment.class);

    private static final Map<String, BehaviorRelay<Map<String, Price>>> PRICE_RELAYS = new HashMap<>();

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected String mOfferCode;

    /** The fragment for the account's store; offerCode is the offer the purchase is made under. */
    public static BillingFragment newInstance(BillingProvider providerType, BaseAccount account, String offerCode) {
        BillingFragment fragment = providerType == BillingProvider.WEB ? new WebBilling() : new GoogleBillingFragment();
        fragment.mOfferCode = offerCode;
        return fragment;
    }

    /** Key of this kind of fragment's price relay. */
    String getRxCacheKey() {
        return "BILLING_BEHAVIOR_RELAY_" + getClass().getName();
    }

    protected BehaviorRelay<Map<String, Price>> getPriceSubject() {
        synchronized (PRICE_RELAYS) {
            String key = getRxCacheKey();
            BehaviorRelay<Map<String, Price>> relay = PRICE_RELAYS.get(key);
            if (relay == null) {
                relay = BehaviorRelay.create();
                PRICE_RELAYS.put(key, relay);
            }
            return relay;
        }
    }

    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        return getPriceSubject().hide();
    }

    @Override
    public void updateOfferCode(String offerCode) {
        mOfferCode = offerCode;
    }

    @Override
    public Dialog buildDialog(int id) {
        return super.buildDialog(id);
    }
}
