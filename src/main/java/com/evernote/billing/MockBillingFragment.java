/*
 * Stands in for real billing while testing: it publishes a fixed price table 1.5 seconds after
 * each start and fakes a purchase with a progress dialog, a 3-second wait and a jump to the
 * tier-upgrade confirmation screen. The wait runs on its own thread and hands completion back to
 * mHandler, so the dialog and activity changes run where that handler runs. Completion runs only
 * while the fragment is still attached.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.billing.prices.MockPrice;
import com.evernote.billing.prices.Price;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.HashMap;
import java.util.Map;

public class MockBillingFragment extends BillingFragment {

    /**
     * Keyed by the plus and premium SKUs that RenewExpiredActivity asks for; there are no pro_one
     * entries.
     */
    public static final Map<String, Price> MOCK_PRICES = new HashMap<>();
    static {
        MOCK_PRICES.put("plus_1mon", new MockPrice("$1.99"));
        MOCK_PRICES.put("plus_1year", new MockPrice("$19.99"));
        MOCK_PRICES.put("premium_1mon", new MockPrice("$5.99"));
        MOCK_PRICES.put("premium_1year", new MockPrice("$59.99"));
    }

    static MockBillingFragment newInstance() {
        return new MockBillingFragment();
    }

    private ProgressDialog mProgressDialog;

    @Override
    public Dialog buildDialog(int id) {
        // 4576 is the id that purchaseItem shows; any other id falls through to the parent
        // fragment.
        switch (id) {
            case 4576:
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                return mProgressDialog;
            default:
                return super.buildDialog(id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ToastUtils.showText("getting prices ...", Toast.LENGTH_SHORT);
        // Prices arrive 1500 ms after onStart through the price subject, and the same shared map
        // is emitted on every start.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPriceSubject().accept(MOCK_PRICES);
            }
        }, 1500L);
    }

    @Override
    public void purchaseItem(final String internalSku, Activity activity) {
        betterShowDialog(4576);

        new Thread() {
            @Override
            public void run() {
                ToastUtils.showText("initiating purchase ... ", Toast.LENGTH_SHORT);

                // Any throwable from the sleep is ignored, so an interrupted wait goes straight on
                // to the completion step.
                try {
                    Thread.sleep(3000);
                } catch (Throwable t) {
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment that detached during the three-second wait skips completion
                        // and leaves mActivity untouched.
                        if (isAttachedToActivity()) {
                            betterRemoveAllDialogs();
                            ToastUtils.showText("You are testing using mock billing; you have " +
                                    "NOT actually upgraded!", Toast.LENGTH_LONG);
                            BillingUtil billingUtil = getAccount().getBillingUtil();
                            // mOfferCode goes with the SKU into the confirmation intent, and the
                            // host activity finishes once that screen is launched.
                            Intent intent = billingUtil
                                    .generateTierUpgradeConfirmationIntent(mActivity, internalSku,
                                            mOfferCode);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public int getDialogId() {
        return 4575;
    }

    @Override
    protected String getFragmentName() {
        return "MockBillingFragment";
    }

    private static final String MOCK_BILLING_BEHAVIOR_RELAY = "MOCK_BILLING_BEHAVIOR_RELAY";  // Rx Relay cache key

    @Override
    String getRxCacheKey() {
        return MOCK_BILLING_BEHAVIOR_RELAY;
    }
}
