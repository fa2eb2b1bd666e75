/*
 * Shows a full-screen card asking the user to renew a Plus, Premium or Pro subscription, with text
 * chosen by the tier from the launch intent and the days left on the account. onCreate fills in
 * the views, gets a billing fragment (finishing if none is found) and wires three buttons. Renew
 * either opens the tier carousel for China-region accounts or waits for the fragment's first price
 * event before starting the yearly payment flow. Explore opens the tier carousel, and Not Now
 * marks the tier's card dismissed and closes. The subscription in mDisposable is shared by
 * onCreate, the renew click and onStop, and disposeDisposable is the one place that ends it.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import app.auth.ServiceLevel;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.billing.prices.Price;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.PreferenceHelper;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

import services.ServiceLocator.ViewModelLocatorHolder;
import logging.Logger2;
import com.evernote.payment.PaymentActivity.PaymentCallback;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import app.util4.ExceptionUtils;

/**
 * Modal card asking the user to renew a subscription that is about to expire.
 */
public class RenewExpiringActivity extends BetterFragmentActivity {
    protected static final Logger2 LOGGER = Logger2.getLogger(RenewExpiredActivity.class);

    /**
     * Carries the int value of a ServiceLevel; onCreate reads it back and falls back to PREMIUM
     * when the extra is absent.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
    /**
     * Heights in dp at or below this value drop the hero image from the layout in
     * setupLayoutBasedOnScreenSize.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;

    /**
     * Null only when BillingUtil found no provider, in which case onCreate finishes right away and
     * wires no buttons.
     */
    protected BillingFragmentInterface mBillingFragment;

    /**
     * Holds the price-event subscription that is currently live; the renew click replaces it, and
     * disposeDisposable ends it and resets it to null.
     */
    private Disposable mDisposable;

    /**
     * Blocks repeated renew clicks while a price subscription is pending; released on the first
     * price event or when that subscription is disposed.
     */
    protected boolean mAlreadyClicked;

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * This flag determines if we need to show this activity or not.
     * PS. We only show the activity for once.
     *
     * @return true if we showed this activity before, otherwise, false.
     */
    public static boolean alreadyShown() {
        // With the test preference on, this always reports false so the card can be shown again.
        if(AppPreferences.TestPreferences.alwaysShowChurnReduction.isEnabled()) return false;
        return AppPreferences2.getBooleanValue("RENEW_EXPIRING_ACTIVITY_SHOWN", false);
    }

    /**
     * Update the flag to record if we have shown this activity.
     * PS. We only show the activity for once.
     */
    public static void setAlreadyShownFlag(boolean shown) {
        // Written with apply(), so the value is saved asynchronously; onCreate sets it to true
        // each time the card is created.
        AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().putBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", shown).apply();
    }

