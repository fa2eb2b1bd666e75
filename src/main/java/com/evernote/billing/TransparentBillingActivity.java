/*
 * Starts a purchase for a single internal SKU from an activity with no visible content of its own.
 * onCreate reads the SKU and offer code from the intent, closing if the SKU is empty or no billing
 * fragment can be obtained. onStart subscribes to the fragment's price events, and when prices
 * arrive it buys the SKU if the account has a provider SKU for it, otherwise it finishes. onStop
 * disposes the subscription, so a purchase is only started while the activity is visible.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.CrashReporter;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import functionutils.RxDefaults;
import io.reactivex.functions.Consumer;

/**
 * An Activity that is transparent and just trigger the purchase.
 */
public class TransparentBillingActivity extends BetterFragmentActivity {
    /**
     * Intent extra keys that createIntent writes and onCreate reads back.
     */
    private static final String INTERNAL_SKU_TO_PURCHASE_EXTRA = "INTERNAL_SKU_TO_PURCHASE_EXTRA";
    private static final String OFFER_CODE_EXTRA = "OFFER_CODE_EXTRA";

    BillingFragmentInterface mBillingFragment;
    private Disposable mDisposable;
    /**
     * Internal SKU taken from the intent; onStart uses it both to check for a provider SKU and to
     * make the purchase.
     */
    private String mRequestedInternalSku;

    public static Intent createIntent(Context context, @NonNull String internalSkuToPurchase, @Nullable String offerCode) {
        // The offer code may be null and is passed unchanged to BillingUtil.getBillingFragment.
        return new Intent(context, TransparentBillingActivity.class).putExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA, internalSkuToPurchase)
                .putExtra(OFFER_CODE_EXTRA, offerCode);
    }

    @Override
    public Dialog buildDialog(int id) {
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        mRequestedInternalSku = getIntent().getStringExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA);
        String offerCode = getIntent().getStringExtra(OFFER_CODE_EXTRA);
        // An empty or missing SKU is reported as a runtime exception and the activity closes
        // before any billing setup.
        if (TextUtils.isEmpty(mRequestedInternalSku)) {
            finish();
            CrashReporter.reportRuntimeException(new IllegalArgumentException
                    ("No internal SKU found, exiting."));
            return;
        }

        mBillingFragment = BillingUtil.getBillingFragment(this, b, getAccount(), offerCode);
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity", null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDisposable = mBillingFragment.observePriceEvents().subscribeOn(rxschedulers.IoSchedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, Price>>() {
            @Override
            public void accept(Map<String, Price> stringPriceMap) throws Exception {
                // A null provider SKU means the account has nothing to buy for this internal SKU,
                // so the activity finishes without purchasing.
                String skuId = getAccount().getBillingInfo().getBillingProviderSku(mRequestedInternalSku);
                if (skuId != null) {
                    mBillingFragment.purchaseItem(mRequestedInternalSku, TransparentBillingActivity.this);
                } else {
                    finish();
                }
            }
        }, RxDefaults.ON_ERROR_MISSING, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    public boolean isPinLockable() {
        // Not pin-lockable, unlike RenewExpiringActivity, which returns true.
        return false;
    }
}
