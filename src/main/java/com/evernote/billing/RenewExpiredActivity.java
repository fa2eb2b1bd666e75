/*
 * Shows an offer to renew a Plus, Premium or Pro subscription that has expired, with monthly and
 * yearly buy buttons priced by a billing fragment. onCreate reads the service level from the
 * launch intent and picks texts, colors and a SKU pair for that level. It then binds the billing
 * fragment and wires the buy, explore and close buttons. onStart subscribes to the fragment's
 * price events and onStop disposes that subscription, so prices are observed again on each start.
 * Buy clicks open the payment screen first and call purchaseItem only when that screen reports the
 * old payment path. A preference flag records that the screen was shown.
 */
package com.evernote.billing;

import com.evernote.AppPreferences2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import logging.Logger2;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.billing.prices.Price;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.PreferenceHelper;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

import app.util4.ExceptionUtils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import functionutils.RxDefaults;
import com.evernote.payment.PaymentActivity.PaymentCallback;

public class RenewExpiredActivity extends BetterFragmentActivity {

    /**
     * Used to get the extra from Intent to select title.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";

    protected static final Logger2 LOGGER = Logger2.getLogger(RenewExpiredActivity.class);

    /**
     * This is the root view contained by this layout.
     */
    protected View mRoot;

    /**
     * This is the button used to close this activity.
     */
    private View mXButton;

    /**
     * This is the buy button for the yearly subscription item.
     */
    protected TextView mYearlyBuyButton;

    /**
     * This is the buy button for the monthly subscription item.
     */
    protected TextView mMonthlyBuyButton;

    /**
     * This is the text showing how much money they save if they buy the yearly purchase.
     */
    protected TextView mSaveThisMuch;

    /**
     * This is the view that shows how to explore more things about paid features.
     */
    private TextView mExplore;

    private TextView mTitle;
    private TextView mContent;

    /**
     * Read from EXTRA_SERVICE_LEVEL in onCreate; it selects the texts, SKUs, offer code, analytics
     * category and the card dismissed on close.
     */
    protected ServiceLevel mServiceLevel;
    /**
     * Stays null if onCreate finished before binding, which is why onActivityResult and the buy
     * buttons check it.
     */
    protected BillingFragmentInterface mBillingFragment;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * These are the skus that we are using to purchase whatever is desired.
     */
    protected String mYearlySku, mMonthlySku;

    /**
     * Subscription to price events; set in startObservingPrice, disposed and cleared in onStop.
     */
    protected Disposable mDisposable;

    /**
     * This is the view that contains the hero image.
     */
    private View mHeroImageFrame;

    /**
     * Heights at or below this collapse the hero image; a root 400 dp tall gets a zero-height
     * hero, one 600 dp tall gets the dimension-resource height.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;

    /**
     * Reports whether setShownFlag(true) was saved, defaulting to false if the flag was never
     * written; the always-show test preference forces false so the screen can appear again.
     */
    public static boolean alreadyShown() {
        if (AppPreferences.TestPreferences.alwaysShowChurnReduction.isEnabled()) {
            return false;
        }
        return AppPreferences2
                .getBooleanValue("RENEW_EXPIRED_ACTIVITY_SHOWN", false);
    }

    private String getGACategory() {
        // Any level other than PRO or PREMIUM, null included, falls back to the plus category.
        if(mServiceLevel == ServiceLevel.PRO) {
            return "upgrade_pro";
        } else if(mServiceLevel == ServiceLevel.PREMIUM) {
            return "upgrade_premium";
        } else {
            return "upgrade_plus";
        }
    }

    /**
     * Returns the Intent which launches the RenewExpiredActivity, or null for a missing or basic
     * service level.
     */
    public static Intent getLaunchIntent(ServiceLevel targetTitle, BaseAccount account) {
        // Basic accounts have nothing to renew, so a null or BASIC level yields no intent at all.
        if(targetTitle == null || targetTitle == ServiceLevel.BASIC) {
            return null;
        }

        // The level travels as its integer value, which onCreate turns back into a ServiceLevel.
        Intent activityIntent = new Intent(Evernote.getAppContext(), RenewExpiredActivity.class)
                .putExtra(EXTRA_SERVICE_LEVEL, targetTitle.getValue());
        AppComponents.accountManager().putAccountInIntent(activityIntent, account);

        return activityIntent;
    }

    /**
     * Returns the offer code with respect to the given service level.
     * @param targetTitle the level which the user has expired from.
     * @return the offer code.
     */
    public static String getOfferCode(ServiceLevel targetTitle) {
        // Same fallback as getGACategory: a level that is neither PRO nor PREMIUM, null included,
        // yields the plus churn offer code.
        if(targetTitle == ServiceLevel.PRO) {
            return "ctxt_proChurn_modal_expired";
        } else if(targetTitle == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expired";
        } else {
            return "ctxt_plusChurn_modal_expired";
        }
    }

