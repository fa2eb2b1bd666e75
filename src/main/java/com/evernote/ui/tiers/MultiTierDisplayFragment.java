/*
 * Fragment showing summary cards for the paid tiers, from which the user can open a tier's detail
 * page or start a monthly or yearly purchase. onCreateView inflates a TierSummaryListItem for each
 * level between PREMIUM and BASIC, keeps the PLUS and PREMIUM cards, wires their click listeners
 * and applies any prices already held. Prices that arrive later go through applyPrices, which
 * validates them, stores them in the static prices field of TierPurchasingFragment and writes
 * monthly prices onto the cards. Purchase choices go through onPeriodicitySelected, which starts
 * the purchase and then logs and tracks the chosen plan.
 */
package com.evernote.ui.tiers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.billing.InternalSKUs;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.MaxWidthLinearLayout;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.DisplayUtil;
import com.obnevio.evertask.R;

import logging.Logger2;
import app.util.LogHelper;
import app.auth.ServiceLevel;
import text.StringBuilderHelper;

import java.util.Map;

public class MultiTierDisplayFragment extends TierPurchasingFragment {
    protected static final Logger2 LOG = new Logger2("MultiTierDisplayFragment", null);
    private static final int SPACING = DisplayUtils.dpToPx(15.0F);
    private EvernoteTextView dismissButton;
    private TierSummaryListItem plusItem;
    private TierSummaryListItem premiumItem;
    private View rootView;
    private MaxWidthLinearLayout tiersContainer;

    @Override
    void trackScreenEvent(String screenName) {
    }

    @Override
    protected String getFragmentName() {
        return "MultiTierDisplayFragment";
    }

    @Override
    protected void onNotOnline() {
        // Each card that exists switches to its learn-more state when offline.
        LOG.debug("addNotOnlineViewIfNeeded - called", null);
        if (plusItem != null) {
            plusItem.showLearnMore(mActivity);
        }
        if (premiumItem != null) {
            premiumItem.showLearnMore(mActivity);
        }
    }

    @Override
    protected void applyPrices(Map<String, Price> newPrices) {
        LOG.debug("pricesReceived - called", null);
        // An invalid map is dropped entirely, so the prices stored before stay in effect.
        if (!Price.isValidMap(newPrices, InternalSKUs.ALL_SKUS)) {
            LOG.warn("pricesReceived - isValidMap returned false; aborting", null);
            return;
        }
        // The field is static, so these prices outlive this view and are reused by configurePrices
        // when the view is rebuilt.
        TierPurchasingFragment.prices = newPrices;
        Price plusPrice = newPrices.get("plus_1mon");
        Price premiumPrice = newPrices.get("premium_1mon");
        LOG.debug("pricesReceived", null);
        // Either card may be null if its inflation failed or onCreateView has not run. A missing
        // SKU leaves that card without a price.
        if (this.plusItem != null && plusPrice != null) {
            this.plusItem.addMonthlyPrice(this.mActivity, plusPrice);
        }
        if (this.premiumItem != null && premiumPrice != null) {
            this.premiumItem.addMonthlyPrice(this.mActivity, premiumPrice);
        }
    }

    @Override
    protected void onPeriodicitySelected(ServiceLevel tier, boolean monthly) {
        // Logging and tracking happen only after a successful start. A level other than PLUS or
        // PREMIUM is started but not logged.
        if (!startPurchase(tier, monthly)) {
            LOG.warn("startPurchase - something went wrong in startPurchase; aborting", null);
        } else if (tier.equals(ServiceLevel.PLUS)) {
            if (monthly) {
                logTierSelection("buy_plus_monthly", "selected_plus_mo");
                trackPlanSelected("selected_plus_mo");
                return;
            }
            logTierSelection("buy_plus_yearly", "selected_plus_yr");
            trackPlanSelected("selected_plus_yr");
        } else if (tier.equals(ServiceLevel.PREMIUM)) {
            if (monthly) {
                logTierSelection("buy_premium_monthly", "selected_premium_mo");
                trackPlanSelected("selected_premium_mo");
                return;
            }
            logTierSelection("buy_premium_yearly", "selected_premium_yr");
            trackPlanSelected("selected_premium_yr");
        }
    }

