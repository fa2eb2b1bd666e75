/*
 * Shows one subscription tier's explanation screen inside a tier carousel: a title and
 * description, a list of the tier's features, and purchase buttons whose prices can arrive later.
 * Nearly every path ends in refreshTierView, reached through syncThenRefresh from onCreateView,
 * onResume and onPaymentInfoChanged; it clears and rebuilds the purchase row and the feature list
 * each time, so running it again gives the same screen. Prices reach the buttons in two ways: a
 * price map from the carousel activity's observable, handled by configurePriceUiNoStore, and a
 * PaymentInfoModel pushed through PaymentInfoListener, which also decides whether paid tiers show
 * a purchase row at all. Many layout and label choices depend on the static flags of the
 * Tiers*Test classes. A purchase click opens NewPaymentActivity directly or goes through
 * PaymentActivity.launchYearly, depending on CommerceConfig's target level.
 */
package com.evernote.ui.tiers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.font.FontFamily;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.AppPreferences2.AccountLimits;
import com.evernote.payment.NewPaymentActivity;
import com.evernote.payment.PaymentActivity;
import com.evernote.tiers.Feature;
import com.evernote.tiers.TierFeatures;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.DrawableUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import commerce.CommerceConfig;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import logging.Logger2;
import app.auth.ServiceLevel;
import paymentflow.PaymentFlowManager;
import com.evernote.payment.PaymentActivity.PaymentCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends TierPurchasingFragment, from which it takes the shared state used here, such as
 * mServiceLevel, mActivity, inflater, prices and isTablet, and the purchase helpers; implementing
 * PaymentInfoListener lets NewTierCarouselActivity deliver a PaymentInfoModel to
 * onPaymentInfoChanged.
 */
public class TierExplanationFragment extends TierPurchasingFragment implements PaymentInfoNotifier.PaymentInfoListener {
    protected static final Logger2 LOG = new Logger2("TierExplanationFragment", null);

    /**
     * Height of the spacer views placed at the top and bottom of the feature list, 12 dp converted
     * to pixels once when the class loads.
     */
    private static final int LIST_SPACING = DisplayUtils.dpToPx(12.0f);
    /**
     * Fixed height for the monthly and yearly buttons; their widths come from layout weights
     * instead.
     */
    private static final int BUTTON_HEIGHT = DisplayUtils.dpToPx(52.0f);

    /**
     * The account's current level, re-read at the start of every refreshTierView and compared
     * against mServiceLevel, the level this fragment describes.
     */
    private ServiceLevel userServiceLevel;
    private View rootView;
    private View descriptionAndFeatureContainer;
    /**
     * purchaseView holds the purchase buttons and is emptied on every refresh; outerPurchaseView
     * wraps it and also holds the promotion banner, and is never emptied.
     */
    private LinearLayout purchaseView;
    private LinearLayout outerPurchaseView;
    /**
     * Holds the spacers, an optional highlight card and the feature rows, all rebuilt on each
     * refresh.
     */
    private LinearLayout featureListView;
    /**
     * Keys into the price map for the viewed tier, set in onCreateView; for BASIC neither is
     * assigned.
     */
    private String yearlySkuKey;
    private String monthlySkuKey;
    /**
     * Feature classes already shown in featureListView; refreshTierView clears it together with
     * the views, so each rebuild deduplicates from scratch.
     */
    private Set<String> addedFeatureClasses = new HashSet<>();
    /**
     * The single purchase button built by addSinglePurchaseButton; it stays null when the monthly
     * and yearly pair is built instead.
     */
    private TierSelectionButtonView singlePurchaseButton2;
    private TierSelectionButtonView monthlyButton;
    private TierSelectionButtonView yearlyButton;
    /**
     * Promotion banner, created at most once and kept across refreshes because its parent,
     * outerPurchaseView, is not cleared.
     */
    private TextView promotionView;
    /**
     * Price subscription opened in onStart and disposed in onStop.
     */
    private Disposable subscription;
    /**
     * Latest model from onPaymentInfoChanged; while it is null, refreshTierView hides the purchase
     * row for paid tiers.
     */
    private PaymentInfoModel paymentInfoModel;

    private TextView tierLevelTextView;
    private Toolbar toolbar;
    private View headerView;
    private TextView titleView;
    private TextView descriptionView;
    private View dividerView;
    /**
     * Registered with the carousel at most once, so each transition step animates this fragment a
     * single time.
     */
    private TierCarouselActivity.TransitionListener transitionListener;