    public static void setShownFlag(boolean shown) {
        // Writes the same key that alreadyShown reads.
        AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit()
                .putBoolean("RENEW_EXPIRED_ACTIVITY_SHOWN", shown).apply();
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        // Every dialog id is delegated to the billing fragment, so progress dialogs come from the
        // fragment in use, such as the one MockBillingFragment builds.
        return mBillingFragment.buildDialog(dialogId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment is null when onCreate ended early, so results are forwarded only once it is
        // bound.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change the root height changes; waiting for the next layout pass
        // lets setupLayoutBasedOnScreenSize read the new height from mRoot. The listener removes
        // itself so it runs once per change.
        ViewUtils.addGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(mRoot);
                setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renew_expired);

        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mYearlyBuyButton = (TextView) findViewById(R.id.yearly_buy_button);
        mMonthlyBuyButton = (TextView) findViewById(R.id.monthly_buy_button);
        mXButton = findViewById(R.id.x_button);
        mSaveThisMuch = (TextView) findViewById(R.id.save_this_much);
        mExplore = (TextView) findViewById(R.id.explore);

        // Find needed information.
        Intent intent = getIntent();
        // An intent without the extra is treated as PREMIUM.
        mServiceLevel = ServiceLevel.findByValue(
                intent.getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));

        // PLUS gets its own blue theme, hero image and explore text; other levels keep the
        // layout's default colors.
        if(mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
            mTitle.setText(R.string.your_plus_subscription_has_expired);
            mContent.setText(R.string.plus_expired_renew_content);
            mExplore.setText(R.string.plus_expired_renew_explore);
            mMonthlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mYearlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else {
            if (mServiceLevel == ServiceLevel.PREMIUM) {
                mTitle.setText(R.string.your_incentive_premium_subscription_has_expired);
                mContent.setText(R.string.incentive_premium_expired_renew_content);
                mExplore.setText(R.string.pro_expired_renew_explore);
            } else {
                mTitle.setText(R.string.your_incentive_pro_subscription_has_expired);
                mContent.setText(R.string.incentive_pro_expired_renew_content);
                mExplore.setVisibility(android.view.View.GONE);
            }
            // Runs after the branch above, so the explore view ends up invisible for every
            // non-PLUS level; the upsell-shown event is also tracked only for those levels.
            mExplore.setVisibility(View.INVISIBLE);
            Tracker.trackEventWithValue("campaign", "show_upsell", getAccount().info().getUserIdString(), 1);
        }

        // Check parsing.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mYearlySku = "plus_1year";
            mMonthlySku = "plus_1mon";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            mYearlySku = "premium_1year";
            mMonthlySku = "premium_1mon";
        } else if (mServiceLevel == ServiceLevel.PRO) {
            mYearlySku = "pro_one_1year";
            mMonthlySku = "pro_one_1mon";
        } else {
            // Any level other than the three paid ones ends the activity before the billing
            // fragment is bound.
            LOGGER.error("invalid service level", null);
            finish();
            return;
        }

