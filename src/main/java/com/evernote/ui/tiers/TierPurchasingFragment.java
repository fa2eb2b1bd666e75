package com.evernote.ui.tiers;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.DisplayUtil;
import com.obnevio.evertask.R;

import java.util.Map;

import app.auth.ServiceLevel;
import logging.Logger2;

/**
 * Base of the tier screens shown by the tier carousel: one tier's features and purchase buttons
 * ({@link TierExplanationFragment}) or the Plus and Premium cards side by side
 * ({@link MultiTierDisplayFragment}).
 *
 * <p>It keeps the tier being shown and how the screen was opened (arguments), the last valid price
 * map shared by every purchasing fragment, and the purchase path: a chosen tier and period is turned
 * into an internal SKU and handed to the host activity through {@link PurchaseCallback}.
 *
 * <p>Subclasses say how prices are shown ({@link #applyPrices}), what is shown when no prices can be
 * had ({@link #onNotOnline}), what happens once a period was picked ({@link #onPeriodicitySelected})
 * and which screen is tracked ({@link #trackScreenEvent}).
 */
public abstract class TierPurchasingFragment extends BetterFragment<BetterFragmentActivity> {
    protected static final Logger2 LOG = new Logger2("TierPurchasingFragment", null);

    private static final String ARG_SERVICE_LEVEL = "ARG_SERVICE_LEVEL";
    private static final String ARG_HIGHLIGHTED_FEATURE = "ARG_HIGHLIGHTED_FEATURE";
    private static final String ARG_OFFER_CODE = "ARG_OFFER_CODE";
    private static final String ARG_HEADLESS = "ARG_HEADLESS";
    private static final String ARG_SINGLE_BUTTON = "ARG_SINGLE_BUTTON";
    private static final String ARG_FROM_TSD = "ARG_FROM_TSD";

    /**
     * The last valid price map received by any purchasing fragment (SKU to price), or null while
     * none arrived yet. Shared, so a page created later in the carousel can show prices at once.
     */
    static Map<String, Price> prices;

    /** Hands a chosen internal SKU to the screen that runs the purchase. */
    public interface PurchaseCallback {
        void onPurchaseRequested(String internalSku);
    }

    /** Same contract as {@link PurchaseCallback}, for hosts outside the tier carousel. */
    public interface PurchaseListener {
        void onPurchaseRequested(@Nullable String internalSku);
    }

    protected final boolean debugMode = false;
    /** Opened on its own (not inside the carousel selection): phone layout and a back button. */
    protected boolean headlessMode;
    protected boolean isTablet;
    /** Show one purchase button instead of the monthly and yearly pair. */
    protected boolean singlePurchaseButton;
    /** Opened from the tier-selection dialog (TSD) card. */
    protected boolean startedFromTsd;
    protected LayoutInflater inflater;
    protected ServiceLevel mServiceLevel;
    protected String mHighlightedFeature;
    protected String mCommerceOfferCode;

    /**
     * One tier's page. {@code headless} marks a page opened outside the carousel selection.
     * The account is the host's; it is read back through {@link #getAccount()}.
     */
    public static TierPurchasingFragment newInstance(BaseAccount account, ServiceLevel level,
            String highlightedFeature, String commerceOfferCode, boolean headless) {
        TierExplanationFragment fragment = new TierExplanationFragment();
        fragment.setArguments(buildArgs(level, highlightedFeature, commerceOfferCode, headless, false));
        return fragment;
    }

    /** One tier's page with default options. */
    public static TierPurchasingFragment newDefaultInstance(BaseAccount account, ServiceLevel level,
            String highlightedFeature, String commerceOfferCode) {
        return newInstance(account, level, highlightedFeature, commerceOfferCode, false);
    }

    /** The Plus and Premium cards on one page. */
    public static TierPurchasingFragment newCombinedInstance(BaseAccount account,
            String highlightedFeature, String commerceOfferCode) {
        MultiTierDisplayFragment fragment = new MultiTierDisplayFragment();
        fragment.setArguments(buildArgs(null, highlightedFeature, commerceOfferCode, false, false));
        return fragment;
    }