    public static Intent getLaunchIntent(ServiceLevel serviceLevel, BaseAccount account) {
        // Gives null for a null level and for BASIC, so callers must check for null before
        // launching.
        if (serviceLevel != null && serviceLevel != ServiceLevel.BASIC) {
            Intent intent = new Intent(Evernote.getAppContext(), RenewExpiringActivity.class)
                    .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
            AppComponents.accountManager().putAccountInIntent(intent, account);
            return intent;
        } else {
            return null;
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Delegates dialog creation so the billing fragment's dialogs appear over this activity.
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase results come back to the activity, so they are passed on to the fragment; the
        // null check covers the case where onCreate finished without a provider.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mRoot does not have its new size yet when the configuration changes, so the hero layout
        // is recomputed on the next global layout pass.
        ViewUtils.addGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the recomputation runs once per configuration
                // change, not on every later layout.
                ViewUtils.removeGlobalLayoutListener(mRoot);
                setupLayoutBasedOnScreenSize();
            }
        });
    }

    protected View mRoot;
    private View mHeroImageFrame;
    private TextView mTitle;
    private TextView mContent;
    private TextView mExplore;
    private TextView mRenewButton;
    private TextView mNotNowButton;
    protected ServiceLevel mServiceLevel;
    /**
     * Internal SKU for the renewal: taken from the account, or replaced with the tier's yearly SKU
     * when it is null or not internal; used by trackRenew and by the old-payment fallback.
     */
    protected  String mCurrentSku;

    private PluralFormatter mPlurr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The plural formatter is obtained before super.onCreate runs and is later used for the
        // day-count titles.
        PluralFormatterProvider formatters = services.ServiceLocator.INSTANCE.get(this, PluralFormatterProvider.class);
        mPlurr = formatters.getFormatter();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.renew_expiring);

        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mExplore = (TextView) findViewById(R.id.explore);
        mRenewButton = (TextView) findViewById(R.id.renew);
        mNotNowButton = (TextView) findViewById(R.id.not_now);

        // Get service level
        mServiceLevel = ServiceLevel.findByValue(getIntent().getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));
        // The title has three cases: positive days use the tier's plural title, for example 3
        // gives the "N days" string with N set to 3; zero uses the "expires today" text; a
        // negative count uses the "has expired" text and logs a warning.
        int days = ChurnReductionProducer.daysLeftOfSubscription(getAccount());
        // Only Plus changes colours and the hero background. Premium keeps the layout's defaults,
        // and any other level, including an unknown one, gets the Pro text.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
            if(days > 0){
                mTitle.setText(mPlurr.format(R.string.plural_plus_expire_in_n_days_title, "N", Integer.toString(days)));
            }else if (days == 0) {
                mTitle.setText(R.string.plus_expires_today);
            }else {
                mTitle.setText(R.string.your_plus_subscription_has_expired);
                LOGGER.warn("Expiring days value for plus subscription is negative. Show fallback", null);
            }
            mContent.setText(R.string.plus_expire_in_7_days_content);
            mRenewButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mRenewButton.setText(R.string.renew_expiring_renew_plus);
            mNotNowButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            if(days > 0){
                mTitle.setText(mPlurr.format(R.string.plural_premium_expire_in_n_days_title, "N", Integer.toString(days)));
            }else if (days == 0) {
                mTitle.setText(R.string.premium_expires_today);
            }else {
                mTitle.setText(R.string.your_premium_subscription_has_expired);
                LOGGER.warn("Expiring days value for premium subscription is negative. Show fallback", null);
            }
            mContent.setText(R.string.premium_expire_in_7_days_content);
            mRenewButton.setText(R.string.renew_expiring_renew_premium);
        } else {
            if(days > 0){
                mTitle.setText(mPlurr.format(R.string.plural_pro_expire_in_n_days_title, "N", Integer.toString(days)));
            }else if (days == 0) {
                mTitle.setText(R.string.pro_expires_today);
            }else {
                mTitle.setText(R.string.your_pro_subscription_has_expired);
                LOGGER.warn("Expiring days value for professional subscription is negative. Show fallback", null);
            }
            mContent.setText(R.string.pro_expire_in_7_days_content);
            mRenewButton.setText(R.string.renew_expiring_renew_pro);
        }

        // The offer code depends on the tier, so the fragment is created with the code that
        // matches this card.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), getOfferCode(mServiceLevel));
        // Nothing after this point can work without a billing fragment, so the activity closes and
        // returns before it wires any listener.
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity", null);
            return;
        }

        // Subscribes to price events, fetched on the IO scheduler and delivered on the main
        // thread; on the first price map this subscription disposes itself through
        // disposeDisposable.
        mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(rxschedulers.IoSchedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
            @Override
            public void accept(Map<String, Price> stringPriceMap) throws Exception {
                disposeDisposable();
            }
        }, functionutils.RxDefaults.ON_ERROR_MISSING, functionutils.RxDefaults.EMPTY_ACTION,
                functionutils.RxDefaults.emptyConsumer());

        mCurrentSku = getAccount().getInfo().getCurrentSku();
        // Example: a Plus card on an account whose SKU is null falls back to "plus_1year", so a
        // renew click is tracked as "selected_plus_yr" and the old-payment path buys that SKU.
        if (mCurrentSku == null || !ExceptionUtils.isInternalSku(mCurrentSku)) {
            if (mServiceLevel == ServiceLevel.PLUS) {
                mCurrentSku = "plus_1year";
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                mCurrentSku = "premium_1year";
            } else {
                mCurrentSku = "pro_one_1year";
            }
            LOGGER.error("Current sku is null! This shouldn't happen.", null);
        }

        mRenewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // China-region accounts skip the billing fragment and go straight to the tier
                // carousel, which gets the same tier and offer code.
                if (getAccount().getInfo().isChinaRegion()) {
                    startActivity(ExceptionUtils.launchTierCarousel(getAccount(), RenewExpiringActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                } else {
                    // The guard stops a second tap from starting another subscription and payment
                    // launch while the first is still waiting for prices.
                    if (mBillingFragment != null && !mAlreadyClicked) {
                        mAlreadyClicked = true;
                        PreferenceHelper.saveUpgradeToPremiumAction(getOfferCode(mServiceLevel));
                        // Ends any earlier price subscription, including the one from onCreate,
                        // before mDisposable is replaced.
                        disposeDisposable();
                        Observable<Map<String, Price>> priceEvents = mBillingFragment.observePriceEvents()
                                .subscribeOn(rxschedulers.IoSchedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                        // Releases the click guard once the subscription is disposed
                        Action resetClicked = new Action() {
                            // Given to doOnLifecycle as the onDispose action, so if onStop
                            // disposes before prices arrive, the guard is released and the button
                            // can be used again.
                            @Override
                            public void run() throws Exception {
                                mAlreadyClicked = false;
                            }
                        };
                        Objects.requireNonNull(priceEvents);
                        Consumer<Disposable> onSubscribe = functionutils.RxDefaults.emptyConsumer();
                        mDisposable = priceEvents.doOnLifecycle(onSubscribe, resetClicked)
                                .subscribe(new Consumer<Map<String, Price>>() {
                            @Override
                            public void accept(Map<String, Price> productIdPriceMap) throws Exception {
                                // Launches the yearly payment flow through a weak reference to
                                // this activity. The newPayment callback does nothing here, and
                                // the oldPayment callback buys mCurrentSku through the billing
                                // fragment.
                                PaymentActivity.launchYearly(new WeakReference<>(RenewExpiringActivity.this), mServiceLevel, getOfferCode(mServiceLevel), getAccount().getInfo(), new PaymentCallback() {
                                    @Override
                                    public void newPayment() {

                                    }

                                    @Override
                                    public void oldPayment() {
                                        mBillingFragment.purchaseItem(mCurrentSku, RenewExpiringActivity.this);
                                    }
                                });
                                // After one launch the guard is cleared and the subscription
                                // disposed, so later price emissions do not open the payment flow
                                // again.
                                mAlreadyClicked = false;
                                disposeDisposable();
                            }
                        }, functionutils.RxDefaults.ON_ERROR_MISSING, functionutils.RxDefaults.EMPTY_ACTION,
                                functionutils.RxDefaults.emptyConsumer());
                        // Tracked as soon as the click subscribes, before any price event has
                        // arrived.
                        trackRenew();
                    }
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackFullFeatureSetLink();
                startActivity(TierCarouselActivity.createLaunchIntent(getAccount(), RenewExpiringActivity.this, true, mServiceLevel, getOfferCode(mServiceLevel)));
            }
        });

        // First layout pass, using the display height because mRoot has not been measured yet;
        // onConfigurationChanged runs it again later.
        setupLayoutBasedOnScreenSize();

        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageManager manager = MessageManager.getInstance();
                // Picks the card type from the tier: Plus and Premium map to their own types, and
                // any other level maps to the Pro card.
                manager.markCardDismissed(mServiceLevel == ServiceLevel.PLUS ? MessageTypes.CardType.PLUS_ABOUT_TO_EXPIRE :
                        (mServiceLevel == ServiceLevel.PREMIUM ? MessageTypes.CardType.PREMIUM_ABOUT_TO_EXPIRE :
                                MessageTypes.CardType.PRO_ABOUT_TO_EXPIRE),
                        getAccount());
                finish();
                trackNotNow();
            }
        });

        // Recorded on every creation, including recreation after a configuration change.
        setAlreadyShownFlag(true);

        // A null saved state marks a fresh launch, so recreating the activity does not log the
        // page view a second time.
        if (savedInstanceState == null) {
            Tracker.trackPageView(
                    mServiceLevel == ServiceLevel.PLUS ? "/churn/plus/expiring" :
                            (mServiceLevel == ServiceLevel.PREMIUM ? "/churn/premium/expiring" :
                                    "/churn/pro/expiring"));
        }
    }

    @Override
    public String getGAName() {
        return "RenewExpiringActivity";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a real finish resets the churn-reduction category to NOT_SHOWN; a plain stop, such
        // as going to the background, leaves it unchanged.
        if (isFinishing()) {
            MessageManager.getInstance().updateCategoryState(MessageTypes.CardCategory.CHURN_REDUCTION,
                    MessageTypes.CardState.NOT_SHOWN);
        }
        // Ends any pending price subscription while stopped; for a renew-click subscription this
        // also runs the onDispose action that clears mAlreadyClicked.
        disposeDisposable();
    }

    @MainThread
    private void disposeDisposable() {
        // Safe to call more than once, because the field is set to null after the dispose call.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    protected void setupLayoutBasedOnScreenSize() {
        int height = 0;
        // Uses the measured root height when it is available, which reflects the space the window
        // really has, and otherwise falls back to the full display height. Both values are
        // converted with DisplayUtils.pxToDp.
        if (mRoot != null && mRoot.getHeight() > 0) {
            height = DisplayUtils.pxToDp(mRoot.getHeight());
        } else {
            final DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics();
            height = DisplayUtils.pxToDp(displayMetrics.heightPixels);
        }

        LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
        // Example: a height of 440 dp or less sets the frame height and top margin to 0, hiding
        // the hero image; at 441 dp it gets its dimension-resource height and top margin. The
        // left, right and bottom margins stay as they are.
        if (height <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            frameLayoutParams.height = 0;
            frameLayoutParams.setMargins(frameLayoutParams.leftMargin, 0, frameLayoutParams.rightMargin,
                    frameLayoutParams.bottomMargin);
        } else {
            frameLayoutParams.height = (int) getResources().getDimensionPixelOffset(
                    R.dimen.renew_activity_hero_image_height);
            frameLayoutParams.setMargins(frameLayoutParams.leftMargin,
                    (int) getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top),
                    frameLayoutParams.rightMargin, frameLayoutParams.bottomMargin);
        }

        // The layout params were changed in place, so a new layout pass is requested for them to
        // take effect.
        mHeroImageFrame.requestLayout();
    }

    /**
     * Any level other than PLUS or PREMIUM, including null, gets the Pro offer code; the same code
     * goes to the billing fragment, the carousels and the tracker.
     */
    public static String getOfferCode(ServiceLevel serviceLevel) {
        if (serviceLevel == ServiceLevel.PLUS) {
            return "ctxt_plusChurn_modal_expiring";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expiring";
        } else {
            return "ctxt_proChurn_modal_expiring";
        }
    }

    /**
     * Follows the same three-way split as getOfferCode, with Pro as the fallback.
     */
    private String getGACategory() {
        if (mServiceLevel == ServiceLevel.PLUS) {
            return "upgrade_plus";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            return "upgrade_premium";
        } else {
            return "upgrade_pro";
        }
    }

    /**
     * skipAccount chooses the tracker call that skips the account; trackRenew passes true, and the
     * other tracking calls pass false.
     */
    private void trackEvent(String action, boolean skipAccount) {
        if (skipAccount) {
            Tracker.trackEventSkippingAccount(getGACategory(), action, getOfferCode(mServiceLevel));
        } else {
            Tracker.trackEvent(getGACategory(), action, getOfferCode(mServiceLevel), null);
        }
    }

    protected void trackFullFeatureSetLink() {
        trackEvent(mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" : (mServiceLevel ==
                ServiceLevel.PREMIUM ? "clicked_premium" : "clicked_pro"), false);
    }

    protected void trackNotNow() {
        trackEvent("dismissed_upsell", false);
    }

    /**
     * Maps the yearly and monthly internal SKUs of each tier to an action name; any other SKU
     * sends no event.
     */
    protected void trackRenew() {
        if ("plus_1year".equals(mCurrentSku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(mCurrentSku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(mCurrentSku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(mCurrentSku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(mCurrentSku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(mCurrentSku)) {
            trackEvent("selected_pro_mo", true);
        }
    }
}