    /**
     * Fades in the rows that matter for a carousel transition, from 30% to full opacity over 250
     * ms, and the single purchase button from 40%. Rows tagged BASIC never animate; any other row
     * animates when it matches the viewed level, when upgrading, or when the no-plus test flag is
     * set. It is static and takes the fragment explicitly so the transition listener can call it.
     */
    static void animateFeatureRows(TierExplanationFragment fragment, boolean upgrading) {
        if (fragment.featureListView != null) {
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            for (int i = 0; i < fragment.featureListView.getChildCount(); i++) {
                // Each child of the list is a wrapper and the row itself is found by the list_item
                // id, so spacers and the highlight card fail the instanceof test below and are
                // skipped.
                View listItem = fragment.featureListView.getChildAt(i)
                    .findViewById(R.id.list_item);
                if (listItem instanceof BaseFeatureListItemSimplified) {
                    // The cast assumes every simplified row carries its ServiceLevel as the view
                    // tag.
                    ServiceLevel itemLevel = (ServiceLevel) listItem.getTag();
                    if (itemLevel != ServiceLevel.BASIC && (
                        itemLevel == fragment.mServiceLevel
                            || upgrading
                            || TiersNoPlusTest.disablePlusTier())) {
                        // Alpha is set to the start value right away so the row does not show at
                        // full opacity before the posted animation begins.
                        listItem.setAlpha(0.3f);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(listItem, "alpha", 0.3f, 1.0f);
                        animator.setDuration(250L);
                        // Each playTogether call adds this animator to the set, so every animator
                        // gathered in the loop starts at the same moment.
                        animatorSet.playTogether(animator);
                    }
                }
            }
            if (fragment.singlePurchaseButton2 != null) {
                fragment.singlePurchaseButton2.setAlpha(0.4f);
                ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.singlePurchaseButton2, "alpha", 0.4f, 1.0f);
                animator.setDuration(250L);
                animatorSet.playTogether(animator);
            }
            // Posting defers the start until the list's queued UI-thread work has run; the set is
            // posted even when no row qualified.
            fragment.featureListView.post(new StartAnimatorRunnable(fragment, animatorSet));
        }
    }

    /**
     * Fills the monthly and yearly buttons, or the single button, from a price map keyed by SKU.
     * Monthly prices go in with index 0 and yearly ones with index 1 plus a savings label. An
     * invalid map falls back to price-less labels only when BillingUtil.isAmazon() is true;
     * otherwise it only logs and leaves the buttons as they were, which after
     * addMonthlyAndYearlyButtons means hidden.
     */
    private void configurePriceUiNoStore(Map<String, Price> skuToPriceMap) {
        if (Price.isValidMap(skuToPriceMap, monthlySkuKey, yearlySkuKey)) {
            final Price monthlyPrice = skuToPriceMap.get(monthlySkuKey);
            final Price yearlyPrice = skuToPriceMap.get(yearlySkuKey);
            // Storing the map lets refreshTierView hand it to configurePrices again after it
            // rebuilds the buttons.
            prices = skuToPriceMap;

            if (monthlyButton != null) {
                if (mServiceLevel == ServiceLevel.PLUS) {
                    if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                        monthlyButton.setPlusNoTracksButton(mActivity, monthlyPrice.getPriceString(), 0);
                    } else {
                        monthlyButton.setPlusButton(mActivity, monthlyPrice.getPriceString(), 0, null);
                    }
                } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                    if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                            monthlyButton.setPremiumNoTracksButton(mActivity, monthlyPrice.getPriceString(), 0, null);
                    } else {
                        monthlyButton.setPremiumButton(mActivity, monthlyPrice.getPriceString(), 0, null);
                    }
                } else if (mServiceLevel == ServiceLevel.PRO) {
                    if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                        monthlyButton.setProNoTracksButton(mActivity, monthlyPrice.getPriceString(), 0, null);
                    } else {
                        monthlyButton.setProButton(mActivity, monthlyPrice.getPriceString(), 0, null);
                    }
                }
            }

            if (yearlyButton != null) {
                // An empty savings string selects the generic best-value label; any other value is
                // formatted into the save_money string.
                final String monthlySavings = Price.getYearlySavings(monthlyPrice, yearlyPrice);
                String savedMoneyMsg;
                if (TextUtils.isEmpty(monthlySavings)) {
                    savedMoneyMsg = mActivity.getResources().getString(R.string.best_value);
                } else {
                    savedMoneyMsg = mActivity.getResources().getString(R.string.save_money, monthlySavings);
                }
                if (mServiceLevel == ServiceLevel.PLUS) {
                    yearlyButton.setPlusButton(mActivity, yearlyPrice.getPriceString(), 1, savedMoneyMsg);
                } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                    yearlyButton.setPremiumButton(mActivity, yearlyPrice.getPriceString(), 1, savedMoneyMsg);
                } else if (mServiceLevel == ServiceLevel.PRO) {
                    yearlyButton.setProButton(mActivity, yearlyPrice.getPriceString(), 1, savedMoneyMsg);
                }
            }

            // The buttons become visible only here, after their prices are set, since
            // addMonthlyAndYearlyButtons creates them GONE.
            if (monthlyButton != null) monthlyButton.setVisibility(View.VISIBLE);
            if (yearlyButton != null) yearlyButton.setVisibility(View.VISIBLE);
            if (singlePurchaseButton2 != null) {
                singlePurchaseButton2.setVisibility(View.VISIBLE);
                // The per-month CTA passes no subtitle while the billed-annually variant adds that
                // string; with neither flag the button keeps the label from
                // addSinglePurchaseButton.
                if(TiersPriceCtaTest.showPerMonthCta()) {
                    setPerMonthPrice(yearlyPrice, null);
                } else if(TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                    setPerMonthPrice(yearlyPrice, getString(R.string.billed_annually));
                }

                if (TiersVisualChangesTest.showUpsellsNoTracks() && mServiceLevel == ServiceLevel.PLUS) {
                    singlePurchaseButton2.setBackground(mActivity.getResources()
                            .getDrawable(R.drawable.green_border_background));
                    singlePurchaseButton2.setTextColor(R.color.premium_tier_green);
                }

                // On tablets the no-tracks layout narrows the purchase row to a fixed width and
                // centers it.
                if(TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                    applyNoTracksWidth(purchaseView);
                }
            }

        } else if (BillingUtil.isAmazon()) {
            LOG.debug("pricesReceived - skuToPriceMap is empty and provider is Amazon; using hard-coded strings", null);
            showPricesWhenPricingNeverAvailable();
        } else {
            LOG.error("pricesReceived - skuToPriceMap is NOT valid and we are NOT using Amazon billing", null);
        }
    }

    /**
     * Appends one row per feature, skipping any feature whose featureClass is already in
     * addedFeatureClasses. The first pass removes such features from the caller's list itself, so
     * the list must be modifiable and comes back changed. Repeats inside one list are caught by
     * the second check, because each class is recorded as soon as its row is added: for [A, B, A]
     * with nothing added yet, the first pass keeps all three, then A and B are added and the
     * second A is skipped.
     */
    private void addFeatureListItems(List<Feature> messageIds) {
        Iterator<Feature> iterator = messageIds.iterator();
        while (iterator.hasNext()) {
            Feature id = iterator.next();
            if (addedFeatureClasses.contains(id.featureClass)) {
                iterator.remove();
            }
        }
        for (int i = 0; i < messageIds.size(); i++) {
            Feature feature = messageIds.get(i);

            if (feature == null) {
                LOG.warn("createListItemAndAddToScrollView - feature and/or serviceLevel is null; aborting!", null);
                continue;
            }

            if (addedFeatureClasses.contains(feature.featureClass)) {
                LOG.debug("createListItemAndAddToScrollView - already added a feature with class = " +
                        feature.featureClass + "; aborting!", null);
                continue;
            }
            ViewGroup featureListItem;
            // Either upsell flag selects the simplified row layout; otherwise the older
            // BaseFeatureListItem row is inflated and bound directly.
            if(TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                featureListItem = (LinearLayout) inflater.inflate(R.layout.tier_list_item_upsells_clean, featureListView, false);
                final BaseFeatureListItemSimplified mFeatureListItem = featureListItem.findViewById(R.id.list_item);

                // A highlighted feature is shown in its own section at the top of the list
                if(mHighlightedFeature != null && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
                 // The row is bound with no highlight and with single-tier mode off, since the
                 // highlighted feature gets its own card from addFeatureHighlight.
                 mFeatureListItem.bindFeature(mServiceLevel, feature, null, false);

                } else {
                // Single-tier mode is read only from a TierCarouselActivity host; any other host
                // counts as false.
                boolean isSingleTierCarousel = (mActivity instanceof TierCarouselActivity) ?
                ((TierCarouselActivity) mActivity).isSingleTierMode() :
                false;
                mFeatureListItem.bindFeature(mServiceLevel, feature, mHighlightedFeature, isSingleTierCarousel);
                }
            } else {
                featureListItem = (BaseFeatureListItem) inflater.inflate(R.layout.tier_feature_new_list_item, featureListView, false);
                ((BaseFeatureListItem) featureListItem).bindFeature(mServiceLevel, feature, mHighlightedFeature);
            }

            // The list's own layout params are narrowed on each row added; repeating it gives the
            // same width every time.
            if(TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                applyNoTracksWidth(featureListView);
            }
            featureListView.addView(featureListItem);
            // Recording the class only after addView is what makes later repeats, in this call or
            // in later calls, skip.
            addedFeatureClasses.add(feature.featureClass);
        }
    }

    /**
     * Builds the monthly and yearly buttons side by side in purchaseView, both hidden until prices
     * arrive. Widths come from weights: each button weighs 1.0 and the gap 0.1, so each button
     * gets 1/2.1 of the row, about 47.6%, and the gap about 4.8%.
     */
    private void addMonthlyAndYearlyButtons() {
        monthlyButton = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                // The monthly click passes true as isSelectionMonthly; the yearly listener below
                // passes false.
                TierExplanationFragment.this.onPeriodicitySelected(mServiceLevel, true);
            }
        });
        View spaceBetweenButtons = new View(mActivity);
        yearlyButton = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                TierExplanationFragment.this.onPeriodicitySelected(mServiceLevel, false);
            }
        });

        // The order of these calls sets the on-screen order: monthly, gap, yearly.
        purchaseView.addView(monthlyButton);
        purchaseView.addView(spaceBetweenButtons);
        purchaseView.addView(yearlyButton);

        // Zero width with a weight lets LinearLayout share out the horizontal space by weight
        // alone.
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        spaceBetweenButtons.setLayoutParams(spaceParams);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, BUTTON_HEIGHT, 1.0f);
        monthlyButton.setLayoutParams(buttonParams);
        LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(0, BUTTON_HEIGHT, 1.0f);
        yearlyButton.setLayoutParams(buttonParams2);

        monthlyButton.setVisibility(View.GONE);
        yearlyButton.setVisibility(View.GONE);
    }

    /**
     * Builds the one purchase button for a paid tier, labelled from both the viewed tier and the
     * user's current level, and adds a promotion banner above the row when the SKU data names a
     * promotion. refreshTierView calls it only when paymentInfoModel is set, which the promotion
     * lookup below relies on.
     */
    private void addSinglePurchaseButton() {
        singlePurchaseButton2 = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
        // BASIC has no case, so the button keeps its inflated default look.
        switch (mServiceLevel) {
            case PLUS:
                singlePurchaseButton2.setPlusExtendButton(mActivity, getAccount().getInfo().getServiceLevel());
                break;
            case PREMIUM:
                singlePurchaseButton2.setPremiumExtendButton(mActivity, getAccount().getInfo().getServiceLevel());
                break;
            case PRO:
                singlePurchaseButton2.setProExtendButton(mActivity, getAccount().getInfo().getServiceLevel());
                break;
        }
        singlePurchaseButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With PRO as the commerce target level, the click opens NewPaymentActivity
                // directly with the yearly method and the model's SKU and tier data; otherwise
                // PaymentActivity.launchYearly picks the route and reports back through the
                // callback.
                if (CommerceConfig.getTargetServiceLevel() == ServiceLevel.PRO) {
                    // Without a model nothing opens in this branch, though the click is still
                    // tracked below.
                    if (paymentInfoModel != null) {
                        boolean isRevokeIncentive = false;
                        String activityCode = "";
                        boolean fromExternal = false;
                        // Incentive, activity code and the external-entry flag come only from a
                        // NewTierCarouselActivity host; any other host sends false, an empty code
                        // and false.
                        if (mActivity instanceof NewTierCarouselActivity) {
                            isRevokeIncentive = ((NewTierCarouselActivity) mActivity).isCommerceIncentiveRevokable();
                            activityCode = ((NewTierCarouselActivity) mActivity).getCommerceActivityCode();
                            Intent intent = ((NewTierCarouselActivity) mActivity).getIntent();
                            // A host with no intent counts as not external.
                            fromExternal = (intent != null) && intent.getBooleanExtra("extra_commerce_from_external", false);
                        }
                        WeakReference<Activity> activityRef = new WeakReference<>(mActivity);
                        ServiceLevelSkuData serviceLevelSkuData = paymentInfoModel.getServiceLevelSkuData(mServiceLevel);
                        TierData tierData = paymentInfoModel.getTierData();
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            // The extra keys are the contract with the payment screen, so they
                            // must match the keys it reads.
                            Intent intent = new Intent(activity, NewPaymentActivity.class);
                            intent.putExtra("servicelevel", mServiceLevel);
                            intent.putExtra("paymentOfferCode", mCommerceOfferCode);
                            intent.putExtra("paymentMethod", "paymentIntentExtraYearly");
                            intent.putExtra("paymentData", serviceLevelSkuData);
                            intent.putExtra("tierData", tierData);
                            intent.putExtra("revokeIncentive", isRevokeIncentive);
                            intent.putExtra("activityCode", activityCode);
                            intent.putExtra("from_external", fromExternal);
                            // PaymentFlowManager is told the payment screen started, then the tier
                            // screen finishes so Back from payment does not land here.
                            activity.startActivity(intent);
                            PaymentFlowManager.getInstance().onPaymentActivityStarted();
                            activity.finish();
                        }
                    }
                } else {
                    WeakReference<Activity> activityRef = new WeakReference<>(mActivity);
                    PaymentActivity.launchYearly(activityRef,
                            mServiceLevel,
                            mCommerceOfferCode,
                            getAccount().getInfo(), new PaymentCallback() {
                                // newPayment closes the tier screen; oldPayment keeps it open and
                                // falls back to the periodicity dialog for the viewed tier.
                                @Override
                                public void newPayment() {
                                    mActivity.finish();
                                }

                                @Override
                                public void oldPayment() {
                                    if (mServiceLevel == null) {
                                        LOG.debug("addSinglePurchaseButton/onClick - mServiceLevel is null; aborting!", null);
                                        return;
                                    }

                                    LOG.debug("addSinglePurchaseButton/onClick - single purchase button clicked for mServiceLevel = " +
                                            mServiceLevel.name(), null);
                                    showPeriodicitySelectionDialog(mServiceLevel, false);
                                }
                            }
                    );
                }
                // Tracking runs after either branch on every click, whether or not a payment
                // screen opened.
                if (mServiceLevel == ServiceLevel.PRO) {
                    Tracker.trackEvent("payment", "click_upgrade_pro", "android", null);
                } else if (mServiceLevel == ServiceLevel.PLUS) {
                    Tracker.trackEvent("payment", "click_upgrade_plus", "android", null);
                } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                    Tracker.trackEvent("payment", "click_upgrade_premium", "android", null);
                }
            }
        });
        // The banner text is the promotionName from the viewed tier's SKU data; missing SKU data
        // or an empty name means no banner.
        String promotionName = null;
        if (paymentInfoModel.getServiceLevelSkuData(mServiceLevel) != null) {
            promotionName = paymentInfoModel.getServiceLevelSkuData(mServiceLevel).promotionName;
        }
        if (!TextUtils.isEmpty(promotionName)) {
            // The null check keeps repeated refreshes from stacking a new banner each time.
            if (promotionView == null) {
                promotionView = new TextView(getContext());
                promotionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                promotionView.setTextColor(Color.parseColor("#E76D00"));
                promotionView.setGravity(Gravity.CENTER);
                promotionView.setBackgroundResource(R.drawable.new_tier_promotion_bg);
                promotionView.setText(promotionName);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                        DisplayUtils.dpToPx(180), DisplayUtils.dpToPx(26));
                itemParams.gravity = Gravity.CENTER_HORIZONTAL;
                itemParams.topMargin = DisplayUtils.dpToPx(10);
                // Index 0 places the banner above purchaseView inside outerPurchaseView; it is 180
                // by 26 dp, centered, with a 10 dp top margin.
                outerPurchaseView.addView(promotionView, 0, itemParams);
            }
        }
        // Added last, so it follows any views already in purchaseView; refreshTierView has emptied
        // the row just before.
        purchaseView.addView(singlePurchaseButton2);
        purchaseView.setVisibility(View.VISIBLE);
    }

    /**
     * Narrows a view to the no-tracks width and centers it by editing its existing LinearLayout
     * params in place; a view with any other kind of params is left as it is.
     */
    private void applyNoTracksWidth(@NonNull View view) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            itemParams.width = (int) mActivity.getResources().getDimension(R.dimen.tier_list_width_without_tracks);
            itemParams.gravity = Gravity.CENTER;
        }
    }

    /**
     * Shown when no prices can be used: both pair buttons get empty price strings with plain
     * monthly and yearly texts, and the yearly one carries the best-value label. Both pair buttons
     * must exist; if either is missing it logs, and only the single button, when present, is made
     * visible.
     */
    private void showPricesWhenPricingNeverAvailable() {
        if (monthlyButton != null && yearlyButton != null) {
            final String bestValueText = mActivity.getResources().getString(R.string.best_value);
            // PLUS picks the plus yearly style; any other level, BASIC included, gets the premium
            // yearly style.
            if (mServiceLevel == ServiceLevel.PLUS) {
                if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksButton(mActivity, "", 0, null);
                } else {
                    monthlyButton.setPlusButton(mActivity, "", 0, null);
                }
                yearlyButton.setPlusButton(mActivity, "", 1, bestValueText);
            } else {
                if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksButton(mActivity, "", 0, null);
                } else {
                    monthlyButton.setPlusButton(mActivity, "", 0, null);
                }
                yearlyButton.setPremiumButton(mActivity, "", 1, bestValueText);
            }
            monthlyButton.setPriceText(mActivity.getResources().getString(R.string.monthly));
            monthlyButton.setVisibility(View.VISIBLE);
            yearlyButton.setPriceText(mActivity.getResources().getString(R.string.yearly));
            yearlyButton.setVisibility(View.VISIBLE);
        } else {
            LOG.error("pricesReceived - skuToPriceMap is empty and buttons are null!", null);
        }

        if (singlePurchaseButton2 != null) {
            singlePurchaseButton2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row's children are left in place; every caller in refreshTierView has already removed
     * them.
     */
    private void hidePurchaseView() {
        purchaseView.setVisibility(View.GONE);
        LOG.debug("hidePurchaseView - called", null);
    }

    /**
     * Refreshes the view, first running a single sync only for a free account: not PRO or PREMIUM,
     * not a business user, not on trial and with no premium status. Any other account refreshes at
     * once on the calling thread.
     */
    private void syncThenRefresh() {
        boolean syncNecessary = getAccount().getInfo().getServiceLevel() != ServiceLevel.PRO
                && !getAccount().getInfo().isBusinessUser()
                && getAccount().getInfo().getServiceLevel() != ServiceLevel.PREMIUM
                && !getAccount().getInfo().isOnTrial()
                && getAccount().getInfo().isPremiumStatusNone();
        if (syncNecessary) {
            // Sync in the background, then refresh on the main thread
            Action syncAction = new Action() {
                @Override
                public void run() throws Exception {
                    SyncService.syncOnce(getAccount());
                }
            };
            // The io scheduler keeps the blocking sync off the UI thread. If syncOnce throws, the
            // completion action does not run, so no refresh comes from this path; a completion
            // arriving after the fragment has left its activity is stopped by the attachment check
            // in refreshTierView.
            RxJavaPlugins.onAssembly(new CompletableFromAction(syncAction))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            refreshTierView();
                        }
                    });
        } else {
            refreshTierView();
        }
    }

    /**
     * Rebuilds the whole screen for the viewed tier: header texts, purchase row, prices and
     * feature list. It runs from onCreateView, onResume and each payment info change, so every
     * part it builds is cleared first and a second run gives the same views. It logs and stops
     * when either level is unknown or the fragment is not attached.
     */
    private void refreshTierView() {
        userServiceLevel = getAccount().getInfo().getServiceLevel();
        if (mServiceLevel == null || userServiceLevel == null || !isAttachedToActivity()) {
            LOG.error("refreshTierView - sanity check failed; aborting", null);
            return;
        }
        if (debugMode) {
            LOG.debug("refreshTierView - viewing service level = " + mServiceLevel.name() +
                    "; user service level = " + userServiceLevel.name() +
                    "; mCommerceOfferCode = " + mCommerceOfferCode, null);
        }

        // The listener is added only once, so one transition step runs the animation once.
        if(transitionListener == null && TiersSingleViewTransitionTest.doTransitionAnimation() && mActivity instanceof TierCarouselActivity) {
            transitionListener = new TierCarouselActivity.TransitionListener() {
                @Override
                public void onTransitionStep(boolean upgrading) {
                    animateFeatureRows(TierExplanationFragment.this, upgrading);
                }
            };
            ((TierCarouselActivity) mActivity).addTransitionListener(transitionListener);
        }

        // On screens no wider than the carousel's max width, title and description start hidden;
        // setTitleAndDescription below may show them again.
        if (DisplayUtils.getScreenWidthPx() <= TierCarouselActivity.carouselMaxWidthPx) {
            titleView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }
        // With either upsell flag, tablets (unless no-tracks) and single-tier carousels keep a
        // black, regular-weight title without a description; everyone else loses both texts.
        if(TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            if ((isTablet && !TiersVisualChangesTest.showUpsellsNoTracks())
                || ((mActivity instanceof TierCarouselActivity) && ((TierCarouselActivity) mActivity).isSingleTierMode())) {
                setTitleAndDescription();
                titleView.setTextColor(mActivity.getResources().getColor(R.color.black));
                titleView.setTypeface(FontFamily.ROBOTO_REGULAR.getTypeface(getContext()));
                descriptionView.setVisibility(View.GONE);
                // The white header and black level text apply only when both views exist in the
                // inflated layout.
                if (headerView != null && tierLevelTextView != null && TiersVisualChangesTest.showUpsellsNoTracks()) {
                    headerView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
                    tierLevelTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
                }
            } else {
                titleView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
            }
        } else {
            setTitleAndDescription();
        }

        // Each case empties purchaseView before building it again, which keeps repeated refreshes
        // from stacking buttons.
        switch (mServiceLevel) {
            case BASIC:
                purchaseView.removeAllViews();
                // The free button is offered only to a BASIC user viewing BASIC; for anyone else
                // the row is hidden.
                if (userServiceLevel == ServiceLevel.BASIC) {
                    TierSelectionButtonView b = (TierSelectionButtonView)
                            inflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
                    // Either price CTA flag swaps the free label for the plan-state label, which
                    // also takes startedFromTsd.
                    if(TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                        b.showBasicPlanState(mActivity, startedFromTsd);
                    } else {
                        b.setFreeBasicButton(mActivity);
                    }
                    if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                        b.setBackground(mActivity.getResources()
                                .getDrawable(R.drawable.green_border_background));
                        b.setTextColor(R.color.premium_tier_green);
                        if (isTablet) {
                            applyNoTracksWidth(purchaseView);
                        }
                    }
                    b.setOnClickListener(new SelectBasicClickListener(this));
                    purchaseView.addView(b);
                    purchaseView.setVisibility(View.VISIBLE);
                } else {
                    hidePurchaseView();
                }
                break;
            case PREMIUM:
                purchaseView.removeAllViews();
                // Paid tiers show a purchase row only once payment info has arrived; the
                // superclass flag singlePurchaseButton chooses one button or the monthly and
                // yearly pair.
                if (paymentInfoModel != null) {
                    if (debugMode) {
                        LOG.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePremium() returned true", null);
                    }
                    if (singlePurchaseButton) {
                        addSinglePurchaseButton();
                    } else {
                        addMonthlyAndYearlyButtons();
                    }
                    // When isFromITunesIOS or isFromITunesMAC is set, the row stays visible with a
                    // tip and a button that cannot be clicked; otherwise
                    // isSelectableAccordingToLevel decides whether the row shows.
                    if(paymentInfoModel.isFromITunesIOS() || paymentInfoModel.isFromITunesMAC()) {
                        purchaseView.setVisibility(View.VISIBLE);
                        singlePurchaseButton2.setFromItunesTips(paymentInfoModel.isFromITunesIOS());
                        singlePurchaseButton2.setClickable(false);
                    } else if(paymentInfoModel.isSelectableAccordingToLevel(ServiceLevel.PREMIUM)) {
                        purchaseView.setVisibility(View.VISIBLE);
                    } else {
                        hidePurchaseView();
                    }
                } else {
                    hidePurchaseView();
                }
                break;
            // Same flow as PREMIUM, checked against PRO.
            case PRO:
                purchaseView.removeAllViews();
                if (paymentInfoModel != null) {
                    if (debugMode) {
                        LOG.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePro() returned true", null);
                    }
                    if (singlePurchaseButton) {
                        addSinglePurchaseButton();
                    } else {
                        addMonthlyAndYearlyButtons();
                    }
                    if(paymentInfoModel.isFromITunesIOS() || paymentInfoModel.isFromITunesMAC()) {
                        purchaseView.setVisibility(View.VISIBLE);
                        singlePurchaseButton2.setFromItunesTips(paymentInfoModel.isFromITunesIOS());
                        singlePurchaseButton2.setClickable(false);
                    } else if(paymentInfoModel.isSelectableAccordingToLevel(ServiceLevel.PRO)) {
                        purchaseView.setVisibility(View.VISIBLE);
                    } else {
                        hidePurchaseView();
                    }
                } else {
                    hidePurchaseView();
                }
                break;
            // Same flow as PREMIUM, checked against PLUS.
            case PLUS:
                purchaseView.removeAllViews();
                if (paymentInfoModel != null) {
                    if (debugMode) {
                        LOG.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePlus() returned true", null);
                    }
                    if (singlePurchaseButton) {
                        addSinglePurchaseButton();
                    } else {
                        addMonthlyAndYearlyButtons();
                    }
                    if(paymentInfoModel.isFromITunesIOS() || paymentInfoModel.isFromITunesMAC()) {
                        purchaseView.setVisibility(View.VISIBLE);
                        singlePurchaseButton2.setFromItunesTips(paymentInfoModel.isFromITunesIOS());
                        singlePurchaseButton2.setClickable(false);
                    } else if(paymentInfoModel.isSelectableAccordingToLevel(ServiceLevel.PLUS)) {
                        purchaseView.setVisibility(View.VISIBLE);
                    } else {
                        hidePurchaseView();
                    }
                } else {
                    hidePurchaseView();
                }
                break;
        }
        // Passes the prices field, last stored by configurePriceUiNoStore, to configurePrices so
        // the buttons just rebuilt get prices again.
        configurePrices(prices);

        // On a tablet with a PRO user, a tier whose level value is below the user's becomes
        // invisible rather than gone, so it still keeps its space in the layout.
        if(isTablet && userServiceLevel == ServiceLevel.PRO) {
            if(mServiceLevel.getValue() < userServiceLevel.getValue()) {
                rootView.setVisibility(View.INVISIBLE);
            } else {
                rootView.setVisibility(View.VISIBLE);
            }
        }
        // PRO users never see the title or divider, whichever branch above made them visible.
        if(userServiceLevel == ServiceLevel.PRO) {
            titleView.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }

        if(TiersVisualChangesTest.showUpsellsNoTracks()) {
            outerPurchaseView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
        }

        // Views and the dedupe set are cleared together so the dedupe matches what is on screen.
        featureListView.removeAllViews();
        addedFeatureClasses.clear();
        featureListView.addView(createSpacerView(LIST_SPACING));
        // The full list for the viewed tier is fetched before branching, though the upsell branch
        // builds from its own list.
        List<Feature> listItemMessageIds = TierFeatures.getAllFeaturesListForServiceLevel(mServiceLevel,
                mHighlightedFeature);
        ServiceLevel userLevel = getAccount().getInfo().getServiceLevel();

        // The upsell branch shows only the prioritized upsell list.
        if(TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            List<Feature> prioritizedFeatures = TierFeatures
                    .getUpsellFeaturesList(mServiceLevel,
                            mHighlightedFeature == null ? mHighlightedFeature
                                : null);
            addFeatureListItems(prioritizedFeatures);

        } else if (mServiceLevel == ServiceLevel.BASIC) {
            addFeatureListItems(listItemMessageIds);
        } else if (isTablet && userLevel.getValue() < ServiceLevel.PRO.getValue() ||
                userLevel.getValue() < mServiceLevel.getValue()) {
            // Reached, by Java precedence, when (isTablet and the user is below PRO) or the user
            // is below the viewed tier; both show only the viewed tier's list.
            addFeatureListItems(listItemMessageIds);
        } else {
            // A user at or above the viewed tier sees its list, and at exactly that tier also each
            // lower tier's features from highest to lowest; addFeatureListItems drops classes
            // already shown, so a class shared with a higher tier appears once.
            addFeatureListItems(listItemMessageIds);
            if(userLevel == mServiceLevel) {
                if(mServiceLevel == ServiceLevel.PRO) {
                    addFeatureListItems(TierFeatures.getPremiumFeatures());
                    addFeatureListItems(TierFeatures.getPlusFeatures());
                    addFeatureListItems(TierFeatures.getBasicFeatures());
                } else if(mServiceLevel == ServiceLevel.PREMIUM) {
                    addFeatureListItems(TierFeatures.getPlusFeatures());
                    addFeatureListItems(TierFeatures.getBasicFeatures());
                } else if(mServiceLevel == ServiceLevel.PLUS) {
                    addFeatureListItems(TierFeatures.getBasicFeatures());
                }
            }
        }

        // End with an item for spacing
        featureListView.addView(createSpacerView(LIST_SPACING));

        if(TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            // A highlighted feature takes priority over the device feature highlight test
            if (mHighlightedFeature == null && TiersDeviceFeatureHighlightTest.showDeviceFeatureHighlight()) {
                // DEVICE_COUNT is a featureClass looked up in the viewed tier; if that tier has
                // none, addFeatureHighlight adds nothing.
                addFeatureHighlight("DEVICE_COUNT");
            } else {
                addFeatureHighlight(mHighlightedFeature);
            }
        }
    }

    /**
     * Sets the title and description texts for the viewed tier, or in headless mode hides them and
     * shows a colored header with a back button instead.
     */
    private void setTitleAndDescription() {
        final Resources resources = mActivity.getResources();

        if (headlessMode) {
            // In headless mode a colored header with a back button replaces the title and description
            titleView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);

            String levelText;
            final int colorRes;
            // Anything other than BASIC, PLUS or PRO falls into the premium label and green color.
            if (mServiceLevel.equals(ServiceLevel.BASIC)) {
                levelText = resources.getString(R.string.evernote_basic);
                colorRes = R.color.basic_tier_gray;
            } else if (mServiceLevel.equals(ServiceLevel.PLUS)) {
                levelText = resources.getString(R.string.evernote_plus);
                colorRes = R.color.plus_tier_blue;
            } else if (mServiceLevel.equals(ServiceLevel.PRO)) {
                levelText = resources.getString(R.string.evernote_pro);
                colorRes = R.color.pro_tier_ship_gray;
            } else /*premium*/ {
                levelText = resources.getString(R.string.evernote_premium);
                colorRes = R.color.premium_tier_green;
            }

            if (headerView != null) {
                headerView.setBackgroundColor(resources.getColor(colorRes));
                headerView.setVisibility(View.VISIBLE);
                if (tierLevelTextView != null) {
                    tierLevelTextView.setText(levelText);
                }
            }
            Drawable backArrow = resources.getDrawable(R.drawable.ic_back_green);
            // The back arrow is tinted with the white resource on the PRO header and with
            // black_54_alpha on the others.
            final int color = resources.getColor(
                    mServiceLevel == ServiceLevel.PRO ? R.color.yxcommon_day_ffffff : R.color.black_54_alpha);
            DrawableUtils.applyColorFilter(backArrow, color, false);
            if (toolbar != null) {
                toolbar.setNavigationIcon(backArrow);
            }

            // Back hands off to the host activity's onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null) {
                        mActivity.onBackPressed();
                    } else {
                        LOG.warn("setTitleAndDescriptionForServiceLevel/onClick - back press unhandled!", null);
                    }
                }
            });
            // Returning here skips the visible title and description set below.
            return;
        }

        titleView.setVisibility(View.VISIBLE);
        descriptionView.setVisibility(View.VISIBLE);

        if (mServiceLevel == ServiceLevel.BASIC) {
            // Tablets use the short tier name, phones the longer form of the same name.
            if (isTablet) {
                titleView.setText(resources.getString(R.string.basic));
            } else {
                titleView.setText(resources.getString(R.string.evernote_basic));
            }
            descriptionView.setText(resources.getString(R.string.basic_description));
        } else if (mServiceLevel == ServiceLevel.PLUS) {
            if (isTablet) {
                titleView.setText(resources.getString(R.string.plus));
            } else {
                titleView.setText(resources.getString(R.string.evernote_plus));
            }
            descriptionView.setText(resources.getString(R.string.plus_description_gnome));
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            if (isTablet) {
                titleView.setText(resources.getString(R.string.premium));
            } else {
                titleView.setText(resources.getString(R.string.evernote_premium));
            }
            descriptionView.setText(resources.getString(R.string.premium_description_gnome));
        } else if (mServiceLevel == ServiceLevel.PRO) {
            if (isTablet) {
                titleView.setText(resources.getString(R.string.pro));
            } else {
                titleView.setText(resources.getString(R.string.evernote_pro));
            }
            descriptionView.setText(resources.getString(R.string.pro_description_gnome));
        } else {
            LOG.error("setTitleAndDescriptionForServiceLevel - mServiceLevel is set to some unknown value", null);
        }
    }

    /**
     * Inserts a highlight card for one feature class at the very top of the feature list. Nothing
     * is added when the class is null or the viewed tier has no feature of that class.
     */
    private void addFeatureHighlight(String featureClass) {
        if (featureClass == null) {
            return;
        }
        Feature feature = TierFeatures.getFeatureForServiceLevel(mServiceLevel, featureClass);
        if (feature == null) {
            return;
        }

        View view = View.inflate(mActivity, R.layout.feature_highlight_layout, null);
        TextView title = view.findViewById(com.obnevio.evertask.R.id.title);
        TextView description = view.findViewById(R.id.description);

        // QUOTA_LEVEL texts take the tier's formatted upload limit as a format argument; other
        // features use their value and threshold texts as they are.
        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            title.setText(getString(feature.value, AccountLimits.formatUploadLimit(mServiceLevel)));
            description.setText(getString(feature.threshold, AccountLimits.formatUploadLimit(mServiceLevel)));
        } else {
            title.setText(feature.value);
            description.setText(feature.threshold);
        }

        TextView count = view.findViewById(com.obnevio.evertask.R.id.icon);
        count.setText(feature.count);

        // Index 0 puts the card before the leading spacer; refreshTierView calls this once right
        // after clearing the list, so at most one card exists per refresh.
        featureListView.addView(view, 0);
    }

    /**
     * Relabels the single button with the yearly price expressed per month, with
     * billedAnnuallyText as its subtitle or null for none. BASIC has no case and leaves the button
     * unchanged. configurePriceUiNoStore calls it only when singlePurchaseButton2 exists.
     */
    private void setPerMonthPrice(Price pricePerYear, String billedAnnuallyText) {
        switch (mServiceLevel) {
            case PLUS:
                if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                    singlePurchaseButton2.setPremiumNoTracksButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(
                            pricePerYear), 0, billedAnnuallyText);
                } else {
                    singlePurchaseButton2.setPlusUpsellButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(pricePerYear), billedAnnuallyText);
                }
                break;
            case PREMIUM:
                singlePurchaseButton2.setPremiumYearlyButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(pricePerYear), billedAnnuallyText);
                break;
            case PRO:
                singlePurchaseButton2.setPremiumYearlyButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(pricePerYear), billedAnnuallyText);
        }
    }

    ///
    // Superclass
    ///

    @Override
    protected void onNotOnline() {
        // Falls back to the price-less labels.
        showPricesWhenPricingNeverAvailable();
    }

    @Override
    protected void applyPrices(Map<String, Price> skuToPriceMap) {
        // Superclass hook for a received price map; all handling lives in configurePriceUiNoStore.
        configurePriceUiNoStore(skuToPriceMap);
    }

    /**
     * Starts the purchase for the chosen tier and period, then logs the choice. The tier-selection
     * log is written whether or not the purchase started, trackPlanSelected only on success: a
     * successful monthly PLUS choice logs buy_plus_monthly with selected_plus_mo, then tracks
     * selected_plus_mo_expanded. BASIC logs nothing here.
     */
    @Override
    protected void onPeriodicitySelected(ServiceLevel serviceLevel, boolean isSelectionMonthly) {
        boolean success = startPurchase(serviceLevel, isSelectionMonthly);
        if (!success) {
            LOG.error("startPurchase - something went wrong in startPurchase; aborting", null);
        }

        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            if (isSelectionMonthly) {
                logTierSelection("buy_plus_monthly", "selected_plus_mo");
                if (success) {
                    trackPlanSelected("selected_plus_mo_expanded");
                }
            } else {
                logTierSelection("buy_plus_yearly", "selected_plus_yr");
                if (success) {
                    trackPlanSelected("selected_plus_yr_expanded");
                }
            }
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            if (isSelectionMonthly) {
                logTierSelection("buy_premium_monthly", "selected_premium_mo");
                if (success) {
                    trackPlanSelected("selected_premium_mo_expanded");
                }
            } else {
                logTierSelection("buy_premium_yearly", "selected_premium_yr");
                if (success) {
                    trackPlanSelected("selected_premium_yr_expanded");
                }
            }
        } else if (serviceLevel.equals(ServiceLevel.PRO)) {
            if (isSelectionMonthly) {
                logTierSelection("buy_premium_monthly", "selected_premium_mo");
                if (success) {
                    trackPlanSelected("selected_premium_mo_expanded");
                }
            } else {
                logTierSelection("buy_premium_yearly", "selected_premium_yr");
                if (success) {
                    trackPlanSelected("selected_premium_yr_expanded");
                }
            }
        }
    }

    /**
     * Reports a screen name built from the viewed tier and the user's level, plus a show_*_detail
     * event per tier; method is only the caller's name for the logs. The event is sent for every
     * known level, the screen only when a name was chosen: a PLUS page seen by a BASIC user is
     * /tiers/plus/features, by a PLUS user /tiers/plus/current, and by any higher user yields only
     * the error log and the event.
     */
    @Override
    protected void trackScreenEvent(String method) {
        if (mServiceLevel == null) {
            LOG.error("trackScreenName - called from " + method +
                    " and mServiceLevel is null; aborting!", null);
            return;
        }

        final ServiceLevel userServiceLevel = getAccount().getInfo().getServiceLevel();
        if (debugMode) {
            LOG.debug("trackScreenName - mServiceLevel = " + mServiceLevel.name() + "; userServiceLevel = " +
                    userServiceLevel.name(), null);
        }

        String screenName = null;
        switch (mServiceLevel) {
            case BASIC:
                if (userServiceLevel == ServiceLevel.BASIC) {
                    screenName = "/tiers/basic/features";
                } else {
                    LOG.error("trackScreenName - called from " + method +
                            " with bad case in BASIC case statement", null);
                }
                Tracker.trackEvent("payment", "show_basic_detail", "android", null);
                break;
            case PLUS:
                if (userServiceLevel == ServiceLevel.BASIC) {
                    screenName = "/tiers/plus/features";
                } else if (userServiceLevel == ServiceLevel.PLUS) {
                    screenName = "/tiers/plus/current";
                } else {
                    LOG.error("trackScreenName - called from " + method +
                            " with bad case in PLUS case statement", null);
                }
                Tracker.trackEvent("payment", "show_plus_detail", "android", null);
                break;
            // PREMIUM and PRO accept any user level: current when it matches, features otherwise.
            case PREMIUM:
                if (userServiceLevel == ServiceLevel.PREMIUM) {
                    screenName = "/tiers/premium/current";
                } else {
                    screenName = "/tiers/premium/features";
                }
                Tracker.trackEvent("payment", "show_premium_detail", "android", null);
                break;
            case PRO:
                if (userServiceLevel == ServiceLevel.PRO) {
                    screenName = "/tiers/pro/current";
                } else {
                    screenName = "/tiers/pro/features";
                }
                Tracker.trackEvent("payment", "show_pro_detail", "android", null);
                break;
        }

        if (screenName != null) {
            if (debugMode) {
                LOG.debug("trackScreenName - called from " + method + ", tracking screenName = " + screenName, null);
            }
            Tracker.trackScreen(screenName);
        }
    }

    /**
     * Gets payment info from a NewTierCarouselActivity host: applied at once when the host already
     * has it, otherwise delivered later through the listener registered here and removed in
     * onDestroy. With any other host this method supplies no payment info.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity instanceof NewTierCarouselActivity) {
            if (((NewTierCarouselActivity) mActivity).getPaymentInfoModel() != null) {
                this.onPaymentInfoChanged(((NewTierCarouselActivity) mActivity).getPaymentInfoModel());
            } else {
                ((NewTierCarouselActivity) mActivity).addTierListener(this);
            }
        }
    }

    ///
    // Fragment life cycle overrides
    ///

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's returned view is not used; rootView below is what this fragment
        // returns.
        super.onCreateView(inflater, container, savedInstanceState);
        if (debugMode) {
            LOG.debug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null), null);
        }

        // SKU keys must match the keys of the price map, since configurePriceUiNoStore looks
        // prices up with them.
        if (mServiceLevel == ServiceLevel.PLUS) {
            yearlySkuKey = "plus_1year";
            monthlySkuKey = "plus_1mon";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            yearlySkuKey = "premium_1year";
            monthlySkuKey = "premium_1mon";
        } else if (mServiceLevel == ServiceLevel.PRO) {
            yearlySkuKey = "pro_one_1year";
            monthlySkuKey = "pro_one_1mon";
        }

        // Headless mode uses the phone layout even on tablets.
        if (isTablet && !headlessMode) {
            rootView = inflater.inflate(R.layout.tier_explanation_fragment_tablet, container, false);
        } else {
            rootView = inflater.inflate(R.layout.tier_explanation_fragment, container, false);
        }

        // Some of these views, such as the divider, header, toolbar, level text and container, may
        // be absent from one of the two layouts; later code checks several of them for null.
        titleView = rootView.findViewById(R.id.evernote_level_text_view);
        descriptionView = rootView.findViewById(R.id.level_explanation_text_view);
        descriptionAndFeatureContainer = rootView
            .findViewById(R.id.description_and_feature_list_container_view);

        ScrollView superContainer = rootView.findViewById(R.id.tier_explanation_scroll_view);
        featureListView = rootView.findViewById(R.id.list_of_features_view);
        outerPurchaseView = rootView.findViewById(R.id.outer_purchase_view);
        purchaseView = rootView.findViewById(R.id.purchase_view);
        dividerView = rootView.findViewById(R.id.tef_divider);
        headerView = rootView.findViewById(R.id.header_view);
        toolbar = rootView.findViewById(R.id.headless_mode_back_button);
        tierLevelTextView = rootView.findViewById(R.id.tier_level_text_view);

        if (descriptionAndFeatureContainer != null) {
            descriptionAndFeatureContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // On tablets the title takes the color of the account's own level, not the viewed tier's.
        if (isTablet) {
            titleView.setTextColor(mActivity.getResources().getColor(getAccount().getInfo().getServiceLevelColor()));
        }

        ViewUtils.setDefaultRoundedBackground(featureListView, Color.WHITE);

        // Refresh comes last because refreshTierView reads the views looked up above; onResume
        // requests it again, so the first display asks for a refresh twice.
        syncThenRefresh();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onActivityCreated so the host stops calling into a
        // destroyed fragment.
        if (mActivity instanceof NewTierCarouselActivity) {
            ((NewTierCarouselActivity) mActivity).removeTierListener(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so a changed account level is picked up.
        syncThenRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Price updates from a TierCarouselActivity host are applied on the main thread while the
        // fragment is started; the error slot is RxJava's missing-handler placeholder, so an error
        // goes to RxJavaPlugins.onError.
        if (mActivity instanceof TierCarouselActivity) {
            subscription = ((TierCarouselActivity) mActivity).getPricesObservable().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, Price>>() {
                        @Override
                        public void accept(Map<String, Price> skuToPriceMap) throws Exception {
                            configurePrices(skuToPriceMap);
                        }
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing and nulling here pairs with onStart, so each start holds exactly one
        // subscription.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Stores the new model, fills any existing monthly and yearly buttons with the viewed tier's
     * month and year SKU prices, shows the buttons, and then refreshes. The model must be stored
     * before syncThenRefresh, because refreshTierView builds a paid tier's purchase row only when
     * paymentInfoModel is set, and that rebuild replaces the buttons touched here.
     */
    @Override
    public void onPaymentInfoChanged(PaymentInfoModel model) {
        paymentInfoModel = model;
        if (monthlyButton != null) {
            if (mServiceLevel == ServiceLevel.PLUS) {
                if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPlusNoTracksButton(mActivity,
                            model.skuData.plus.oneTime.monthSku.price, 0);
                } else {
                    monthlyButton.setPlusButton(mActivity, model.skuData.plus.oneTime.monthSku.price, 0, null);
                }
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksButton(mActivity,
                            model.skuData.premium.oneTime.monthSku.price, 0, null);
                } else {
                    monthlyButton.setPremiumButton(mActivity, model.skuData.premium.oneTime.monthSku.price, 0, null);
                }
            } else if (mServiceLevel == ServiceLevel.PRO) {
                if(TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setProNoTracksButton(mActivity,
                            model.skuData.pro.oneTime.monthSku.price, 0, null);
                } else {
                    monthlyButton.setProButton(mActivity, model.skuData.pro.oneTime.monthSku.price, 0, null);
                }
            }
        }

        if (yearlyButton != null) {
            // An empty savings amount gives the best-value label; otherwise the amount is
            // formatted into save_money.
            String monthlySavings = model.skuData.plus.oneTime.monthSku.incentive.alipay.amountSaved;
            String savingsText;
            if (TextUtils.isEmpty(monthlySavings)) {
                savingsText = mActivity.getResources().getString(R.string.best_value);
            } else {
                savingsText = mActivity.getResources().getString(R.string.save_money, monthlySavings);
            }
            if (mServiceLevel == ServiceLevel.PLUS) {
                yearlyButton.setPlusButton(mActivity, model.skuData.plus.oneTime.yearSku.price, 1, savingsText);
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                yearlyButton.setPremiumButton(mActivity, model.skuData.premium.oneTime.yearSku.price, 1, savingsText);
            } else if (mServiceLevel == ServiceLevel.PRO) {
                yearlyButton.setProButton(mActivity, model.skuData.pro.oneTime.yearSku.price, 1, savingsText);
            }
        }

        if (monthlyButton != null) monthlyButton.setVisibility(View.VISIBLE);
        if (yearlyButton != null) yearlyButton.setVisibility(View.VISIBLE);
        if (singlePurchaseButton2 != null) {
            singlePurchaseButton2.setVisibility(View.VISIBLE);

            if(TiersVisualChangesTest.showUpsellsNoTracks() && mServiceLevel == ServiceLevel.PLUS) {
                singlePurchaseButton2.setBackground(mActivity.getResources()
                        .getDrawable(R.drawable.green_border_background));
                singlePurchaseButton2.setTextColor(R.color.premium_tier_green);
            }

            if(TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                applyNoTracksWidth(purchaseView);
            }
        }

        // The refresh rebuilds the purchase row from the model just stored.
        syncThenRefresh();
    }

    @Override
    protected String getFragmentName() {
        return "TierExplanationFragment";
    }
}