    private static Bundle buildArgs(ServiceLevel level, String highlightedFeature,
            String commerceOfferCode, boolean headless, boolean singleButton) {
        Bundle args = new Bundle();
        if (level != null) {
            args.putInt(ARG_SERVICE_LEVEL, level.getValue());
        }
        args.putString(ARG_HIGHLIGHTED_FEATURE, highlightedFeature);
        args.putString(ARG_OFFER_CODE, commerceOfferCode);
        args.putBoolean(ARG_HEADLESS, headless);
        args.putBoolean(ARG_SINGLE_BUTTON, singleButton);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_SERVICE_LEVEL)) {
                mServiceLevel = ServiceLevel.findByValue(args.getInt(ARG_SERVICE_LEVEL));
            }
            mHighlightedFeature = args.getString(ARG_HIGHLIGHTED_FEATURE);
            mCommerceOfferCode = args.getString(ARG_OFFER_CODE);
            headlessMode = args.getBoolean(ARG_HEADLESS, false);
            singlePurchaseButton = args.getBoolean(ARG_SINGLE_BUTTON, false);
            startedFromTsd = args.getBoolean(ARG_FROM_TSD, false);
        }
        isTablet = DisplayUtil.isTablet2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses inflate their own views; this only keeps the inflater for later rebuilds.
        this.inflater = inflater;
        return null;
    }

    // ---------------------------------------------------------------- subclass hooks

    /** No prices can be had (offline or the store never answered). */
    protected abstract void onNotOnline();

    /** Shows a valid price map. */
    protected abstract void applyPrices(Map<String, Price> skuToPriceMap);

    /** The user picked a tier and a billing period. */
    protected abstract void onPeriodicitySelected(ServiceLevel serviceLevel, boolean isSelectionMonthly);

    /** Tracks the screen this page stands for; {@code method} names the caller for logs. */
    abstract void trackScreenEvent(String method);

    // ---------------------------------------------------------------- prices and purchase

    /**
     * Shows the given prices, or the offline state when there are none. A non-empty map becomes
     * the shared {@link #prices}.
     */
    protected void configurePrices(@Nullable Map<String, Price> skuToPriceMap) {
        if (!isAttachedToActivity()) {
            return;
        }
        if (skuToPriceMap == null || skuToPriceMap.isEmpty()) {
            onNotOnline();
            return;
        }
        prices = skuToPriceMap;
        applyPrices(skuToPriceMap);
    }

    /** The carousel moved to this page. */
    public void onFragmentVisible() {
        trackScreenEvent("onFragmentVisible");
    }

    /** Rebuilds the price views from the shared price map. */
    public void refreshPurchaseViews() {
        configurePrices(prices);
    }

    /** An empty view {@code heightPx} high, used between list rows. */
    protected View createSpacerView(int heightPx) {
        View spacer = new View(mActivity);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return spacer;
    }

    /** Logs which purchase button was pressed ({@code action}) and the plan it stands for. */
    protected void logTierSelection(String action, String planLabel) {
        Tracker.trackEvent("upgrade_tier", action, planLabel);
    }

    /** Tracks the chosen plan, with the feature the screen was opened for when there is one. */
    protected void trackPlanSelected(String planLabel) {
        Tracker.trackEvent("payment", planLabel,
                mHighlightedFeature != null ? mHighlightedFeature : "android");
    }

    /** The internal SKU of a tier and period, or null for tiers that cannot be bought. */
    @Nullable
    static String skuFor(ServiceLevel serviceLevel, boolean monthly) {
        if (serviceLevel == null) {
            return null;
        }
        switch (serviceLevel) {
            case PLUS:
                return monthly ? "plus_1mon" : "plus_1year";
            case PREMIUM:
                return monthly ? "premium_1mon" : "premium_1year";
            case PRO:
                return monthly ? "pro_one_1mon" : "pro_one_1year";
            default:
                return null;
        }
    }

    /**
     * Hands the SKU of the tier and period to the host. False when the tier cannot be bought or no
     * host takes purchases.
     */
    protected boolean startPurchase(ServiceLevel serviceLevel, boolean monthly) {
        String sku = skuFor(serviceLevel, monthly);
        if (sku == null) {
            LOG.warn("startPurchase - no SKU for serviceLevel = " + serviceLevel, null);
            return false;
        }
        if (mActivity instanceof PurchaseCallback) {
            ((PurchaseCallback) mActivity).onPurchaseRequested(sku);
            return true;
        }
        if (mActivity instanceof PurchaseListener) {
            ((PurchaseListener) mActivity).onPurchaseRequested(sku);
            return true;
        }
        LOG.warn("startPurchase - host takes no purchases; aborting", null);
        return false;
    }

    /**
     * Lets the user pick monthly or yearly billing for a tier, then calls
     * {@link #onPeriodicitySelected}. Without both prices it goes straight to the default period.
     */
    protected void showPeriodicitySelectionDialog(final ServiceLevel serviceLevel, final boolean defaultMonthly) {
        if (!isAttachedToActivity()) {
            return;
        }
        Price monthly = null;
        Price yearly = null;
        if (prices != null) {
            String monthlySku = skuFor(serviceLevel, true);
            String yearlySku = skuFor(serviceLevel, false);
            monthly = monthlySku != null ? prices.get(monthlySku) : null;
            yearly = yearlySku != null ? prices.get(yearlySku) : null;
        }
        if (monthly == null || yearly == null) {
            onPeriodicitySelected(serviceLevel, defaultMonthly);
            return;
        }
        final SubscriptionPickerDialog picker = new SubscriptionPickerDialog(mActivity, serviceLevel, monthly, yearly);
        if (!picker.isInitialized()) {
            onPeriodicitySelected(serviceLevel, defaultMonthly);
            return;
        }
        picker.setSubscriptionPickerListener(new SubscriptionPickerDialog.SubscriptionPickerListener() {
            @Override
            public void onPlanSelected(Price selectedPrice, boolean isMonthlySubscription) {
                picker.dismiss();
                onPeriodicitySelected(serviceLevel, isMonthlySubscription);
            }

            @Override
            public void onCancelled() {
                picker.dismiss();
            }
        });
        picker.show();
        picker.readjustWidth(mActivity);
    }

    /** A plain error dialog whose button only closes it. */
    protected AlertDialog buildErrorDialog(int messageRes) {
        return new AlertDialog.Builder(mActivity)
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok, new DismissDialogClickListener(this))
                .create();
    }
}