        // Bind the fragment for activity.
        mBillingFragment = BillingUtil.getBillingFragment(this,
                savedInstanceState, getAccount(), getOfferCode(mServiceLevel));
        // Without a billing provider there are no prices or purchases to offer, so the screen
        // closes.
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity", null);
            return;
        }

        mMonthlyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // China-region accounts skip the payment screen and open the tier carousel for the
                // current level, without tracking the click.
                if (getAccount().info().isChinaRegion()) {
                    startActivity(ExceptionUtils.launchTierCarousel(getAccount(), RenewExpiredActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                } else {
                    if (mBillingFragment != null) {
                        // Passes the activity through a weak reference, so holding it does not
                        // keep the activity from being garbage-collected.
                        final WeakReference<Activity> ref = new WeakReference<>(RenewExpiredActivity.this);
                        PaymentActivity.launch(ref, mServiceLevel, getOfferCode(mServiceLevel), "paymentIntentExtraMontyly", getAccount().info(), new PaymentCallback() {
                            @Override
                            public void newPayment() {}

                            // Only the old-payment path buys the monthly SKU through the billing
                            // fragment and records the selection; newPayment does nothing here.
                            @Override
                            public void oldPayment() {
                                mBillingFragment.purchaseItem(mMonthlySku, RenewExpiredActivity.this);
                                trackPurchase(mMonthlySku);
                            }
                        });
                        // The user id falls back to an empty string when reading it throws
                        // ClassCastException, so the click is still tracked.
                        String userId = "";
                        try {
                            userId = getAccount().info().getUserIdString();
                        } catch (ClassCastException e) {
                            LOGGER.error(e, null);
                        }
                        Tracker.trackEventWithValue("campaign", "click_btn_upsell", userId, 1);
                    }
                }
            }
        });

        mYearlyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAccount().info().isChinaRegion()) {
                    startActivity(ExceptionUtils.launchTierCarousel(getAccount(), RenewExpiredActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                } else {
                    if (mBillingFragment != null) {
                        final WeakReference<Activity> ref = new WeakReference<>(RenewExpiredActivity.this);
                        // Same flow as the monthly button, but through the yearly launcher and
                        // with the yearly SKU.
                        PaymentActivity.launchYearly(ref, mServiceLevel, getOfferCode(mServiceLevel), getAccount().info(), new PaymentCallback() {
                            @Override
                            public void newPayment() {}

                            @Override
                            public void oldPayment() {
                                mBillingFragment.purchaseItem(mYearlySku, RenewExpiredActivity.this);
                                trackPurchase(mYearlySku);
                            }
                        });
                        String userId = "";
                        try {
                            userId = getAccount().info().getUserIdString();
                        } catch (ClassCastException e) {
                            LOGGER.error(e, null);
                        }
                        Tracker.trackEventWithValue("campaign", "click_btn_upsell", userId, 1);
                    }
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explore points one tier up from the expired one: PREMIUM leads to PRO, PLUS to
                // PREMIUM, and PRO or any other level to PLUS, while the offer code still names
                // the expired level.
                ServiceLevel targetTitle;
                if (mServiceLevel == ServiceLevel.PREMIUM) {
                    targetTitle = ServiceLevel.PRO;
                } else if(mServiceLevel == ServiceLevel.PLUS) {
                    targetTitle = ServiceLevel.PREMIUM;
                } else {
                    targetTitle = ServiceLevel.PLUS;
                }
                startActivity(TierCarouselActivity.createLaunchIntent(getAccount(), RenewExpiredActivity.this, true, targetTitle, getOfferCode(mServiceLevel)));
                trackExplore();
            }
        });

        // In onCreate mRoot has not been laid out and reports height 0, so this first call uses
        // the display height.
        setupLayoutBasedOnScreenSize();

        mXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageTypes.CardType cardTypeToDismiss;
                // Close dismisses the expired card matching the level, sends both a dismissal
                // event and a close_upsell campaign event, then finishes.
                if (mServiceLevel == ServiceLevel.PRO) {
                    cardTypeToDismiss = MessageTypes.CardType.PRO_EXPIRED;
                } else if (mServiceLevel == ServiceLevel.PLUS) {
                    cardTypeToDismiss = MessageTypes.CardType.PLUS_EXPIRED;
                } else {
                    cardTypeToDismiss = MessageTypes.CardType.PREMIUM_EXPIRED;
                }
                MessageManager.getInstance().dismissCard(cardTypeToDismiss, getAccount());
                trackDismiss();
                Tracker.trackEventWithValue("campaign", "close_upsell", getAccount().info().getUserIdString(), 1);
                finish();
            }
        });

        // Set on every creation that gets this far, so alreadyShown returns true afterwards unless
        // the test preference is on.
        setShownFlag(true);

        // The page view is tracked only on a fresh start, not when restoring from saved state.
        if (savedInstanceState == null) {
            Tracker.trackPageView(mServiceLevel == ServiceLevel.PLUS ? "/churn/plus/expired" :
                    mServiceLevel == ServiceLevel.PREMIUM ? "/churn/premium/expired" :
                            "/churn/pro/expired");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes on every start because onStop disposes the subscription.
        startObservingPrice();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;
        // Only when the activity is finishing, not merely stopping, is the churn-reduction
        // category reset to not shown.
        if(isFinishing()) {
            MessageManager.getInstance().updateCategoryState(MessageTypes.CardCategory.CHURN_REDUCTION, MessageTypes.CardState.NOT_SHOWN);
        }
    }

    /**
     * Get the price and setup the strings into the right place with respect to the layout used.
     */
    private void startObservingPrice() {
        // A live subscription is kept as is, so repeated starts do not stack subscriptions.
        if(mDisposable == null || mDisposable.isDisposed()) {
            // Subscription work runs on an io thread and prices are delivered on the main thread,
            // where the buttons are updated.
            mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> skuPriceMap) throws Exception {
                        // An invalid map leaves the price labels untouched; the one exception is
                        // Amazon with an empty map, which shows generic monthly and yearly labels
                        // unless the activity has exited.
                        if (!Price.isValidMap(skuPriceMap, mMonthlySku, mYearlySku)) {
                            if (BillingUtil.isAmazon() && skuPriceMap != null && skuPriceMap.isEmpty()) {
                                LOGGER.debug("configurePrices - skuPriceMap is empty and provider is Amazon; using hard-coded strings", null);
                                if (mbIsExited) {
                                    LOGGER.debug("configurePrices - mbIsExited is true; skipping Amazon hard-coded strings setup", null);
                                } else {
                                    mMonthlyBuyButton.setText(getResources().getString(R.string.monthly));
                                    mYearlyBuyButton.setText(getResources().getString(R.string.yearly));
                                }
                            }

                            LOGGER.warn("configurePrices - isValidMap returned false; aborting", null);
                            return;
                        }
                        // mbIsExited is inherited; prices arriving after exit are ignored.
                        if (mbIsExited) {
                            return;
                        }

                        Price monthPrice = skuPriceMap.get(mMonthlySku);
                        Price yearPrice = skuPriceMap.get(mYearlySku);
                        // Each button shows the price string plus a period suffix, so the mock
                        // plus monthly price shows $1.99 followed by the per-month suffix.
                        mMonthlyBuyButton.setText(monthPrice.getPriceString() + getResources().getString(R.string.suffix_per_month));
                        mYearlyBuyButton.setText(yearPrice.getPriceString() + getResources().getString(R.string.suffix_per_year));
                        final String savings = Price.getYearlySavings(monthPrice, yearPrice);
                        String bestValue;
                        // When getYearlySavings gives an empty or null string, the label says best
                        // value instead of naming an amount saved.
                        if(TextUtils.isEmpty(savings)) {
                            bestValue = getResources().getString(R.string.best_value);
                        } else {
                            bestValue = getResources().getString(R.string.save_money, savings);
                        }
                        mSaveThisMuch.setText(bestValue);
                    }
                }, RxDefaults.ON_ERROR_MISSING, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer());
        }
    }

    /**
     * Setup the layout based on the screen size: the hero image is hidden on short screens and
     * shown otherwise.
     */
    protected void setupLayoutBasedOnScreenSize() {
        int relativeScreenHeight;
        // Prefers the laid-out root height and uses the display height before the first layout; a
        // height of exactly 440 dp still collapses the hero because the check is inclusive.
        if(mRoot != null && mRoot.getHeight() > 0) {
            relativeScreenHeight = DisplayUtils.pxToDp(mRoot.getHeight());
        } else {
            DisplayMetrics metrics = DisplayUtils.getDisplayMetrics();
            relativeScreenHeight = DisplayUtils.pxToDp(metrics.heightPixels);
        }

        LinearLayout.LayoutParams heroParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
        if(relativeScreenHeight <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            // Zero height and zero top margin collapse the hero frame while leaving its side and
            // bottom margins as they are.
            heroParams.height = 0;
            heroParams.setMargins(heroParams.leftMargin,
                    0,
                    heroParams.rightMargin,
                    heroParams.bottomMargin);
        } else {
            heroParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            heroParams.setMargins(heroParams.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top),
                    heroParams.rightMargin,
                    heroParams.bottomMargin);
        }


        // The params object was changed in place, so a layout pass is requested for the new size
        // to take effect.
        mHeroImageFrame.requestLayout();
    }

    @Override
    public String getGAName() {
        return "RenewExpiredActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * This is the event handler when the user decides to dismiss the activity.
     */
    protected void trackDismiss() {
        // Dismissal is sent as a non-major event.
        trackEvent("dismissed_upsell", false);
    }

    protected void trackExplore() {
        trackEvent(mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" :
                mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" :
                        "clicked_pro", false);
    }

    /**
     * Maps each of the six known SKUs to a selection action sent as a major event; an unknown SKU
     * sends no event, but the offer code is still saved as the upgrade action.
     */
    protected void trackPurchase(final String sku) {

        if ("plus_1year".equals(sku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(sku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(sku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(sku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(sku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(sku)) {
            trackEvent("selected_pro_mo", true);
        }

        PreferenceHelper.saveUpgradeToPremiumAction(getOfferCode(mServiceLevel));
    }

    private void trackEvent(final String action, final boolean isMajor) {
        // Major events go through trackMajorEvent and others through trackEvent with a null value;
        // both pass the level's category and offer code, so PREMIUM gives upgrade_premium with
        // ctxt_premiumChurn_modal_expired.
        if (isMajor) {
            Tracker.trackMajorEvent(getGACategory(), action, getOfferCode(mServiceLevel));
        } else {
            Tracker.trackEvent(getGACategory(), action, getOfferCode(mServiceLevel), null);
        }
    }
}
