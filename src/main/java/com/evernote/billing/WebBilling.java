package com.evernote.billing;

import android.app.Activity;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import io.reactivex.disposables.Disposable;

/**
 * Billing through the service's web billing: prices come from BillingUtil's web price map. The
 * payment itself cannot be reached in this build, so a purchase only says so.
 */
public class WebBilling extends BillingFragment {

    private Disposable mPrices;
    /** The web item code of the purchase a deep link asked for (e.g. "premium-1year"). */
    private String mItemCode;

    /** Keeps the item code (from a purchase deep link) for the next purchase. */
    public void setItemCode(String itemCode) {
        mItemCode = BillingUtil.getWebBillingItemCode(itemCode);
    }

    public String getItemCode() {
        return mItemCode;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPrices = getAccount().getBillingUtil().fetchWebSkuToPriceMap()
                .subscribe(prices -> getPriceSubject().accept(prices),
                        e -> LOGGER.error("fetchWebSkuToPriceMap failed", e));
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
        LOGGER.info("purchaseItem - web billing not reachable; not bought: " + internalSku + " (item " + mItemCode + ")", null);
        ToastUtils.showShortMessage(R.string.toast_no_app_store);
    }

    @Override
    public int getDialogId() {
        return 4574;
    }

    @Override
    protected String getFragmentName() {
        return "WebBilling";
    }
}
