package com.evernote.billing;

import android.app.Activity;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import io.reactivex.disposables.Disposable;

/**
 * Billing through the app store. The store cannot be reached in this build: its prices come from
 * BillingUtil's store stand-in (none), and a purchase only says that no store is available.
 */
public class GoogleBillingFragment extends BillingFragment {

    private Disposable mPrices;

    @Override
    public void onStart() {
        super.onStart();
        mPrices = getAccount().getBillingUtil().fetchGooglePlaySkuPrices()
                .subscribe(prices -> getPriceSubject().accept(prices),
                        e -> LOGGER.error("fetchGooglePlaySkuPrices failed", e));
    }

    @Override
    public void onStop() {
        if (mPrices != null) {
            mPrices.dispose();
        }
        super.onStop();
    }

    @Override
    public void purchaseItem(String internalSku, Activity activity) {
        LOGGER.info("purchaseItem - no app store; not bought: " + internalSku, null);
        ToastUtils.showShortMessage(R.string.toast_no_app_store);
    }

    @Override
    public int getDialogId() {
        return 4573;
    }

    @Override
    protected String getFragmentName() {
        return "GoogleBillingFragment";
    }
}
