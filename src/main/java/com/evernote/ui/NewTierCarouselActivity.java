/*
 * Runs the tier selection and purchase screen. A landing view with a tier carousel animates into a
 * paged selection view that holds one TierPurchasingFragment per tier. onCreate reads the launch
 * intent or the saved state, builds the pager and picks the landing layout from bits of
 * tsdVariation. onResume then chooses the tier page to show from the account's synced service
 * level, the saved position, the highlighted feature and the start-in extra. Page scrolls and
 * selections drive the background and window colors through tierColors and tierDarkColors, which
 * onCreate must first turn from resource ids into colors. Purchases go through a billing fragment,
 * and onStart posts a display-data request whose callback gets this activity.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.auth.ServiceLevel;
import httpclient.HttpClient;
import httprequest.HttpRequestBuilder;
import httputil.HttpUtil;
import launcher.TierLauncher;
import logging.Logger2;
import com.astuetz.PagerSlidingTabStrip;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.payment.CommonTypeConverters;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.tiers.TierFeatures;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.PaymentInfoNotifier;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.ui.widget.NewPricingTierView;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.DrawableUtils;
import com.evernote.util.PreferenceHelper;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.google.gson.Gson;
import com.obnevio.evertask.R;
import com.obnevio.mindmap.BitUtils;
import io.reactivex.disposables.Disposable;
import net.UserAgentInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

public class NewTierCarouselActivity extends BetterFragmentActivity implements TierPurchasingFragment.PurchaseCallback, GestureDetector.OnGestureListener {

    /**
     * Computed once when the class loads: 540 dp in pixels for the device density. A screen no
     * wider than this gets the compact header with a zero-height logo, both in onCreate and in
     * onConfigurationChanged.
     */
    public static final int SCREEN_WIDTH_THRESHOLD = DisplayUtils.dpToPx(540.0f);

    /**
     * True whenever billing is disabled. It gates the extra debug logging; the missing-offer-code
     * check in onCreate tests the same billing flag directly rather than this constant.
     */
    private static final boolean IS_DEBUG_BUILD = !Evernote.isBillingEnabled();
    protected static final Logger2 LOG = Logger2.forClass(NewTierCarouselActivity.class);
    private static final String SI_CURRENT_POSITION = "SI_CURRENT_POSITION";
    /**
     * The same key serves as the bundle key in onSaveInstanceState and as the intent extra that
     * onCreate reads on first launch. SampleAdapter.getItem reads the same extra through a literal
     * string.
     */
    private static final String SI_IN_SELECTION = "extra_in_selection";
    private static final String SI_SERVICE_LEVEL_WHEN_CREATED = "SI_SERVICE_LEVEL_WHEN_CREATED";

    static {
        Evernote.getAppContext().getResources().getDimension(R.dimen.carousel_tablet_page_max_elevation);
    }

    protected RangedViewPager pager;
    private PagerSlidingTabStrip pagerIndicator;
    protected SampleAdapter adapter;
    private boolean purchaseInProgress = false;
    /**
     * Bound to the main looper, so the TierFragmentRunnable that onResume posts runs on the UI
     * thread, after the work of the current message has finished.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set on each onResume from the account's synced level. It stays BASIC when the account info
     * is null, and in that case onResume returns early.
     */
    private ServiceLevel currentServiceLevel;
    protected String highlightedFeature;

    /**
     * Holds color resource ids until onCreate overwrites each entry in place with its resolved
     * color. There are four entries (Basic, Plus, Premium, Pro), or two (Basic, Premium) when the
     * no-plus test is on, matching SampleAdapter.getCount, so an index here is a pager position.
     */
    protected final int[] tierColors =
            !TiersNoPlusTest.disablePlusTier() ?
                    new int[] {R.color.basic_tier_gray, R.color.plus_tier_blue,
                            R.color.premium_tier_green, R.color.pro_tier_ship_gray } :
                    new int[] {R.color.basic_tier_gray, R.color.premium_tier_green};

    /**
     * Must stay the same length as tierColors: the resolve loop in onCreate walks
     * tierColors.length and indexes both arrays with it.
     */
    protected final int[] tierDarkColors =
            !TiersNoPlusTest.disablePlusTier() ?
                    new int[] {R.color.basic_tier_gray_darker, R.color.plus_tier_blue_darker,
                            R.color.premium_tier_green_darker, R.color.pro_tier_ship_gray_darker } :
                    new int[] {R.color.basic_tier_gray_darker,  R.color.premium_tier_green_darker};

    /**
     * Holds a resource id until the end of onCreate, which replaces it with the resolved color.
     * The bit-4 landing branch first switches it to the targeted status bar color.
     */
    private int statusBarColor = R.color.premium_tier_green_darker;

    protected int splitTestGroup;
    protected String commerceOfferCode;
    protected String commercePromoCode;
    protected String commerceActivityCode;
    protected boolean commerceIncentiveRevokable;
    private BillingFragmentInterface billingFragment;
    private boolean launchedFromChoiceScreen;
    protected boolean inSelectionMode = false;
    /**
     * -1 means no start page was requested. It is read from "extra_start_in" only on first
     * creation and is not saved, and onResume sets it back to -1 once its start-in branch has used
     * it.
     */
    private int startInPosition = -1;
    /**
     * -1 until a page is selected. onPageSelected updates it, onSaveInstanceState stores it,
     * onPageScrolled compares against it to tell swipe direction, and onResume prefers it over the
     * launch extras when the level has not changed.
     */
    protected int currentPosition = -1;
    /**
     * The synced level at first creation, kept across recreation as an int. When onResume finds a
     * different current level, it jumps straight to the page of the new level.
     */
    private ServiceLevel serviceLevelWhenCreated;
    /**
     * Bit field from "extra_tsd_variation", defaulting to 2. As tested here, bit 1 keeps the
     * multi-tier layout, bit 2 allows dismiss and back from the landing view, bits 4, 8, 0x10,
     * 0x20 and 64 pick the landing layout, 0x100 drives the tier selection card state and 0x200
     * suppresses the SHOWING update.
     */
    private int tsdVariation;
    /**
     * Fed from both dispatchTouchEvent and onTouchEvent with this activity as its listener. Of the
     * listener methods below, only onFling ever returns true.
     */
    private GestureDetector sGD;

    PaymentInfoModel paymentInfoModel;
    /**
     * Listeners join and leave through addTierListener and removeTierListener.
     */
    PaymentInfoNotifier tierObserver = new PaymentInfoNotifier();
    /**
     * Lives from onStart to onStop, which disposes it and clears the field.
     */
    private Disposable priceSubscription;

    protected InterceptableRelativeLayout interceptableRoot;
    protected View selectionTopHeader;
    protected View selectionRootView;
    protected View landingRootView;
    protected NewPricingTierView selectionTierCarousel;
    protected NewPricingTierView landingTierCarousel;

    protected View landingContainer;
    /**
     * The view that animateToTier shrinks or fades. It starts as landingLogo and onCreate switches
     * it to landingImageLogo in every layout branch that shows an image.
     */
    protected View landingHeroView;

    protected TextView landingLogo;
    protected TextView landingAppearingLogo;
    protected SvgImageView landingImageLogo;
    protected TextView landingIntroText;
    protected TextView landingIntroHeader;
    protected View landingIntroTextPadding;
    protected TextView callToActionButton;
    protected TextView tierCarouselText;
    protected View tierCarouselTextPadding;
    protected View floatingCtaButton;
    protected View floatingCtaButtonPadding;

    private TextView evernotePremiumText;
    protected ImageView dismissButton;
    protected Toolbar toolbar;
    /**
     * When true, animateToTier fades the hero view out while fading landingAppearingLogo in.
     */
    protected boolean landingImageShown = false;
    protected boolean useSingleTierLayout = false;

    private TextView selectionIcon;

    /**
     * Registered on pagerIndicator, which receives the pager's page events through setViewPager
     * and forwards them here.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A callback with an offset of exactly 1.0 is ignored and leaves the colors as they
            // were.
            if (positionOffset == 1.0f) {
                return;
            }
            // In the no-tracks test both the background and the window color are plain white, with
            // no blending between tiers.
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                applyBackgroundColors(getResources().getColor(R.color.yxcommon_day_ffffff),
                        getResources().getColor(R.color.yxcommon_day_ffffff));
            } else {
                int backgroundColor;
                int darkColor;
                try {
                    // An offset of 0 means the pager is settled on position, so that page's colors
                    // are used directly.
                    if (positionOffset == 0.0f) {
                        backgroundColor = tierColors[position];
                        darkColor = tierDarkColors[position];
                    } else if (currentPosition == position) {
                        int nextPosition = position + 1;
                        if (nextPosition < tierColors.length) {
                            backgroundColor = DrawableUtils.blendColors(tierColors[position], tierColors[nextPosition], positionOffset);
                            darkColor = DrawableUtils.blendColors(tierDarkColors[position], tierDarkColors[nextPosition], positionOffset);
                        } else {
                            backgroundColor = tierColors[position];
                            darkColor = tierDarkColors[position];
                        }
                    } else {
                        // ViewPager reports the left page as position, so here the user is moving
                        // back from position + 1. The blend swaps its arguments and uses 1 -
                        // offset: moving from page 2 toward page 1 at offset 0.7 gives
                        // blendColors(tierColors[2], tierColors[1], 0.3).
                        int nextPosition = position + 1;
                        float reverseOffset = 1.0f - positionOffset;
                        backgroundColor = DrawableUtils.blendColors(tierColors[nextPosition], tierColors[position], reverseOffset);
                        darkColor = DrawableUtils.blendColors(tierDarkColors[nextPosition], tierDarkColors[position], reverseOffset);
                    }
                } catch (Exception e) {
                    LOG.error("onPageScrolled - exception thrown mCurrentPosition = " + currentPosition + "; positon = " + position
                            + "; positionOffset = " + positionOffset + "; positionOffsetPixels = " + positionOffsetPixels, null);
                    LOG.error("onPageScrolled - exception thrown: ", e);
                    CrashReporter.report(e);
                    return;
                }
                if (!isUnneededSplitGroup(splitTestGroup)) {
                    applyBackgroundColors(backgroundColor, darkColor);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the selection carousel's highlighted tier in step with the page. With the
            // no-plus test, page 0 maps to BASIC and any other page to PREMIUM. Otherwise every
            // page but the last uses ServiceLevel.values()[position], which relies on the enum's
            // declaration order matching page order, and the last page maps to PRO.
            if (TiersNoPlusTest.disablePlusTier()) {
                if (position != 0) {
                    selectionTierCarousel.performTierClick(ServiceLevel.PREMIUM);
                } else {
                    selectionTierCarousel.performTierClick(ServiceLevel.BASIC);
                }
            } else if (position < adapter.getCount() - 1) {
                selectionTierCarousel.performTierClick(ServiceLevel.values()[position]);
            } else {
                selectionTierCarousel.performTierClick(ServiceLevel.PRO);
            }
            // The adapter may not have created the fragment for this page yet; in that case no
            // visibility callback is made.
            final TierPurchasingFragment frag = (TierPurchasingFragment) adapter.getFragment(position);
            if (frag != null) {
                frag.onFragmentVisible();
            }
            if (TiersSingleViewTransitionTest.doTransitionAnimation()
                    && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
                // No extra handling for the transition test groups
            }
            // The last page gets a white selection icon and navigation icon; all other pages get
            // the darker tints.
            if (position == adapter.getCount() - 1) {
                selectionIcon.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
                tintNavigationIcon(R.color.yxcommon_day_ffffff);
            } else {
                selectionIcon.setTextColor(getResources().getColor(R.color.carousel_logo_color));
                tintNavigationIcon(R.color.black_54_alpha);
            }
            // Updated last, so the onPageScrolled comparison during the next swipe uses the page
            // that has just settled.
            currentPosition = position;
        }
    };

    /**
     * Adds no members and runs exactly the carousel logic above.
     */
    public static class TierCarouselOpaqueActivity extends NewTierCarouselActivity {
    }

    /**
     * A null or empty feature is logged and leaves the intent unchanged. Otherwise onCreate later
     * reads the feature back as highlightedFeature.
     */
    public static void addHighlightedFeature(Intent intent, String feature) {
        if (TextUtils.isEmpty(feature)) {
            LOG.warn("addHighlightedFeatureToIntent - at least one param is bad; aborting!", null);
            return;
        }

        intent.putExtra("extra_highlighted_feature", feature);
    }

    public static Intent buildLaunchIntent(BaseAccount account, Context context, boolean fromChoiceScreen, @Nullable ServiceLevel minSvc, String tsdLocation) {
        // Delegates to TierLauncher.buildIntent, passing tsdLocation.
        return TierLauncher.buildIntent(tsdLocation);
    }

    /**
     * Only when the incentive is revokable, sends an HTTP DELETE for the activity code's
     * incentives to the current account's service URL. Both back press and the toolbar navigation
     * click call this before anything else.
     */
    public static void revokeIncentives(boolean commerceIncentiveRevokable, String commerceActivityCode) {
        if (commerceIncentiveRevokable) {
            String auth;
            try {
                // If the token lookup throws, the exception is logged and the request is still
                // sent, with an empty auth header.
                auth = AppComponents.accountManager().getCurrentAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                LOG.error("Got Exception in doPost while building request", e);
                auth = "";
            }
            final String requestUrl = AppComponents.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/marketing/lottery/v1/promotion/" +
                    commerceActivityCode + "/incentives";
            final Request.Builder request = new Request.Builder();
            // 添加请求头参数
            request.header("auth", auth)
                    .method("DELETE", HttpUtil.EMPTY_BODY)
                    .url(requestUrl);
            // enqueue runs the call on OkHttp's own threads, so the back press or toolbar click
            // that triggered it is never blocked by the network.
            final OkHttpClient okHttpClient = new OkHttpClient();
            final Call call = okHttpClient.newCall(request.build());
            call.enqueue(new Callback() {
                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                }

                @Override
                public void onFailure(final Call call, final IOException e) {
                }
            });
        }
    }

    /**
     * Applies a color filter to the toolbar's current navigation drawable and sets it back on the
     * toolbar. setBackIcon later replaces the drawable with a freshly tinted back icon.
     */
    protected void tintNavigationIcon(@ColorRes int resId){
        Drawable navigationIcon = toolbar.getNavigationIcon();
        DrawableUtils.applyColorFilter(navigationIcon, getResources().getColor(resId), false);
        toolbar.setNavigationIcon(navigationIcon);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    protected void trackEvent(String action) {
        // Every event carries the account user name and the commerce offer code read in onCreate.
        Tracker.track(getAccount().getInfo().getUserName(), action, commerceOfferCode);
    }

    /**
     * Only group 11 counts as unneeded. onCreate fixes splitTestGroup at 14, so this returns false
     * for the activity's own group.
     */
    public static boolean isUnneededSplitGroup(int splitTestGroup) {
        return splitTestGroup == 11;
    }

    @Override
    public String getGAName() {
        return "TierCarouselActivity";
    }

    @Override
    public Dialog buildDialog(int id) {
        return billingFragment.buildDialog(id);
    }

    @Override
    public void onPurchaseRequested(final String internalSku) {
        LOG.debug("onPurchase - called with internal internalSku = " + internalSku, null);
        if (billingFragment == null) {
            LOG.warn("onPurchase - mBillingFragment is null; aborting!", null);
            return;
        }
        purchaseInProgress = true;
        billingFragment.purchaseItem(internalSku, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch first. When it returns true, which here only happens after
        // a consumed fling, the event is not dispatched to the window's views; otherwise normal
        // dispatch runs.
        boolean retVal = sGD.onTouchEvent(event);
        return retVal || super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // With bit 0x100 set, every finish marks the tier selection card COMPLETE.
        if ((tsdVariation & 0x100) > 0) {
            LOG.debug("Setting TSD as COMPLETED", null);
            MessageManager.getInstance().updateCardState(MessageTypes.CardCategory.TIER_SELECTION_DIALOG, MessageTypes.CardState.COMPLETE);
        }
        super.finish();
    }

    public void addTierListener(PaymentInfoNotifier.PaymentInfoListener listener) {
        tierObserver.addListener(listener);
    }

    public void removeTierListener(PaymentInfoNotifier.PaymentInfoListener listener) {
        tierObserver.removeListener(listener);
    }

    /**
     * Returns true when the fragment tagged "TC_SINGLE_TIER_FROM_COMBINED_TAG" was present and has
     * been removed, and resets the window colors to the first dark tier color. Back, the toolbar
     * and the dismiss button stop there, so the first press closes that fragment and a later press
     * acts normally. commitAllowingStateLoss lets the removal go through even after state has been
     * saved.
     */
    protected boolean removeSingleTierFragment() {
        // Revert to new combination version from a single fragment
        final Fragment singleFrag = getSupportFragmentManager().findFragmentByTag("TC_SINGLE_TIER_FROM_COMBINED_TAG");
        if (singleFrag != null) {
            getSupportFragmentManager().beginTransaction().remove(singleFrag).commitAllowingStateLoss();
            ToolbarUtils.setWindowColors(NewTierCarouselActivity.this, tierDarkColors[0]);
            return true;
        }
        return false;
    }

    public String getCommerceActivityCode(){
        return commerceActivityCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the billing fragment so the purchase flow can finish; if
        // there is none, the result is dropped.
        if (billingFragment != null) {
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Incentives are revoked before anything else, even when the press only removes the
        // single-tier fragment.
        revokeIncentives(commerceIncentiveRevokable, commerceActivityCode);
        if (removeSingleTierFragment()) return;

        // Back leaves the screen only in selection mode or when bit 2 of tsdVariation is set. On
        // the landing view without bit 2, the press is swallowed and the landing tiers replay
        // their animation with 0L.
        if (inSelectionMode || ((tsdVariation & 2) != 0)) {
            super.onBackPressed();
            if ((tsdVariation & 0x100) > 0) {
                LOG.debug("Setting TSD as COMPLETED", null);
                MessageManager.getInstance().updateCardState(MessageTypes.CardCategory.TIER_SELECTION_DIALOG, MessageTypes.CardState.COMPLETE);
            }
            // dismissed_tsd is tracked only when the user leaves from the landing view, not from
            // the selection view.
            if (!inSelectionMode) {
                trackEvent("dismissed_tsd");
            }
            launchMainActivityIfNeeded();
        } else {
            if (IS_DEBUG_BUILD) {
                LOG.debug("Ignoring back press", null);
            }
            if (landingTierCarousel!=null) {
                landingTierCarousel.animateTiers(0L);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reruns the header sizing from onCreate so the header follows the new screen width: at or
        // below SCREEN_WIDTH_THRESHOLD the logo gets zero height and the header the shorter size.
        LinearLayout.LayoutParams lpIcon = (LinearLayout.LayoutParams) selectionIcon.getLayoutParams();
        RelativeLayout.LayoutParams lpHeader = (RelativeLayout.LayoutParams) selectionTopHeader.getLayoutParams();
        // Narrow screens drop the logo from the header
        if (DisplayUtils.getScreenWidth() <= SCREEN_WIDTH_THRESHOLD) {
            lpIcon.height = 0;
            lpHeader.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else {
            if (TiersVisualChangesTest.showUpsellsNoTracks()){
                lpIcon.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
                lpHeader.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
            } else {
                lpIcon.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
                lpHeader.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
            }

        }
        selectionIcon.setLayoutParams(lpIcon);
        selectionTopHeader.setLayoutParams(lpHeader);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug("onCreate() " + hashCode(), null);

        // mIsTablet comes from the base class; on phones the screen is locked to portrait.
        if (!mIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.new_activity_tier_carousel_combined);
        interceptableRoot = (InterceptableRelativeLayout) findViewById(R.id.interceptable_root);
        landingTierCarousel = (NewPricingTierView) findViewById(R.id.landing_tier_carousel);
        landingTierCarousel.setAccountInfo(getAccount().getInfo());
        callToActionButton = (TextView) findViewById(R.id.call_to_action_button);
        landingRootView = findViewById(R.id.landing_root_view);
        landingLogo = (TextView) findViewById(R.id.landing_logo);
        landingAppearingLogo = (TextView) findViewById(R.id.landing_appearing_logo);
        landingImageLogo = (SvgImageView) findViewById(R.id.landing_image_logo);
        landingIntroHeader = (TextView) findViewById(R.id.landing_intro_header);
        landingIntroText = (TextView) findViewById(R.id.landing_intro_text);
        landingIntroTextPadding = findViewById(R.id.landing_intro_text_padding);

        tierCarouselText = (TextView) findViewById(R.id.tier_carousel_text);
        tierCarouselTextPadding = findViewById(R.id.tier_carousel_text_padding);

        floatingCtaButton = findViewById(R.id.floating_cta_button);
        floatingCtaButtonPadding = findViewById(R.id.floating_cta_button_padding);
        dismissButton = (ImageView) findViewById(R.id.tsd_dismiss_button);
        landingContainer = findViewById(R.id.landing_ll_container);
        evernotePremiumText = (TextView) findViewById(R.id.evernote_premium_text);
        evernotePremiumText.setText(R.string.evernote_pro);
        selectionIcon = (TextView) findViewById(R.id.selection_icon);
        toolbar = (Toolbar) findViewById(R.id.tsd_back_button_toolbar);
        selectionTierCarousel = (NewPricingTierView) findViewById(R.id.selection_tier_carousel);
        selectionTierCarousel.setAccountInfo(getAccount().getInfo());


        // The per-month and monthly-billed-annually CTA variants hide the check mark on the
        // selection carousel.
        final boolean useOtherTiersTextSection = TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta();
        if (useOtherTiersTextSection) {
            selectionTierCarousel.setShowCheckMark(false);
        }

        selectionRootView = findViewById(R.id.selection_root_view);
        selectionTopHeader = findViewById(R.id.selection_top_header);

        pagerIndicator = (PagerSlidingTabStrip) findViewById(R.id.pager_indicator);

        // The default hero view; the image layout branches below replace it with landingImageLogo.
        landingHeroView = landingLogo;

        sGD = new GestureDetector(this, this);

        // Only in internal builds, tapping the selection logo starts a sync.
        if (AppComponents.features().isInternalBuild()) {
            selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LOG.debug("onCreate/mSelectionLogo - starting sync (available only for internal builds)", null);
                    SyncService.startSync(null, "TierCarouselActivity/mSelectionLogo");
                }
            });
        }
        // Phones outside the no-tracks test get a transparent header, toolbar elevation and
        // shadows on the landing and header views. Tablets and the no-tracks test instead let the
        // selection carousel select disabled tiers.
        if (!mIsTablet && !TiersVisualChangesTest.showUpsellsNoTracks()) {
            int viewUtilsNone = ViewUtils.NONE;
            int crashReporterNone = CrashReporter.NONE;
            selectionTopHeader.setBackgroundResource(R.color.transparent);
            ViewCompat.setElevation(toolbar, ToolbarUtils.DEFAULT_ELEVATION);
            ViewUtils.setShadow(this, landingRootView, true);
            ViewUtils.setShadow(this, selectionTopHeader, true);
        } else {
            selectionTierCarousel.setAllowDisabledSelection(true);
        }

        LinearLayout.LayoutParams lpIcon = (LinearLayout.LayoutParams) selectionIcon.getLayoutParams();
        RelativeLayout.LayoutParams lpHeader = (RelativeLayout.LayoutParams) selectionTopHeader.getLayoutParams();
        // Same sizing rule as onConfigurationChanged. Width at or below the threshold gives an
        // icon height of 0 and the header without logo; wider screens get the logo size and a
        // header height that depends on the no-tracks test.
        if (DisplayUtils.getScreenWidth() <= NewTierCarouselActivity.SCREEN_WIDTH_THRESHOLD) {
            lpIcon.height = 0;
            lpHeader.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else {
            if (TiersVisualChangesTest.showUpsellsNoTracks()){
                lpIcon.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
                lpHeader.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
            } else {
                lpIcon.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
                lpHeader.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
            }

        }
        selectionIcon.setLayoutParams(lpIcon);
        selectionTopHeader.setLayoutParams(lpHeader);

        final Intent intent = getIntent();
        // Saved state wins over the intent for mode, variation, position and level at creation.
        // startInPosition is not saved, so a recreated activity keeps -1 and onResume falls back
        // on currentPosition instead.
        if (savedInstanceState != null) {
            inSelectionMode = savedInstanceState.getBoolean(SI_IN_SELECTION);
            tsdVariation = savedInstanceState.getInt("extra_tsd_variation");
            currentPosition = savedInstanceState.getInt(SI_CURRENT_POSITION, -1);
            serviceLevelWhenCreated = ServiceLevel.findByValue(savedInstanceState.getInt(SI_SERVICE_LEVEL_WHEN_CREATED));
        } else {
            // On first launch a missing variation defaults to 2, which keeps the dismiss button
            // visible and lets back leave from the landing view. serviceLevelWhenCreated is taken
            // from the account's synced level.
            inSelectionMode = intent.getBooleanExtra(SI_IN_SELECTION, false);
            startInPosition = intent.getIntExtra("extra_start_in", -1);
            tsdVariation = intent.getIntExtra("extra_tsd_variation", 2);
            serviceLevelWhenCreated = getAccount().getInfo().getSyncedUser();
        }

        // The commerce extras are read from the intent on every creation, including recreation,
        // since the activity keeps its launch intent.
        highlightedFeature = intent.getStringExtra("extra_highlighted_feature");
        commerceOfferCode = intent.getStringExtra("extra_commerce_offer_code");
        commercePromoCode = intent.getStringExtra("extra_commerce_promo_code");
        commerceActivityCode = intent.getStringExtra("extra_commerce_activity_code");
        commerceIncentiveRevokable = intent.getBooleanExtra("extra_commerce_incentiverevokable", false);

        getAccount().getInfo();
        LOG.debug("determineSplitTestGroup - offerCode = " + commerceOfferCode, null);
        BillingUtil.isAmazon();
        LOG.debug("determineSplitTestGroup - isAmazon() is true; defaulting to organic expanded", null);
        // The group is set to 14, which makes SampleAdapter.getItem use
        // TierPurchasingFragment.newInstance and isUnneededSplitGroup return false.
        splitTestGroup = 14;
        LOG.debug("onCreate - carousel split group = " + splitTestGroup, null);

        // saw_tierselection is tracked only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            trackEvent("saw_tierselection");
            if (IS_DEBUG_BUILD) {
                LOG.debug("Tracked saw_tierselection", null);
            }
        }
        if (IS_DEBUG_BUILD) {
            LOG.debug("Received commerce code: " + commerceOfferCode, null);
        }

        // BillingUtil gets the billing fragment using the saved state and the offer code. With
        // none, the activity finishes and skips the rest of setup; an activity finished inside
        // onCreate goes straight to onDestroy, so onStart and onResume never reach the
        // uninitialised pager.
        billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), commerceOfferCode);

        if (billingFragment == null) {
            LOG.error("onCreate - mBillingFragment is null; aborting!", null);
            finish();
            return;
        }

        launchedFromChoiceScreen = intent.getBooleanExtra("extra_from_choice_screen", false);

        setBackIcon();
        // The navigation click revokes incentives, closes the single-tier fragment if one is
        // shown, and otherwise returns to the main screen after a deep-link launch and finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeIncentives(commerceIncentiveRevokable, commerceActivityCode);
                if (removeSingleTierFragment()) return;
                launchMainActivityIfNeeded();
                finish();
            }
        });


        // Tablets in portrait leave the header translation as the layout set it; every other case
        // resets it to 0. The same flag later sets the padding in the bit-4 layout.
        final boolean startWithTopHeaderInvisible = mIsTablet && !ViewUtils.isLandscape(this);
        if (!startWithTopHeaderInvisible) selectionTopHeader.setTranslationY(0);

        // A missing offer code is always logged. It throws only when billing is disabled; with
        // billing enabled, setup goes on with a null code.
        if (commerceOfferCode == null) {
            LOG.error("onCreate - mCommerceOfferCode is null! It MUST be set!", null);
            if (!Evernote.isBillingEnabled()) {
                throw new RuntimeException("mCommerceOfferCode MUST be specified in the TierCarouselActivity intent");
            }
        }

        PreferenceHelper.saveUpgradeToPremiumAction(commerceOfferCode);

        // Resolves each color resource id in place. This must run before any blend or
        // applyBackgroundColors call, and only once per instance, since a second pass would treat
        // the colors as ids.
        for (int i = 0; i < tierColors.length; i++) {
            tierColors[i] = getResources().getColor(tierColors[i]);
            tierDarkColors[i] = getResources().getColor(tierDarkColors[i]);
        }

        if (TiersVisualChangesTest.showUpsellsNoTracks()){
            selectionTierCarousel.hideCircles();
        }

        // For any group other than 11, both carousels get click listeners, the pager is inflated
        // from its stub, the adapter is attached, and the indicator is bound to the pager and
        // receives page changes. The other branch hides the pager and header and shows a combined
        // fragment instead.
        if (!isUnneededSplitGroup(splitTestGroup)) {
            landingTierCarousel.setOnPricingTierViewClickListener(new PricingTierSelectionListener(this));
            ViewStub pagerStub = (ViewStub) findViewById(R.id.pager_stub);
            selectionTierCarousel.setOnPricingTierViewClickListener(new PricingTierPagerListener(this));
            pager = (RangedViewPager) pagerStub.inflate().findViewById(R.id.pager);

            adapter = new SampleAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);

            pagerIndicator.setViewPager(pager);

            pagerIndicator.setOnPageChangeListener(pageChangeListener);

            selectionTierCarousel.setTextSectionColor();
        } else {
            ViewStub pagerStub = (ViewStub) findViewById(R.id.pager_stub);

            pager = (RangedViewPager) pagerStub.inflate().findViewById(R.id.pager);

            adapter = new SampleAdapter(getSupportFragmentManager());
            selectionRootView.setBackgroundColor(getResources().getColor(R.color.transparent));
            pagerStub.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            selectionTopHeader.setVisibility(View.GONE);

            // The combined fragment is added only on first creation; after recreation the
            // FragmentManager restores it.
            if (savedInstanceState == null) {
                final Fragment singleFrag = TierPurchasingFragment.newCombinedInstance(getAccount(), highlightedFeature, commerceOfferCode);
                getSupportFragmentManager().beginTransaction().add(R.id.selection_root_view, singleFrag, "TC_COMBINED_FRAGMENT_TAG").commitAllowingStateLoss();
            }
            toolbar.setVisibility(View.GONE);
        }

        // With bit 0x100 set and bit 0x200 clear, the tier selection card is marked SHOWING
        // without a further flag.
        if ((tsdVariation & 0x200) == 0 && ((tsdVariation & 0x100) > 0)) {
            LOG.debug("Setting TSD as SHOWING", null);
            MessageManager.getInstance().setCardState(MessageTypes.CardCategory.TIER_SELECTION_DIALOG, MessageTypes.CardState.SHOWING, false);
        }

        // For example, a variation of 2 has bit 1 clear, group 14 is not 11, and hasAllFlags(2,
        // 32, 64) is false, so the multi-tier layout is used. A variation with 32 and 64 both set
        // and bit 1 clear gives the single-tier layout.
        useSingleTierLayout = (tsdVariation & 1) == 0 && (isUnneededSplitGroup(splitTestGroup) || BitUtils.hasAllFlags(tsdVariation, 32, 64));
        // In the single-tier layout the CTA is shown, the landing carousel is invisible but still
        // takes space, the pager preselects the Premium page, and both CTA buttons run
        // animateToTier(PREMIUM).
        if (useSingleTierLayout) {
            callToActionButton.setVisibility(View.VISIBLE);
            landingTierCarousel.setVisibility(View.INVISIBLE);
            tierCarouselText.setVisibility(View.GONE);
            pager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
            View.OnClickListener ctaClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToTier(ServiceLevel.PREMIUM);
                }
            };
            callToActionButton.setOnClickListener(ctaClickListener);
            floatingCtaButton.setOnClickListener(ctaClickListener);
        } else {
            callToActionButton.setVisibility(View.GONE);
            floatingCtaButton.setVisibility(View.GONE);
            floatingCtaButtonPadding.setVisibility(View.GONE);
            landingTierCarousel.setVisibility(View.VISIBLE);
            tierCarouselText.setVisibility(View.VISIBLE);
        }

        // Without bit 2 the dismiss button is hidden, though its click listener is still attached.
        if ((tsdVariation & 2) == 0) {
            dismissButton.setVisibility(View.GONE);
        }
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first closes the single-tier fragment if one is shown; otherwise it
                // tracks dismissed_tsd and finishes.
                if (removeSingleTierFragment()) return;
                trackEvent("dismissed_tsd");
                finish();
            }
        });

        final ViewGroup.LayoutParams imageLogoParams = landingImageLogo.getLayoutParams();

        RelativeLayout.LayoutParams landingLP;
        // Bit 64 layout: an image hero, the floating CTA in place of the inline one, and the
        // landing container pinned to the parent bottom with its ABOVE rule cleared. It overrides
        // the CTA visibility set by the single-tier branch above.
        if (BitUtils.hasAllFlags(tsdVariation, 64)) {
            ViewUtils.setPaddingHorizontal(tierCarouselText, DisplayUtils.dpToPx(70.0f));
            tierCarouselText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd yyyy hh:mmaa");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            landingLogo.setVisibility(View.GONE);
            landingImageLogo.setVisibility(View.VISIBLE);
            landingImageLogo.setRawResourceId(R.raw.black_friday_illo);
            landingHeroView = landingImageLogo;
            landingImageShown = true;
            landingIntroHeader.setText(R.string.pricing_carousel_landing_dynamic_promo_header);
            landingIntroText.setText(R.string.pricing_carousel_landing_dynamic_promo_text);
            imageLogoParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_width);
            imageLogoParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_height);

            floatingCtaButton.setVisibility(View.VISIBLE);
            floatingCtaButtonPadding.setVisibility(View.VISIBLE);
            callToActionButton.setVisibility(View.GONE);

            landingLP = (RelativeLayout.LayoutParams) landingContainer.getLayoutParams();
            landingLP.addRule(RelativeLayout.ABOVE, RelativeLayout.NO_ID);
            landingLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            tierCarouselText.setVisibility(View.VISIBLE);
            tierCarouselTextPadding.setVisibility(View.VISIBLE);
        } else {
            // All other variations stack the landing container above the tier carousel container.
            // Only the first matching bit among 0x20, 8, 0x10 and 4 is applied; for example, a
            // variation of 0x0C takes the bit-8 branch.
            landingLP = (RelativeLayout.LayoutParams) landingContainer.getLayoutParams();

            landingLP.addRule(RelativeLayout.ABOVE, R.id.landing_tier_carousel_container);
            landingLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            if ((tsdVariation & 0x20) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_singles_day_header);
                landingIntroText.setText(R.string.pricing_carousel_landing_singles_day_text);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                landingImageLogo.setRawResourceId(R.raw.singles_day_promo);
                tierCarouselTextPadding.setVisibility(View.GONE);
                callToActionButton.setText(R.string.pricing_carousel_landing_singles_day_cta);
                landingHeroView = landingImageLogo;
                landingImageShown = true;
            } else if ((tsdVariation & 8) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_before_fle_header);
                landingIntroText.setText(R.string.pricing_carousel_landing_before_fle_text);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                landingHeroView = landingImageLogo;
                landingImageShown = true;
            } else if ((tsdVariation & 0x10) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                landingIntroText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_with_pro : R.string.pricing_carousel_landing_do_more_text_no_plus);
                tierCarouselText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_tap_below : R.string.pricing_carousel_tap_below_no_plus);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                landingHeroView = landingImageLogo;
                landingImageShown = true;
            } else if ((tsdVariation & 4) > 0) {
                // Reads the preference and then flips it, so this creation uses the stored value
                // and the next creation that reaches this branch, recreation included, gets the
                // other one. With the default false, the first launch shows the targeted header
                // with the mountain image.
                boolean rocketMode = AppPreferences2.getBooleanValue("activate_tsd_rocket", false);

                // Toggle the rocket mode preference
                AppPreferences2.writeBoolean("activate_tsd_rocket", !rocketMode);

                landingLogo.setVisibility(View.GONE);
                landingHeroView = landingImageLogo;
                landingImageShown = true;

                if (rocketMode) {
                    landingIntroHeader.setText(R.string.pricing_carousel_rocket_man_header);
                    landingIntroText.setText(R.string.pricing_carousel_rocket_man_text);
                    landingIntroText.setTextColor(getResources().getColor(R.color.black));
                    tierCarouselText.setVisibility(View.GONE);
                    if (useSingleTierLayout) {
                        tierCarouselTextPadding.setVisibility(View.GONE);
                    }
                } else {
                    landingIntroHeader.setText(R.string.pricing_carousel_targeted_header);
                    landingIntroText.setVisibility(View.GONE);
                }
                landingIntroHeader.setTextColor(getResources().getColor(R.color.black));
                // With the carousel text hidden, its intro padding goes too; otherwise the
                // carousel text is turned black to match the header.
                if (tierCarouselText.getVisibility() == View.GONE) {
                    landingIntroTextPadding.setVisibility(View.GONE);
                } else {
                    tierCarouselText.setTextColor(getResources().getColor(R.color.black));
                }

                Drawable closeSrc = getResources().getDrawable(R.drawable.ic_clear_mtrl_alpha);
                // The close icon is tinted black with MULTIPLY before it replaces the dismiss
                // button image; a null drawable leaves the button unchanged.
                if (closeSrc != null) {
                    closeSrc.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    dismissButton.setImageDrawable(closeSrc);
                }
                imageLogoParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_width);
                imageLogoParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_height);

                if (rocketMode) {
                    landingImageLogo.setRawResourceId(R.raw.tier_path_illo_space);
                } else {
                    landingImageLogo.setRawResourceId(R.raw.tier_path_illo_mountians);
                }
                landingImageLogo.setVisibility(View.VISIBLE);

                // Without rocket mode, tablets in portrait hide the text padding and add 20 dp of
                // bottom padding instead; all other cases keep the padding view and no bottom
                // padding.
                if (!rocketMode) {
                    callToActionButton.setText(R.string.pricing_carousel_lets_go);
                    tierCarouselTextPadding.setVisibility(startWithTopHeaderInvisible ? View.GONE : View.VISIBLE);
                    ViewUtils.setPaddingBottom(tierCarouselText, startWithTopHeaderInvisible ? DisplayUtils.dpToPx(20.0f) : 0);
                } else {
                    tierCarouselTextPadding.setVisibility(View.VISIBLE);
                    ViewUtils.setPaddingBottom(tierCarouselText, 0);
                }

                int landingBgColor = getResources().getColor(R.color.targeted_background_color);
                landingRootView.setBackgroundColor(landingBgColor);
                // Still a resource id at this point; the line after the branches resolves it to a
                // color.
                statusBarColor = R.color.targeted_status_bar_color;
                landingTierCarousel.setColorTheme(true);
            } else {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                landingIntroText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_with_pro : R.string.pricing_carousel_landing_do_more_text_no_plus);
                tierCarouselText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_tap_below : R.string.pricing_carousel_tap_below_no_plus);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                landingHeroView = landingImageLogo;
                landingImageShown = true;
            }
        }

        // Resolves whichever status bar color id the branches left. Window colors are set only on
        // the landing view, because in selection mode onResume applies the tier colors.
        statusBarColor = getResources().getColor(statusBarColor);
        if (!inSelectionMode) {
            ToolbarUtils.setWindowColors(this, statusBarColor);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!TiersSingleViewTransitionTest.doTransitionAnimation()) {
            return false;
        }
        float deltaY = e1.getY() - e2.getY();
        float deltaX = e2.getX() - e1.getX();
        // A fling counts when it is mostly horizontal and both the distance and the velocity
        // exceed 150 px and 150 px/s. A rightward fling (deltaX > 0) moves back a page while above
        // the Basic index. A leftward fling moves forward only while below the Premium index, so
        // fling navigation stops at the Premium page.
        if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 150 && Math.abs(velocityX) > 150) {
            if (deltaX > 0) {
                if (currentPosition > ServiceLevel.BASIC.getValue() - 1) {
                    pager.setCurrentItem(currentPosition - 1);
                }
            } else  {
                if (currentPosition < ServiceLevel.PREMIUM.getValue() - 1) {
                    pager.setCurrentItem(currentPosition + 1);
                }
            }
            // Returning true consumes the event, so dispatchTouchEvent does not pass it on to the
            // views.
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onStart, which sets the same purchase-screen flag to true.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    protected void onResume() {
        LOG.debug("onResume() " + hashCode(), null);
        super.onResume();

        final AppAccountInfo info = getAccount().getInfo();
        currentServiceLevel = ServiceLevel.BASIC;
        // With no account info, onResume returns before any pager setup, leaving
        // currentServiceLevel at BASIC.
        if (info == null) {
            LOG.warn("refreshActivityForServiceLevel - accountInfo is null; aborting!", null);
            return;
        }

        currentServiceLevel = info.getSyncedUser();

        // A limit of 4 keeps every tier page's fragment alive in the four-tier layout.
        pager.setOffscreenPageLimit(4);

        // In the transition test, swiping is off and onFling moves the pages. Otherwise phone
        // users above Basic, and Pro users on tablets, may only swipe between their own level's
        // index and Pro's. For example, a Premium phone user gets a range of 2 to 3.
        if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
            pager.setSwipeable(false);
        }
        else if ((!mIsTablet && currentServiceLevel != ServiceLevel.BASIC) || (mIsTablet && currentServiceLevel == ServiceLevel.PRO)) {
            pager.setContiguousRangeEnabled(true);
            pager.setSwipeableContiguousRange(currentServiceLevel.getValue() - 1, ServiceLevel.PRO.getValue() - 1);
        } else {
            pager.setContiguousRangeEnabled(false);
        }

        if (IS_DEBUG_BUILD) {
            LOG.debug("refreshActivityForServiceLevel - mCurrentServiceLevel = " + currentServiceLevel.name() + "; mUserServiceLevelWhenCreated = " + serviceLevelWhenCreated.name() + "; mCurrentPosition = " + currentPosition + "; mHighlightedFeature = " + highlightedFeature + "; mStartIn = " + startInPosition, null);
        }

        int indexToSelect;
        final ServiceLevel minStartInTier = ServiceLevel.findByValue(startInPosition + 1);
        // The branches are tried in order and the first match wins: level changed, saved position,
        // start-in tier that contains the highlighted feature, highlighted feature alone, start-in
        // not below the current level, and finally the current level.
        if (serviceLevelWhenCreated != currentServiceLevel) {
            if (IS_DEBUG_BUILD) {
                LOG.debug("refreshActivityForServiceLevel - service level changed branch", null);
            }

            // For example, a user created at BASIC who is PREMIUM on return lands on index 2, the
            // Premium page.
            indexToSelect = currentServiceLevel.getValue() - 1; // Minus one because the position 0 is Basic
        } else if (currentPosition != -1) {
            if (IS_DEBUG_BUILD) {
                LOG.debug("refreshActivityForServiceLevel - mCurrentPosition has a valid value branch", null);
            }
            indexToSelect = currentPosition;
        } else if (highlightedFeature != null && startInPosition != -1 && TierFeatures.serviceLevelContainsFeature(minStartInTier, highlightedFeature)) {
            if (IS_DEBUG_BUILD) {
                LOG.debug("refreshActivityForServiceLevel - mHighlightedFeature is not null branch and requested tier contains the feature branch", null);
            }
            indexToSelect = startInPosition;
        } else if (highlightedFeature != null) {
            if (IS_DEBUG_BUILD) {
                LOG.debug("refreshActivityForServiceLevel - mHighlightedFeature is only not null branch", null);
            }
            // Selects the page of the level that TierFeatures gives as the upgrade for this
            // feature. PRO maps to the fixed index 3, and every other level to its value minus
            // one.
            final ServiceLevel sl = TierFeatures.getUpgradeServiceLevel(currentServiceLevel, highlightedFeature);
            if (sl == ServiceLevel.PRO) {
                indexToSelect = 3;
            } else {
                indexToSelect = sl.getValue() - 1;
            }
        } else if (startInPosition != -1 && startInPosition + 1 >= currentServiceLevel.getValue()) {
            if (IS_DEBUG_BUILD) {
                LOG.debug("refreshActivityForServiceLevel - mStartIn is valid branch", null);
            }
            //+1 so start in matches position the view/service levels, start in is base on 0
            indexToSelect = startInPosition;
            startInPosition = -1;
        } else {
            if (IS_DEBUG_BUILD) {
                LOG.debug("refreshActivityForServiceLevel - default branch", null);
            }
            indexToSelect = currentServiceLevel.getValue() - 1;
        }

        pager.setCurrentItem(indexToSelect);

        // Uses the same page-to-tier mapping as onPageSelected, so the carousel highlight matches
        // the chosen page even when no page change callback fires.
        if (TiersNoPlusTest.disablePlusTier()) {
            if (indexToSelect != 0) {
                selectionTierCarousel.performTierClick(ServiceLevel.PREMIUM);
            } else {
                selectionTierCarousel.performTierClick(ServiceLevel.BASIC);
            }
        } else {
            selectionTierCarousel.performTierClick(ServiceLevel.findByValue(indexToSelect + 1));
        }

        // Deferred to a later main-thread message rather than run inline during onResume.
        handler.post(new TierFragmentRunnable(this, indexToSelect));


        // Pro users see the Pro text instead of the selection carousel and the page indicator.
        if (currentServiceLevel.equals(ServiceLevel.PRO)) {
            evernotePremiumText.setVisibility(View.VISIBLE);
            selectionTierCarousel.setVisibility(View.GONE);
            pagerIndicator.setVisibility(View.GONE);
        } else {
            evernotePremiumText.setVisibility(View.GONE);
            selectionTierCarousel.setVisibility(View.VISIBLE);
            pagerIndicator.setVisibility(View.VISIBLE);
        }

        // Applies the chosen page's colors right away. Group 11 and the no-tracks test skip the
        // tier colors and set only the window color.
        if (!isUnneededSplitGroup(splitTestGroup) && !TiersVisualChangesTest.showUpsellsNoTracks()){
            //Change colors to new selected color, even if we came from to select
            applyBackgroundColors(tierColors[pager.getCurrentItem()], tierDarkColors[pager.getCurrentItem()]);
        } else {
            ToolbarUtils.setWindowColors(this, !inSelectionMode ? statusBarColor : tierDarkColors[0]);
        }

        // Selection mode hides the landing view. The landing view instead animates its tiers with
        // 1500L and gets a click listener on its root.
        if (inSelectionMode) {
            landingRootView.setVisibility(View.GONE);
        } else {
            if (landingTierCarousel!=null) {
                landingTierCarousel.animateTiers(1500L);
            }

            landingRootView.setOnClickListener(new LandingRootClickListener(this));
        }

        if (landingTierCarousel!=null && inSelectionMode) {
            landingTierCarousel.drawTiers(currentServiceLevel);
        }

    }

    /**
     * The background always follows the tier. The window color follows the dark tier color only in
     * selection mode; on the landing view it stays statusBarColor.
     */
    protected void applyBackgroundColors(int backgroundColor, int darkColor) {
        selectionRootView.setBackgroundColor(backgroundColor);
        selectionTopHeader.setBackgroundColor(backgroundColor);

        ToolbarUtils.setWindowColors(this, !inSelectionMode ? statusBarColor : darkColor);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SI_IN_SELECTION, inSelectionMode);
        outState.putInt("extra_tsd_variation", tsdVariation);
        outState.putInt(SI_CURRENT_POSITION, currentPosition);
        // Stored as the level's int value; onCreate restores it with ServiceLevel.findByValue.
        outState.putInt(SI_SERVICE_LEVEL_WHEN_CREATED, serviceLevelWhenCreated.getValue());
    }

    /**
     * Set before the request is sent, so later onStart calls skip it even while the response is
     * outstanding or after it has failed.
     */
    boolean hasRequestedDisplayData = false;

    /** Body of the LoadAndroidDisplayData request (sent as JSON; the screen sets no fields). */
    static final class AndroidDisplayData {
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request is made only while no payment info model is set and none has been requested
        // by this instance.
        if (paymentInfoModel == null) {
            if (!hasRequestedDisplayData){
                hasRequestedDisplayData = true;

                AndroidDisplayData androidDisplayData = new AndroidDisplayData();

                try {
                    EvernoteService.getSession2(this, getAccount().getInfo()).getAuthenticationToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PreferenceHelper.getStringPreference(this, "action.tracker.upgrade_to_premium");
                TextUtils.isEmpty(commercePromoCode);

                Log.d("LoadAndroidDisplayData", "请求LoadAndroidDisplayData数据");
                final HttpRequestBuilder post = HttpClient.getInstance().newRequest();
                post.url(getAccount().getInfo().getServiceUrl() + "/third/payment/LoadAndroidDisplayData");
                post.setJson(true);
                post.header("User-Agent", UserAgentInterceptor.getUserAgent());
                Gson gson = new Gson();
                // Gson serialises the field-less class as an empty JSON object, which becomes the
                // request body.
                String json = gson.toJson(androidDisplayData, AndroidDisplayData.class);
                post.body(json);

                // PaymentInfoCallback is given this activity to receive the response.
                post.execute(new PaymentInfoCallback(this));
            }
        }

        GnomeEngine.getInstance().setOnPurchaseScreen(true);
        if (billingFragment != null) {
            // Subscribes to the billing fragment's price events on the io scheduler, with no
            // consumer. onStop disposes the subscription.
            priceSubscription = billingFragment.observePriceEvents().subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public void onStop() {
        LOG.debug("onStop() " + hashCode(), null);
        super.onStop();

        // A purchase started since the last stop adds the TSD_PURCHASE grace period once, and the
        // flag is cleared.
        if (purchaseInProgress) {
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
            purchaseInProgress = false;
        }

        if (priceSubscription != null) {
            priceSubscription.dispose();
            priceSubscription = null;
        }

        // When launched from the choice screen, a sync is requested on every stop, not just the
        // first.
        if (launchedFromChoiceScreen) {
            LOG.debug("onStop - mLaunchedFromChoiceScreen is true so starting a sync", null);
            SyncService.requestSync(this, null, "TierCarouselActivity/onStop");
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view handled reach here, and the gesture detector is fed with them as
        // well.
        sGD.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public PaymentInfoModel getPaymentInfoModel() {
        return paymentInfoModel;
    }

    /** The carousel shows one tier page only. */
    public boolean isSingleTierMode() {
        return useSingleTierLayout;
    }

    /** The prices (by SKU) that the screen's billing fragment publishes; none without one. */
    public io.reactivex.Observable<java.util.Map<String, com.evernote.billing.prices.Price>> getPricesObservable() {
        // Without a billing fragment, returns an observable that completes at once without
        // emitting.
        if (billingFragment == null) {
            return io.reactivex.Observable.empty();
        }
        return billingFragment.observePriceEvents();
    }

    public boolean isCommerceIncentiveRevokable() {
        return commerceIncentiveRevokable;
    }

    protected void setBackIcon() {
        // Replaces any tint set by tintNavigationIcon with a fresh back icon in 54% black;
        // resetLandingView calls it after the transition.
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_back_green);
        DrawableUtils.applyColorFilter(backIcon, getResources().getColor(R.color.black_54_alpha), false);
        toolbar.setNavigationIcon(backIcon);
    }

    protected void launchMainActivityIfNeeded() {
        Intent i = getIntent();
        if (i != null) {
            boolean launchedFromDeepLink = i.getBooleanExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", false);
            // Only after a deep-link launch: REORDER_TO_FRONT brings an existing main activity
            // forward, so leaving this screen lands the user there.
            if (launchedFromDeepLink) {
                LOG.debug("launchMainActivityIfNeeded - EXTRA_LAUNCHED_FROM_DEEP_LINK is true; launching Main activity", null);
                Intent mainActivityIntent = new Intent(this, TaskHomeActivity.class);
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Go to Main activity without creating a new one
                startActivity(mainActivityIntent);
            }
        }
    }

    public void animateToTier(final ServiceLevel level){

        // In the no-tracks test the pager jumps without smooth scrolling and the landing view is
        // hidden at once, with no animation.
        if (TiersVisualChangesTest.showUpsellsNoTracks()){
            pager.setCurrentItem(level.getValue() - 1, false);
            resetLandingView();
        } else {
            // Disables the dismiss button and landing carousel so they cannot be tapped a second
            // time while the transition runs.
            dismissButton.setEnabled(false);
            landingTierCarousel.setEnabled(false);

            // Set before the animation starts, so page changes during it make
            // applyBackgroundColors use the dark tier colors for the window.
            inSelectionMode = true;
            // All sizes are measured once, before anything changes. Each frame interpolates
            // between these fixed start and end values, so the views must already be laid out.
            final int rootHeightEnd = landingRootView.getHeight();
            final int heroHeightStart = selectionIcon.getHeight();
            final int heroHeightEnd = landingHeroView.getHeight();
            final int heroWidthStart = selectionIcon.getWidth();
            final int heroWidthEnd = landingHeroView.getWidth();
            final int topMarginStart = (int) selectionTopHeader.getTranslationY();
            final int myContainerMarginEnd = landingContainer.getHeight();
            // The landing root collapses to this height: the header's height plus its current
            // translation.
            final int paddingStart = selectionTopHeader.getHeight() + topMarginStart;
            final RelativeLayout.LayoutParams tiersParams = (RelativeLayout.LayoutParams) ((ViewGroup)landingTierCarousel.getParent()).getLayoutParams();
            final int topMarginEnd = ((LinearLayout.LayoutParams)selectionTierCarousel.getLayoutParams()).topMargin;

            final int bottomMarginStart = tiersParams.bottomMargin;
            final int bottomMarginEnd = selectionTopHeader.getHeight() - selectionTopHeader.getPaddingTop() - heroHeightStart - landingTierCarousel.getHeight();

            // The cast requires the landing root's background to be a ColorDrawable.
            final int startBackgroundColor = ((ColorDrawable) landingRootView.getBackground()).getColor();
            // Uses the colors of the pager's current page at the moment the animation is set up.
            final int endBackgroundColor = tierColors[pager.getCurrentItem()];
            final int startingDarkColor = statusBarColor;
            final int endDarkColor = !isUnneededSplitGroup(splitTestGroup) ? tierDarkColors[pager.getCurrentItem()] : tierDarkColors[0];

            // Runs from 1 down to 0 over 400 ms; a value of 1 is the landing layout and 0 the
            // selection layout.
            final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            final ArrayList<View> fadeViews = new ArrayList<>();
            Collections.addAll(fadeViews, landingIntroHeader, landingIntroText, tierCarouselText, dismissButton, callToActionButton, floatingCtaButton);
            if (mIsTablet) {
                fadeViews.add(landingTierCarousel.textSection);
            }

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animPercent = (float) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams rootParams = landingRootView.getLayoutParams();
                    // For example, with rootHeightEnd 1600, paddingStart 300 and animPercent 0.5,
                    // the root height is (1600 - 300) * 0.5 + 300 = 950.
                    rootParams.height = (int) ((rootHeightEnd - paddingStart) * animPercent + paddingStart);
                    ViewGroup.LayoutParams containerParams = landingContainer.getLayoutParams();
                    containerParams.height = (int) ((myContainerMarginEnd - heroHeightStart) * animPercent + heroHeightStart);
                    ViewGroup.LayoutParams heroParams = landingHeroView.getLayoutParams();
                    heroParams.height = (int) ((heroHeightEnd - heroHeightStart) * animPercent + heroHeightStart);
                    heroParams.width = (int) ((heroWidthEnd - heroWidthStart) * animPercent + heroWidthStart);

                    // Rescales the range 1 to 0.25 onto 1 to 0 and clamps below at 0. For example,
                    // animPercent 0.625 gives 0.5, and any value at or below 0.25 gives 0, so the
                    // container margin and carousel translation finish early.
                    float heroAnimationPercent = (animPercent - 0.25f) / 0.75f;
                    heroAnimationPercent = heroAnimationPercent < 0 ? 0 : heroAnimationPercent;

                    RelativeLayout.LayoutParams containerHeightParams = (RelativeLayout.LayoutParams) landingContainer.getLayoutParams();
                    containerHeightParams.topMargin = (int) (topMarginStart * (1 - heroAnimationPercent));
                    landingTierCarousel.setTranslationY(topMarginEnd * (1 - heroAnimationPercent));

                    // The bottom margin moves from bottomMarginStart at 1 to bottomMarginEnd at 0.
                    tiersParams.bottomMargin = (int) ((bottomMarginStart - bottomMarginEnd) * animPercent + bottomMarginEnd);

                    landingRootView.setBackgroundColor(DrawableUtils.blendColors(endBackgroundColor, startBackgroundColor, animPercent));

                    ToolbarUtils.setWindowColors(NewTierCarouselActivity.this, DrawableUtils.blendColors(endDarkColor, startingDarkColor, animPercent));

                    // The layout params are changed in place, so a layout request is needed for
                    // each frame to take effect.
                    landingRootView.requestLayout();

                    for (View v : fadeViews) {
                        v.setAlpha(animPercent);
                    }

                    // With an image shown, the hero fades out on the rescaled percent while the
                    // appearing logo fades in. In the single-tier layout, the landing carousel
                    // fades in from the invisible state onCreate gave it.
                    if (!isUnneededSplitGroup(splitTestGroup)) {
                        if (landingImageShown) {
                            landingHeroView.setAlpha(heroAnimationPercent);
                            landingAppearingLogo.setAlpha(1.0f - animPercent);
                        }

                        if (useSingleTierLayout) {
                            landingTierCarousel.setAlpha(1.0f - animPercent);
                        }
                    }
                    // The toolbar fades in as the landing views fade out.
                    toolbar.setAlpha(1 - animPercent);
                }
            });

            animator.setDuration(400);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The pager moves to the target page when the animation starts, so the
                    // selection view behind it is already on the right tier.
                    pager.setCurrentItem(level.getValue() - 1);
                    // The interceptor takes every touch until resetLandingView removes it, so the
                    // user cannot act mid-transition.
                    interceptableRoot.setTouchInterceptor(new TouchInterceptor() {
                        @Override
                        public boolean onInterceptTouch(MotionEvent ev) {
                            return true;
                        }
                    });

                    if (!isUnneededSplitGroup(splitTestGroup)) {
                        if (landingImageShown) {
                            landingAppearingLogo.setAlpha(0.0f);
                            landingAppearingLogo.setVisibility(View.VISIBLE);
                        }

                        if (useSingleTierLayout) {
                            landingTierCarousel.setAlpha(0.0f);
                            landingTierCarousel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Animator also calls onAnimationEnd after a cancel, so the landing view is
                    // reset either way.
                    resetLandingView();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    private void resetLandingView() {
        landingRootView.setVisibility(View.GONE);
        int backgroundColor = ((ColorDrawable)landingRootView.getBackground()).getColor();
        landingRootView.setBackgroundColor(backgroundColor);
        setBackIcon();
        // Removes the touch interceptor installed at animation start, giving touches back to the
        // selection view.
        interceptableRoot.setTouchInterceptor(null);
    }

    /**
     * Creates the tier pages; page count and page-to-tier mapping depend on the no-plus test, with
     * one TierPurchasingFragment per page.
     */
    public class SampleAdapter extends EvernoteFragmentStatePagerAdapter {
        int[] pageTitles = {R.string.pricing_basic, R.string.pricing_plus,
                R.string.pricing_premium, R.string.pricing_pro};

        public SampleAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            // Group 11 has no pages; there onCreate shows a combined fragment instead of the
            // pager.
            if (isUnneededSplitGroup(splitTestGroup)) {
                return 0;
            }
            if (TiersNoPlusTest.disablePlusTier()) {
                return 2;
            }
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            ServiceLevel level;
            if (TiersNoPlusTest.disablePlusTier()) {
                if (position != 0) {
                    level = ServiceLevel.PREMIUM;
                } else {
                    level = ServiceLevel.BASIC;
                }
            } else if (position == 0) {
                level = ServiceLevel.BASIC;
            } else if (position == 1) {
                level = ServiceLevel.PLUS;
            } else if (position == 2) {
                level = ServiceLevel.PREMIUM;
            } else {
                level = ServiceLevel.PRO;
            }
            if (splitTestGroup == 14) {
                // When there is no intent or the extra is missing, inSelection defaults to true,
                // so the fragment receives false.
                boolean inSelection = getIntent() != null
                        ? getIntent().getBooleanExtra("extra_in_selection", true) : true;
                BaseAccount account = getAccount();
                return TierPurchasingFragment.newInstance(account, level, highlightedFeature, commerceOfferCode, !inSelection);
            }
            // Any group other than 14 logs an error and falls back to the default fragment
            // instance.
            LOG.error("SampleAdapter/getItem - called for unneeded split test group = " + splitTestGroup
                    + "; this should NOT happen!", null);
            BaseAccount account = getAccount();
            return TierPurchasingFragment.newDefaultInstance(account, level, highlightedFeature, commerceOfferCode);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks up the title by position in the four-entry pageTitles array.
            return getString(pageTitles[position]);
        }
    }

}