    /**
     * Opens the carousel page of the tapped tier, where its full feature list shows.
     */
    void showDetailedFeatureList(ServiceLevel level) {
        // Does nothing unless the host activity is a NewTierCarouselActivity.
        if (mActivity instanceof NewTierCarouselActivity) {
            ((NewTierCarouselActivity) mActivity).animateToTier(level);
        }
    }

    void finishActivity() {
        // Skips the call when the fragment has no activity or the activity is already finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (debugMode) {
            LogHelper.appendAndLog(StringBuilderHelper.newBuilder("onCreateView - savedInstanceState is null = "), savedInstanceState == null, LOG, null);
        }
        this.rootView = inflater.inflate(R.layout.multi_tier_display_fragment, container, false);
        // Only non-tablet displays get the translucent top bar tint.
        if (!DisplayUtil.isTablet2()) {
            this.rootView.findViewById(R.id.top_bar).setBackgroundColor(this.mActivity.getResources().getColor(R.color.black_32_alpha));
        }
        EvernoteScrollView scrollView = (EvernoteScrollView) this.rootView.findViewById(R.id.multi_tier_scroll_view);
        this.tiersContainer = (MaxWidthLinearLayout) this.rootView.findViewById(R.id.tiers_container_view);
        this.dismissButton = (EvernoteTextView) this.rootView.findViewById(R.id.dismiss_multi_tier_button);
        // Clearing first keeps a recreated view from stacking duplicate cards. A spacer opens the
        // list and another follows each card.
        this.tiersContainer.removeAllViews();
        this.tiersContainer.addView(createSpacerView(SPACING));
        // Counts down from PREMIUM's value and stops before BASIC's. So PREMIUM's card comes
        // first, BASIC gets none, and any level valued in between also gets a card.
        for (int i = ServiceLevel.PREMIUM.getValue(); i > ServiceLevel.BASIC.getValue(); i--) {
            ServiceLevel sl = ServiceLevel.findByValue(i);
            TierSummaryListItem item;
            try {
                // Inflates through the fragment's inflater field rather than the method argument.
                // Any exception here or in prepareForServiceLevel is logged, and that level's card
                // is skipped.
                item = (TierSummaryListItem) this.inflater.inflate(R.layout.tier_summary_list_item, this.tiersContainer, false);
                item.prepareForServiceLevel(this.mActivity, sl);
            } catch (Exception ex) {
                LOG.error("refreshTierView - exception thrown: ", ex);
                item = null;
            }
            if (item != null) {
                if (sl.equals(ServiceLevel.PLUS)) {
                    this.plusItem = item;
                } else if (sl.equals(ServiceLevel.PREMIUM)) {
                    this.premiumItem = item;
                }
                this.tiersContainer.addView(item);
                this.tiersContainer.addView(createSpacerView(SPACING));
            }
        }
        this.dismissButton.setOnClickListener(new DismissClickListener(this));
        this.plusItem.setOnClickListener(new PlusTierClickListener(this));
        this.plusItem.setOnPurchaseClickListener(new PlusPurchaseClickListener(this));
        this.premiumItem.setOnClickListener(new PremiumTierClickListener(this));
        this.premiumItem.setOnPurchaseClickListener(new PremiumPurchaseClickListener(this));
        // Applies the static prices, which may hold values fetched while an earlier view existed.
        configurePrices(prices);
        // The page view is counted only on a fresh start, not when restoring saved state.
        if (savedInstanceState == null) {
            Tracker.trackPageView("/tiers/all");
        }
        return this.rootView;
    }
}
