/*
 * Implements the per-account billing logic: it picks which purchase provider (GOOGLE, AMAZON or
 * WEB) to use, caches maps between provider SKUs, internal SKUs and prices, and completes or
 * recovers in-app purchases. Store prices are built in two steps. fetchEvernoteSkuMapping
 * downloads a JSON document that maps internal SKUs to provider SKUs, then populateSkuPriceMap
 * asks the bound billing service for prices of those provider SKUs and rekeys them by internal
 * SKU. Web prices come from a separate authenticated PUT request and have their own expiration.
 * Store receipts go through processGooglePurchaseData, which manageIncompleteGooglePurchase and
 * resendGooglePurchaseData re-enter for purchases left unfinished, guided by the stage recorded in
 * BillingPreference.
 */
package com.evernote.billing;

import util.ApiHelpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import services.ServiceLocator;

import logging.Logger2;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.billing.prices.Price;
import com.evernote.billing.prices.WebPrice;
import com.evernote.client.AppAccountComponent;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.WebUrls;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.DebugReport;
import com.evernote.util.FeatureFlags;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.MapUtil;

import app.auth.ServiceLevel;

import io.reactivex.functions.Function;

import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import providers.AmazonPurchaseProvider;
import providers.BillingConsumer;
import billing.BillingProvider;
import providers.PurchaseProvider;
import providers.PurchaseProviderException;
import providers.WebPurchaseProvider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import billing.InAppBillingService;

/**
 * One instance serves one account; the volatile map fields are mostly replaced by the fetch
 * methods and read by unsynchronized getters, while synchronized methods serialize the
 * check-then-refresh sequences on this object.
 */
public class BillingUtilImpl extends BillingUtil {
    protected static final Logger2 LOGGER = Logger2.getLogger(BillingUtilImpl.class);
    /**
     * True when billing is disabled for the app; in this class it only gates extra debug logging.
     */
    private static final boolean DEBUG = !Evernote.isBillingEnabled();
    private PurchaseProvider mBillingProvider;
    /**
     * Starts as an empty map rather than null, so readers see no web prices before the first
     * successful fetch; each successful "ok" response installs a fresh HashMap.
     */
    private volatile Map<String, Price> mInternalSkuToWebPriceMap = Collections.emptyMap();
    /**
     * Provider SKU to internal SKU, the inverse of the downloaded JSON; stays null until
     * fetchEvernoteSkuMapping or updatePremiumSkuFromOverride first runs, which is why the lookups
     * check for null.
     */
    private volatile Map<String, String> mProviderSkuToInternalSkuMap;
    private BaseAccount mAccount;
    private BillingHelper mBillingHelper;
    private BillingPreference mBillingPref;
    /**
     * Store prices keyed by internal SKU; a value can be null when the billing service returned no
     * price for that provider SKU.
     */
    private volatile Map<String, Price> mInternalSkuToPriceMap;
    /**
     * Epoch milliseconds; the initial 0 makes the web prices count as expired from the start.
     */
    private volatile long mInternalSkuToWebPriceExpiration = 0;
    /**
     * Epoch milliseconds after which both the SKU mapping and the store price map are treated as
     * stale; the initial 0 makes the first check report expired.
     */
    private volatile long sSkuMappingExpiration = 0;

    /**
     * Each instance builds its own helper and preference store for the given account, so purchase
     * state is kept per account.
     */
    BillingUtilImpl(BaseAccount account) {
        mAccount = account;
        mBillingHelper = new BillingHelper(mAccount);
        mBillingPref = new BillingPreference(Evernote.getAppContext(), mAccount);
    }

    /**
     * Fetches web prices for requiredSkus and, if the request cannot be made or the server does
     * not answer "ok", retries once with fallbackSkus; the retry passes null as its own fallback,
     * which stops the recursion after one level.
     */
    private void fetchWebSkuToPriceMapInternal(String[] requiredSkus, String[] fallbackSkus) {
        try {
            AppAccountComponent appAccountComponent = (AppAccountComponent) DimensionUtil.getComponent(
                    ServiceLocator.INSTANCE,
                    Evernote.getAppContext(),
                    this.mAccount
            );

            // Without an account component there is no auth token, so the request cannot be built.
            if (appAccountComponent == null) {
                if (fallbackSkus != null) {
                    Logger2.log("AppAccountComponent is null, falling back to just getting the main SKUs");
                    this.fetchWebSkuToPriceMapInternal(fallbackSkus, null);
                }
                return;
            }

            // The auth token and requested SKUs travel in the URL built from the account's web
            // prefix.
            String authToken = (String) appAccountComponent.accountManager().authTokenProvider().get();
            String url = WebUrls.buildAuthTokenUrl(
                    mAccount.info().getWebPrefixUrl(),
                    requiredSkus,
                    authToken
            );
            Request.Builder builder = HttpJsonClient.newRequestBuilder(url);
            FormBody.Builder clientContextBuilder = new FormBody.Builder();
            clientContextBuilder.add("http.protocol.cookie-policy", "compatibility");
            // The request is sent as a PUT with a one-field form body.
            builder.method("PUT", clientContextBuilder.build());
            JSONObject result = HttpJsonClient.requestForJSON(builder.build());
            DebugReport.debugLog(LOGGER, result.toString());

            // Only an "ok" status replaces the cache; any other status keeps the previous map and
            // expiration.
            if ("ok".equals(result.optString("status"))) {
                mInternalSkuToWebPriceMap = new HashMap<String, Price>();

                for (String internalSku : requiredSkus) {
                    // Response keys are web billing item codes, not internal SKUs; SKUs with no
                    // matching object are left out, so the map can hold fewer entries than
                    // requiredSkus.
                    JSONObject priceInfo = result.optJSONObject(BillingUtil.getWebBillingItemCode(internalSku));
                    if (priceInfo != null) {
                        Price price = new WebPrice(internalSku, priceInfo);
                        mInternalSkuToWebPriceMap.put(internalSku, price);
                    }
                }

                // The prices stay fresh for WEB_SKU_PRICE_EXPIRATION ms from now, which
                // isWebSkuPriceExpired compares against.
                mInternalSkuToWebPriceExpiration = System.currentTimeMillis() + WEB_SKU_PRICE_EXPIRATION;
            } else {
                LOGGER.info("Error fetchWebSkuToPriceMap response:"
                        + result
                        + "\n request:"
                        + url, null);

                if (fallbackSkus != null) {
                    LOGGER.warn("Falling back to just getting the main SKUs", null);
                    this.fetchWebSkuToPriceMapInternal(fallbackSkus, null);
                }
            }
        } catch (Exception e) {
            // Network, JSON and token errors all end here, leaving the cached web prices and their
            // expiration untouched, so a later call tries again.
            LOGGER.error("Billing fetchWebSkuToPriceMap", e);
        }
    }

    /**
     * Using "<=" means reaching the stored time already counts as expired; with the initial 0 the
     * first call reports expired.
     */
    private boolean isSkuMappingExpired() {
        return sSkuMappingExpiration <= System.currentTimeMillis();
    }

    /**
     * Same rule as isSkuMappingExpired; clearInternalSkuToWebPriceExpiration sets the time to now
     * so the next check returns true.
     */
    private boolean isWebSkuPriceExpired() {
        return mInternalSkuToWebPriceExpiration <= System.currentTimeMillis();
    }

    /**
     * Rebuilds the store price map keyed by internal SKU from the current provider-to-internal
     * mapping, so fetchEvernoteSkuMapping must have run first.
     */
    private void populateSkuPriceMap(InAppBillingService service) {
        // The map is reset before any check, so every early return leaves an empty map, which
        // isSkuPricesInitialized reports as not initialized and fetchGooglePlaySkuPrices refreshes
        // on its next call.
        mInternalSkuToPriceMap = new HashMap();
        Context appContext = Evernote.getAppContext();
        try {
            if (service == null) {
                LOGGER.error("Billing getSkuPrice billing service is null", null);
                return;
            }

            if (mProviderSkuToInternalSkuMap == null || mProviderSkuToInternalSkuMap.isEmpty()) {
                LOGGER.error("SKU mapping is empty", null);
                return;
            }

            // Asks for subscription ("subs") prices of all mapped provider SKUs in one call; the
            // result is keyed by provider SKU.
            Map<String, Price> fetchedPrices = BillingUtil.getProviderSkuToPriceMap(
                    appContext,
                    service,
                    "subs",
                    mProviderSkuToInternalSkuMap.keySet()
            );

            // Rekeys by internal SKU. Example: mapping {"skuA" -> "premium_1mon"} and fetched
            // {"skuA" -> price} give {"premium_1mon" -> price}; a provider SKU absent from
            // fetchedPrices stores a null value.
            for (String providerSku : mProviderSkuToInternalSkuMap.keySet()) {
                mInternalSkuToPriceMap.put(
                        mProviderSkuToInternalSkuMap.get(providerSku),
                        fetchedPrices.get(providerSku)
                );
            }
        } catch (Exception e) {
            LOGGER.error("Billing fetchSKUPrices", e);
        }
    }

    @Override
    public boolean alreadyPurchasedToday(Context context) {
        // True only if the last purchase completed within the past 24 hours (86,400,000 ms).
        // Example: 1 hour ago gives 3,600,000, true; a stored 0 gives a diff far above the window,
        // false; a future time gives a negative diff, false.
        long timeOfLastPurchase = mAccount.info().getLastPurchaseCompleted();
        long timeDiff = System.currentTimeMillis() - timeOfLastPurchase;
        return timeDiff > 0 && timeDiff < (1000 * 60 * 60 * 24);
    }

    /**
     * Skips binding when the cached IAP billing type reports billing not available; otherwise the
     * recovery runs inside the service client callback, so it starts only once the billing service
     * is bound, and exceptions at both levels are logged, not passed on.
     */
    @Override
    public void checkForIncompleteGooglePurchase(final Context ctx, final PurchaseCompletedCallback callback) {
        if (BillingUtil.sIapBillingType == IAP_Billing.BILLING_NOT_AVAILABLE) {
            LOGGER.error("checkForIncompleteGooglePurchase:google play billing not supported", null);
            return;
        }
        try {
            invokeService(ctx, true, false, new BillingUtil.BillingServiceClient() {
                public boolean invoke(InAppBillingService service) {
                    try {
                        LOGGER.debug("Billing:checkForIncompleteGooglePurchase bound to IAP-3", null);
                        BillingUtilImpl.this.manageIncompleteGooglePurchase(ctx, callback);
                        return true;
                    } catch (Exception e) {
                        LOGGER.error("Billing:checkForIncompleteGooglePurchase onServiceConnected", e);
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed in checkForIncompleteGooglePurchase", e);
        }
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {
        mInternalSkuToWebPriceExpiration = System.currentTimeMillis();
    }

    /**
     * Consumes a one-time purchase through the billing service; a null token means there is
     * nothing to consume and returns true. Returns false only when invokeService itself throws;
     * errors inside the callback go out through the callback's return value.
     */
    boolean consumePurchase(final Context ctx, final String purchaseToken) {
        if (purchaseToken != null) {
            try {
                invokeService(ctx, true, false, new BillingUtil.BillingServiceClient() {
                    public boolean invoke(InAppBillingService service) {
                        try {
                            DebugReport.debugLog(LOGGER, "invoke consumePurchase purchaseToken:" + purchaseToken);
                            // Uses the shared API version and this app's package name.
                            int responseCode = service.consumePurchase(sGooglePlayApiVersion, ctx.getPackageName(), purchaseToken);
                            if (responseCode != 0) {
                                LOGGER.info("consumePurchase was not successful, responseCode:" + responseCode, null);
                            }
                            getBillingPref().onConsumePurchaseSuccess();
                            return true;
                        } catch (Exception e) {
                            LOGGER.error("Unexpected error in consumePurchase, will retry later", e);
                            return false;
                        }
                    }
                });
            } catch (Exception e) {
                LOGGER.error("Unexpected error in consumePurchase, will retry later", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the current provider with a web one unconditionally, so later getBillingProvider
     * calls return it instead of creating another.
     */
    @Override
    public void fallBacktoWebBilling() {
        mBillingProvider = new WebPurchaseProvider(mAccount);
    }

    /**
     * Returns provider SKU to internal SKU. A cached map is reused while non-empty and fresh;
     * otherwise an active debug SKU override replaces it; otherwise the mapping JSON is downloaded
     * from the marketing site. Being synchronized, concurrent callers wait for one download
     * instead of starting several.
     */
    @Override
    public synchronized Map<String, String> fetchEvernoteSkuMapping() {
        if (this.mProviderSkuToInternalSkuMap != null && !mProviderSkuToInternalSkuMap.isEmpty() && !this.isSkuMappingExpired()) {
            return mProviderSkuToInternalSkuMap;
        } else if (this.isPremiumSkuOverridden()) {
            updatePremiumSkuFromOverride();
            return mProviderSkuToInternalSkuMap;
        }

        // A fresh map is installed before the download, so on failure callers get an empty or
        // partly filled map, and since the expiration is not advanced the next call downloads
        // again.
        this.mProviderSkuToInternalSkuMap = new HashMap<String, String>();
        String marketingUrl = this.mAccount.info().getMarketingUrl();
        String url = null;
        // The two paths differ only in the platform directory, chosen by BillingUtil.isAmazon.
        if (BillingUtil.isAmazon()) {
            url = marketingUrl + ("/download/amazon/commerce/PremiumCommerceSku.json");
        } else {
            url = marketingUrl + ("/download/android/commerce/PremiumCommerceSku.json");
        }

        if (DEBUG) {
            LOGGER.debug("fetchEvernoteSkuMapping - marketingUrl = " + marketingUrl, null);
            LOGGER.debug("fetchEvernoteSkuMapping - url = " + url, null);
        }

        if (url != null) {
            try {
                Request.Builder builder = HttpJsonClient.newRequestBuilder(url);
                JSONObject objJSON = HttpJsonClient.requestForJSON(builder.build());
                // The JSON maps internal SKU to provider SKU and is inverted here, e.g.
                // {"premium_1mon": "skuA"} stores "skuA" -> "premium_1mon". Only keys in
                // InternalSKUs.ALL_SKUS are read; if two internal SKUs share a provider SKU, the
                // later one wins.
                for (String internalSku : InternalSKUs.ALL_SKUS) {
                    if (objJSON.has(internalSku)) {
                        mProviderSkuToInternalSkuMap.put(objJSON.getString(internalSku), internalSku);
                    } else {
                        LOGGER.warn("Unknown internal SKU encountered", null);
                    }
                }
                // The expiration moves forward only when the whole loop finishes without an
                // exception.
                sSkuMappingExpiration = System.currentTimeMillis() + BillingUtil.SKU_MAPPING_EXPIRATION;
            } catch (Exception e) {
                LOGGER.error("Failed to fetch SKU mapping from " + url, e);
            }
        }

        if (AppComponents.features().isEnabled(FeatureFlags.Feature.PRICING_DEBUG_LOGGING, this.mAccount)) {
            LOGGER.debug("mProviderSkuToInternalSkuMap:" + mProviderSkuToInternalSkuMap, null);
        }

        return mProviderSkuToInternalSkuMap;
    }

    /**
     * Returns the store price map, refreshing mapping and prices when the map is missing or empty
     * or the mapping has expired; the caller supplies an already bound service.
     */
    @Override
    public synchronized Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService service) {
        // A debug-only test switch forces an empty result to simulate a failed price fetch; the
        // empty map also makes isSkuPricesInitialized false.
        if (AppComponents.features().isDebugBuild() && AppPreferences.TestPreferences.forceGooglePlayToFailFetchingPrices.value()) {
            mInternalSkuToPriceMap = new HashMap<>();
            return mInternalSkuToPriceMap;
        }
        if (mInternalSkuToPriceMap == null || mInternalSkuToPriceMap.isEmpty() || isSkuMappingExpired()) {
            // Order matters: populateSkuPriceMap reads the mapping this call has just refreshed.
            fetchEvernoteSkuMapping();
            populateSkuPriceMap(service);
        }
        return mInternalSkuToPriceMap;
    }

    /**
     * GOOGLE goes to the asynchronous store price fetch, AMAZON only refreshes the SKU mapping,
     * and WEB does nothing here.
     */
    @Override
    public void fetchSkuPrices(@Nullable BillingProvider providerType) {
        if (providerType == null) {
            LOGGER.warn("fetchSkuPrices - providerType is null; aborting!", null);
            return;
        }

        if (providerType == BillingProvider.GOOGLE) {
            fetchGooglePlaySkuPrices();
        } else if (providerType == BillingProvider.AMAZON) {
            fetchEvernoteSkuMapping();
        }
    }

    /**
     * Cached web prices are returned at once when non-empty and not expired; otherwise the fetch
     * is deferred until subscription.
     */
    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        if (this.mInternalSkuToWebPriceMap != null && this.mInternalSkuToWebPriceMap.size() != 0) {
            if (!this.isWebSkuPriceExpired()) {
                return Single.just(this.mInternalSkuToWebPriceMap);
            }
        }

        // The callable runs on whichever thread subscribes and makes a blocking HTTP call, then
        // returns the field, which after a failed fetch still holds the previous map, possibly the
        // initial empty one.
        final Callable callable = new Callable<Map<String, Price>>() {
            public Map<String, Price> call() throws Exception {
                // The fallback SKU set depends on ApiHelpers.isCurrentAccountEnabled() and is
                // requested only if the full ALL_SKUS request fails.
                BillingUtilImpl.this.fetchWebSkuToPriceMapInternal(
                        InternalSKUs.ALL_SKUS,
                        ApiHelpers.isCurrentAccountEnabled() ? InternalSKUs.MAIN_SKUS_WITH_PRO : InternalSKUs.MAIN_SKUS
                );
                return BillingUtilImpl.this.mInternalSkuToWebPriceMap;
            }
        };

        return RxJavaPlugins.onAssembly(new SingleFromCallable(callable));
    }

    /**
     * Accepts either an internal SKU or a provider SKU; a provider SKU is translated through the
     * current mapping, which gives null while the mapping is unset.
     */
    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String skuOrProductId, String offerCode) {
        String internalSku = null;

        if (CollectionUtils.containsItem(skuOrProductId, InternalSKUs.ALL_SKUS)) {
            internalSku = skuOrProductId;
        } else {
            internalSku = this.getInternalSku(skuOrProductId);
        }

        if (DEBUG) {
            LOGGER.debug("generateTierUpgradeConfirmationIntent - productId = " + skuOrProductId + "; internalSku = " + internalSku + "; offerCode = " + offerCode, null);
            this.printSkuMaps("generateTierUpgradeConfirmationIntent");
        }

        // With a known internal SKU, the target tier follows from the SKU itself.
        if (internalSku != null) {
            return this.getTierConfirmationIntentForInternalSku(context, internalSku, offerCode);
        }

        // Without one, the tier comes from the account: its current level when not BASIC,
        // otherwise PLUS; internalSku is null on both paths.
        ServiceLevel serviceLevel = mAccount.info().getServiceLevel();
        if (serviceLevel != ServiceLevel.BASIC) {
            LOGGER.debug("generateTierUpgradeConfirmationIntent - internalSku was null; trying value from getServiceLevel()", null);
            return this.generateTierUpgradeConfirmationIntent(context, serviceLevel, internalSku, offerCode);
        } else {
            return this.generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSku, offerCode);
        }
    }

    @Override
    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    @Override
    public BillingPreference getBillingPref() {
        return mBillingPref;
    }

    /**
     * Creates the provider lazily, keeping it until fallBacktoWebBilling replaces it. The type
     * from getBillingProviderType picks AMAZON, GOOGLE (a subscription consumer) or WEB; a null
     * type also gives WEB.
     */
    @Override
    public synchronized PurchaseProvider getBillingProvider() throws PurchaseProviderException {
        Context context = Evernote.getAppContext();
        if (mBillingProvider == null) {
            try {
                try {
                    BillingProvider providerType = getBillingProviderType(context);

                    if (providerType == BillingProvider.AMAZON) {
                        mBillingProvider = new AmazonPurchaseProvider(mAccount);
                    } else if (providerType == BillingProvider.GOOGLE) {
                        mBillingProvider = new BillingConsumer(mAccount, "subs");
                    } else {
                        mBillingProvider = new WebPurchaseProvider(mAccount);
                    }
                } catch (Exception e) {
                    // If construction throws, the field stays null, so this call returns null and
                    // the next call tries again.
                    LOGGER.debug("ENAndroidBilling:exception in creating provider", e);
                }
            } finally {
                // Runs after every creation attempt, failed ones included, so listeners waiting
                // for BILLING_PROVIDER_INITIALIZED are released; no broadcast is sent when the
                // provider already existed.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BILLING_PROVIDER_INITIALIZED"));
                LOGGER.debug("ENAndroidBilling:isGooglePlayBillingAvailable provider initialized sending local broadcast", null);
            }
        }
        LOGGER.debug("ENAndroidBilling:creating billing provider:" + mBillingProvider, null);
        return mBillingProvider;
    }

    /**
     * Reverse lookup that scans the mapping for the first entry whose internal SKU equals
     * internalSku and returns its provider SKU, or null when none matches or the mapping is unset.
     */
    @Override
    public String getBillingProviderSku(String internalSku) {
        if (mProviderSkuToInternalSkuMap == null) {
            LOGGER.debug("getBillingProviderSku: null, Sku internal map is null", null);
            return null;
        }
        Iterator localIterator = mProviderSkuToInternalSkuMap.entrySet().iterator();
        Map.Entry entry;
        // TextUtils.equals treats two nulls as equal, so a null internalSku would match a null
        // value.
        do {
            if (!localIterator.hasNext()) return null;
            entry = (Map.Entry) localIterator.next();
        } while (!TextUtils.equals((String) entry.getValue(), internalSku));
        String sku = (String) entry.getKey();
        // While a debug SKU override is active and store prices exist, a toast shows the override
        // SKU; posting to the main looper lets this method be called from any thread.
        if (isPremiumSkuOverridden() && mInternalSkuToPriceMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(Evernote.getAppContext(), "OVERRIDDEN SKU: " + sku, Toast.LENGTH_LONG).show();
                }
            });
        }
        return sku;
    }

    @Nullable
    @Override
    public BillingProvider getBillingProviderType(Context context, BillingProvider... filterList) {
        // These first three checks (test option, China region, forced-web experiment) return WEB
        // even when filterList leaves WEB out.
        if (AppComponents.features().isTestOptionsEnabled() && AppPreferences.TestPreferences.useWebBilling.value()) {
            LOGGER.debug("getBillingProviderType - USE_WEB_BILLING test option is enabled; returning WEB", null);
            return BillingProvider.WEB;
        } else if (mAccount.info().isChinaRegion()) {
            LOGGER.debug("getBillingProviderType - isChinaProfile() is true; returning WEB", null);
            return BillingProvider.WEB;
        } else if (InAppVsWebBillingTest.isForceWebBillingEnabled()) {
            LOGGER.debug("getBillingProviderType - isForceWebBillingEnabled() returned true; returning WEB", null);
            return BillingProvider.WEB;
        }

        // For PLUS accounts an experiment flag can route to WEB. Example: PLUS user, flag on,
        // filterList {GOOGLE}: WEB is skipped and the GOOGLE check below returns GOOGLE when
        // isGoogle holds.
        ServiceLevel serviceLevel = mAccount.info().getServiceLevel();
        if (serviceLevel == ServiceLevel.PLUS) {
            boolean purchaseEligibilityExperimentFlag = SplitTestManager.getSplitTest().getBooleanValue(GtmExperiment.PURCHASE_ELIGIBILITY);
            if (purchaseEligibilityExperimentFlag) {
                if (CollectionUtils.isArrayNullOrEmpty(filterList) || CollectionUtils.containsItem(BillingProvider.WEB, filterList)) {
                    LOGGER.debug("getBillingProviderType - GTM flag is enabled for PLUS user; returning WEB", null);
                    return BillingProvider.WEB;
                } else {
                    LOGGER.debug("getBillingProviderType - GTM flag is enabled for PLUS user, but WEB is not in acceptedTypesList; falling through", null);
                }
            } else {
                LOGGER.debug("getBillingProviderType - GTM flag is disabled for PLUS user; falling through", null);
            }
        }

        // GOOGLE is checked before AMAZON, so it wins when both would match.
        if (this.isGoogle(context)) {
            if (CollectionUtils.isArrayNullOrEmpty(filterList) || CollectionUtils.containsItem(BillingProvider.GOOGLE, filterList)) {
                LOGGER.debug("getBillingProviderType - returning GOOGLE", null);
                return BillingProvider.GOOGLE;
            } else {
                LOGGER.debug("getBillingProviderType - matched GOOGLE, but GOOGLE is not in filterList", null);
            }
        } else {
            LOGGER.debug("getBillingProviderType - did not match GOOGLE", null);
        }

        if (BillingUtil.isAmazon()) {
            if (CollectionUtils.isArrayNullOrEmpty(filterList) || CollectionUtils.containsItem(BillingProvider.AMAZON, filterList)) {
                LOGGER.debug("getBillingProviderType - returning AMAZON", null);
                return BillingProvider.AMAZON;
            } else {
                LOGGER.debug("getBillingProviderType - matched AMAZON, but AMAZON is not in filterList", null);
            }
        } else {
            LOGGER.debug("getBillingProviderType - did not match AMAZON", null);
        }

        if (CollectionUtils.isArrayNullOrEmpty(filterList) || CollectionUtils.containsItem(BillingProvider.WEB, filterList)) {
            LOGGER.debug("getBillingProviderType - returning WEB", null);
            return BillingProvider.WEB;
        } else {
            LOGGER.debug("getBillingProviderType - matched WEB, but WEB is not in filterList", null);
        }

        // Reached only when filterList is non-empty and excludes every provider that matched, e.g.
        // filterList {AMAZON} when isGoogle and isAmazon are both false.
        LOGGER.warn("getBillingProviderType - no matches found; returning null", null);
        return null;
    }

    /**
     * Direct lookup; null when the mapping is unset or the provider SKU is unknown.
     */
    @Override
    public String getInternalSku(String providerSku) {
        if (mProviderSkuToInternalSkuMap == null) {
            LOGGER.debug("getInternalSku: null, Sku internal map is null", null);
            return null;
        }
        return mProviderSkuToInternalSkuMap.get(providerSku);
    }

    @Override
    public synchronized Map<String, Price> getInternalSkuToWebPriceMap() {
        return mInternalSkuToWebPriceMap;
    }

    /**
     * Returns the display price for an internal SKU, or null when prices are not loaded, the SKU
     * is empty or no price was fetched for it.
     */
    @Override
    @Nullable
    public String getSkuPrice(@Nullable String internalSku) {
        if (mInternalSkuToPriceMap == null) {
            LOGGER.warn("getSkuPrice - mInternalSkuToPriceMap is null; returning null", null);
            return null;
        }

        if (TextUtils.isEmpty(internalSku)) {
            LOGGER.warn("getSkuPrice - sku is empty; returning null", null);
            return null;
        }

        Price price = mInternalSkuToPriceMap.get(internalSku);
        if (price == null) {
            LOGGER.warn("getSkuPrice - fetched price for sku " + internalSku + " is null; returning null", null);
            return null;
        }

        return price.getPriceString();
    }

    /**
     * A read-only view of the live map, so later changes show through; null until the map is first
     * created.
     */
    @Override
    public Map<String, Price> getSkuToPriceMap() {
        if (mInternalSkuToPriceMap != null) {
            return Collections.unmodifiableMap(mInternalSkuToPriceMap);
        }
        return null;
    }

    /**
     * PLUS SKUs target the PLUS tier; every other SKU targets PREMIUM.
     */
    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String upgradeReferrer) {
        ServiceLevel targetLevel;
        if (BillingUtil.isPlusSku(internalSku)) {
            targetLevel = ServiceLevel.PLUS;
        } else {
            targetLevel = ServiceLevel.PREMIUM;
        }

        return generateTierUpgradeConfirmationIntent(context, targetLevel, internalSku, upgradeReferrer);
    }

    @Override
    public synchronized boolean isBillingProviderInitialized() {
        return mBillingProvider != null;
    }

    /**
     * Billing is off for China-region accounts and when isAmazon is true; otherwise it follows
     * whether the IAP billing type reports availability.
     */
    @Override
    public synchronized boolean isBillingSupported(Context context) {
        boolean isBillingSupported = !mAccount.info().isChinaRegion() && !BillingUtil.isAmazon();
        if (isBillingSupported) {
            BillingUtil.IAP_Billing iapBillingType = BillingUtil.getIAPBillingType();
            isBillingSupported = iapBillingType != BillingUtil.IAP_Billing.BILLING_NOT_AVAILABLE;
            LOGGER.debug("IAPBillingType = " + iapBillingType, null);
        }
        return isBillingSupported;
    }

    /**
     * Adds a check that the default URL is not "amazon" on top of isBillingSupported.
     */
    @Override
    public boolean isGoogle(Context context) {

        return this.isBillingSupported(context) && !"amazon".equals(WebUrls.defaultUrl);
    }

    /**
     * The override exists only outside release and beta builds and only when isGoogle holds; the
     * preference value "0" means no override, any other value selects a test SKU set.
     */
    @Override
    public boolean isPremiumSkuOverridden() {
        if (AppComponents.features().isReleaseBuild() || AppComponents.features().isBetaBuild()) {
            return false;
        } else if (!this.isGoogle(Evernote.getAppContext())) {
            return false;
        }

        String skuOverride = AppPreferences.TestPreferences.premiumSkuOverride.value();
        LOGGER.debug("PremiumSkuOverride: " + skuOverride, null);
        return !"0".equals(skuOverride);
    }

    /**
     * Uses the SKU mapping expiration, so store prices go stale together with the mapping.
     */
    @Override
    public synchronized boolean isSkuPricesInitialized() {
        return mInternalSkuToPriceMap != null && !mInternalSkuToPriceMap.isEmpty() && !isSkuMappingExpired();
    }

    /**
     * Reads the preference flag for a purchase the store reported but the backend has not
     * finished.
     */
    @Override
    public boolean isTransactionInProgress(Context context) {
        BillingPreference billingPref = getBillingPref();
        return billingPref.isPurchasePendingEvernoteProcessing(mAccount.info());
    }

    /**
     * With checkPlatform false, any premium account with billing supported counts; with true, the
     * account must also be recurring and its commerce service must equal "ANDROID", ignoring case.
     */
    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean checkPlatform) {
        if (this.mAccount.info().isPremiumServiceLevel() && this.isBillingSupported(context)) {
            if (checkPlatform) {
                String platform = this.mAccount.info().getCommerceService();
                return this.mAccount.info().isPremiumRecurring() && "ANDROID".equalsIgnoreCase(platform);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Requires premium, recurring and billing support; the commerce platform is not checked here.
     */
    @Override
    public boolean isUserRecurringSubscription(Context context) {
        return this.mAccount.info().isPremiumServiceLevel() && this.mAccount.info().isPremiumRecurring() && this.isBillingSupported(context);
    }

    @Override
    public synchronized boolean isWebSkuPricesInitialized() {
        return mInternalSkuToWebPriceMap != null && !mInternalSkuToWebPriceMap.isEmpty() && !isWebSkuPriceExpired();
    }

    /**
     * Runs once the billing service is bound. For a valid logged-in account, a backend-pending
     * purchase gets a retry alarm; otherwise a store-pending purchase is looked up on a new
     * thread, a pending consumption is consumed, or the service is unbound. Without a valid
     * account it only unbinds.
     */
    protected void manageIncompleteGooglePurchase(final Context ctx, final PurchaseCompletedCallback callback) {
        if (this.mAccount != null && this.mAccount.isValid()) {
            LOGGER.info("Billing Application starting, user is LOGGED, check for transactions", null);
            if (isTransactionInProgress(ctx)) {
                LOGGER.info("Billing Application starting, billing is pending, setting alarm", null);
                mBillingHelper.setAlarm(ctx);
            } else {
                // there is no pending transaction at evernote, check google play to see if any open transaction is there
                final BillingPreference billingPref = getBillingPref();

                if (billingPref.isPurchasePendingGoogleResponse()) {
                    LOGGER.info("Billing we having a pending request sku = " + billingPref.getLastPurchaseRequestSku(), null);
                    // The lookup runs off the calling thread and reads the shared static
                    // BillingUtil.sService bound by invokeService.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            LOGGER.info("Billing check if any transaction was pending at google play", null);
                            BillingUtilImpl.this.manageLostGooglePlayTransaction(ctx, BillingUtil.sService, billingPref, callback);
                            LOGGER.info("Billing done checking if any transaction was pending at google play", null);
                            // After the lookup the service is unbound and the static reference
                            // cleared, so later callers must bind again.
                            BillingUtil.unbindFromGoogleBillingService(ctx);

                            BillingUtil.sService = null;
                        }
                    });
                    thread.start();
                } else if (billingPref.isPurchasePendingConsumption()) {
                    // if consume was pending, consume the previous transaction
                    this.consumePurchase(ctx, billingPref.getLastPurchaseTokenToConsume());
                } else {
                    LOGGER.info("Billing no need to check transaction at google play", null);
                    BillingUtil.unbindFromGoogleBillingService(ctx);
                }
            }
        } else {
            LOGGER.info("Billing Application starting, user is not logged in, cannot check for pending transactions, would check after login", null);
            BillingUtil.unbindFromGoogleBillingService(ctx);
        }
    }

    /**
     * Looks for the last requested SKU among items the store reports as owned and, if found,
     * completes it through processGooglePurchaseData; returns true only in that case.
     */
    @Override
    public boolean manageLostGooglePlayTransaction(
            Context context,
            InAppBillingService service,
            BillingPreference billingPref,
            PurchaseCompletedCallback callback
    ) {
        try {
            if (service == null) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction billing service is null", null);
                return false;
            }

            String lastPurchaseRequestSku = billingPref.getLastPurchaseRequestSku();
            if (lastPurchaseRequestSku == null) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction LastPurchaseRequestSku is null", null);
                return false;
            }

            // If the account already has the service level the SKU grants, the upgrade went
            // through and nothing more is done.
            if (mAccount.info().matchesUserServiceLevel(lastPurchaseRequestSku)) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction account already upgraded, serviceLevel: " + this.mAccount.info().getServiceLevel() + " sku:" + lastPurchaseRequestSku, null);
                return false;
            }

            LOGGER.debug("Billing: manageLostGooglePlayTransaction first trying subs purchases sku = " + lastPurchaseRequestSku, null);

            // Consumable SKUs are queried as "inapp" items and everything else as "subs", matching
            // how the purchase was made.
            String productType = "subs";
            if (billingPref.isLastPurchaseRequestSkuConsumable()) {
                productType = "inapp";
            }
            int api = BillingUtil.getPlayStoreApiVersion();
            Bundle ownedItems = service.getPurchases(api, context.getPackageName(), productType, null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            // RESULT_OK is compared by ordinal, so the order of Consts.ResponseCode must match the
            // numeric codes in the bundle; any other response skips the search and leaves the
            // pending state as it is.
            if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String checkedSignature = null;
                String checkedPurchaseData = null;
                String purchaseSku = null;

                // The three lists are parallel, so index i in each refers to the same purchase;
                // only the first matching entry is used.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    String sku = ownedSkus.get(i);
                    if (lastPurchaseRequestSku.equals(sku)) {
                        LOGGER.debug("Billing: manageLostGooglePlayTransaction pending sku found in purchases(subs) " + sku, null);
                        checkedPurchaseData = purchaseDataList.get(i);
                        checkedSignature = signatureList.get(i);
                        purchaseSku = sku;
                        break;
                    }
                }

                // Missing data or signature counts as not found, and the pending request is then
                // cleared so it is not looked up again.
                if (checkedPurchaseData != null && checkedSignature != null) {
                    processGooglePurchaseData(context, checkedPurchaseData, checkedSignature, purchaseSku, callback);
                    return true;
                } else {
                    LOGGER.debug("Billing: manageLostGooglePlayTransaction pending sku = " + lastPurchaseRequestSku + " not found in google play, clearing it", null);
                    billingPref.onGooglePurchaseErrorResponse();
                }
            }
        } catch (Exception e) {
            LOGGER.error("Billing: manageLostGooglePlayTransaction", e);
        }

        return false;
    }

    /**
     * Logs all three maps; generateTierUpgradeConfirmationIntent calls it when DEBUG is set.
     */
    @Override
    public void printSkuMaps(String prefix) {
        LOGGER.debug(prefix + " - mInternalSkuToPriceMap (internalSku -> provider price) = " + MapUtil.toPrintableString(this.mInternalSkuToPriceMap), null);
        LOGGER.debug(prefix + " - mProviderSkuToInternalSkuMap (providerSku -> internalSku) = " + MapUtil.toPrintableString(this.mProviderSkuToInternalSkuMap), null);
        LOGGER.debug(prefix + " - mInternalSkuToWebPriceMap (internalSku -> web price) = " + MapUtil.toPrintableString(this.mInternalSkuToWebPriceMap), null);
    }

    /**
     * Sends a store receipt to the backend and acts on the response code; each failure path sets a
     * retry alarm instead of throwing to the caller.
     */
    @Override
    public void processGooglePurchaseData(
            Context context,
            String signedData,
            String signature,
            final String sku,
            PurchaseCompletedCallback callback
    ) {
        if (signedData == null) {
            LOGGER.error("Billing data is null", null);
            return;
        }

        // A test preference stops here to leave the purchase unfinished, so the recovery paths can
        // be exercised.
        if (AppPreferences.TestPreferences.stopAfterGooglePurchase.value()) {
            LOGGER.info("Billing:processGooglePurchaseData stopping after successful google purchase, kill the app or make wifi offine,or just wait", null);
            return;
        }

        LOGGER.debug("Billing signedData: " + signedData, null);

        try {
            // With test options on, pricingEnServerError counts down simulated failures: "2"
            // becomes "1" and throws, "1" becomes "0" and throws, then "0" lets the real request
            // run. Each throw lands in the generic catch, as does a non-numeric value via
            // parseInt.
            if (AppComponents.features().isTestOptionsEnabled()) {
                AppPreferences.TestStringPref failureNumPref = AppPreferences.TestPreferences.pricingEnServerError;
                int failureNum = Integer.parseInt(failureNumPref.value());
                if (failureNum > 0) {
                    failureNum--;
                    failureNumPref.setValue(String.valueOf(failureNum));
                    LOGGER.warn("Simulate EN server error while processing google purchase, " + failureNum + " failures left", null);
                    throw new Exception("test failure");
                }
            }

            JSONObject JSONResult = AppComponents.purchaseClient().invokeCompletePurchase(
                    context,
                    mAccount.info(),
                    signedData,
                    signature,
                    sku
            );
            // optString returns "" for a missing key, so an absent responseCode matches no case
            // and an absent purchaseState skips the callback.
            String stateCode = JSONResult.optString("purchaseState");
            String responseCode = JSONResult.optString("responseCode");

            if (responseCode != null) {
                LOGGER.info("Billing processGooglePurchaseData() responseCode = " + responseCode, null);
                BillingPreference billingPref = getBillingPref();

                switch (responseCode) {
                    // Both codes complete the purchase: preferences are updated, a pending
                    // consumable token is consumed, the completion time is stored for
                    // alreadyPurchasedToday, and a sync is requested so the account picks up its
                    // new level.
                    case "SUCCESS":
                    case "ALREADY_PREMIUM":
                        LOGGER.info("Billing processGooglePurchaseData() purchase complete sku = " + sku, null);

                        billingPref.onGooglePurchaseSuccessAtEvernote();
                        if (billingPref.getLastPurchaseTokenToConsume() != null) {
                            LOGGER.debug("Purchase is consumable, calling consumePurchase", null);
                            consumePurchase(context, billingPref.getLastPurchaseTokenToConsume());
                        }

                        mAccount.info().setLastPurchaseCompleted(System.currentTimeMillis());
                        SyncService.prepareForSync(mAccount);
                        SyncService.requestSync(
                                Evernote.getAppContext(),
                                new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                                "billing successful," + BillingUtilImpl.class.getName()
                        );

                        // Tracking failures are swallowed so they cannot interrupt a completed
                        // purchase.
                        try {
                            updateCommerceTracker(billingPref.getTransactionId(), billingPref.getSkuPurchased(), billingPref.getSkuPurchasePrice(), "google", "go_premium");
                        } catch (Throwable e) {
                            LOGGER.error("ignore", e);
                        }
                        break;

                    // The backend holds the receipt but has not finished; the pending flag and
                    // alarm make the helper check again later.
                    case "PREMIUM_PENDING":
                    case "SUBSCRIPTION_PENDING":
                        LOGGER.info("Billing processGooglePurchaseData() pending , setting alarm", null);
                        billingPref.setBillingPendingStatus();
                        mBillingHelper.setAlarm(context);
                        break;

                    // Jumps to the ENPurchaseServiceException handler below, which informs the
                    // callback and sets an alarm.
                    case "INVALID_RECEIPT":
                        throw new ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode.INVALID_RECEIPT);
                }

                // The callback also runs after the pending codes, as long as a purchase state is
                // present; Consts.PurchaseState.valueOf throws for an unknown name, which ends in
                // the generic catch.
                if (stateCode != null && !TextUtils.isEmpty(stateCode) && callback != null) {
                    // since data was correctly sent to the server
                    // reset the failure count
                    billingPref.setGoogleResendFailureCount(0);
                    callback.onPurchaseCompleted(context,
                            mAccount.info(),
                            Consts.PurchaseState.valueOf(stateCode),
                            sku,
                            0,
                            null,
                            responseCode);
                }
            }
        } catch (ENPurchaseServiceException e) {
            // Backend-reported errors are tracked, passed to the callback if there is one, and
            // retried through the alarm.
            Tracker.trackEvent("internal_android_exception", "BillingActivity", "Evernote server returned error response code:" + e.getErrorCode(), 0);
            LOGGER.error("Billing processGooglePurchaseData()  purchase error:" + e, e);
            if (callback != null) {
                callback.onENPurchaseServiceException(mAccount.info(), e);
            }
            mBillingHelper.setAlarm(context);

        } catch (Exception e) {
            // Any other failure, including network errors and the simulated ones above, is tracked
            // and retried through the alarm without notifying the callback.
            Tracker.trackEvent("internal_android_exception", "BillingActivity", "Exception occurred while communication with evernote server,setting alarm:" + e.toString(), 0);
            mBillingHelper.setAlarm(context);
            LOGGER.error("processGooglePurchaseData()  exception:" + e, e);
        }
    }

    /**
     * Replays the receipt saved in preferences on a new thread, because processGooglePurchaseData
     * makes a blocking network call; with no saved receipt it logs and returns, and any throwable
     * goes to the crash reporter.
     */
    @Override
    public void resendGooglePurchaseData(final Context context, final PurchaseCompletedCallback callback) {
        LOGGER.info("resendGooglePurchaseData() Resending purchase data to Evernote service.", null);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    BillingPreference billingPref = getBillingPref();
                    String signedData = billingPref.getSignedData();
                    String signature = billingPref.getSignature();
                    String skuPurchased = billingPref.getSkuPurchased();

                    BillingUtilImpl.this.processGooglePurchaseData(context, signedData, signature, skuPurchased, callback);
                } catch (Throwable e) {
                    LOGGER.error("exception in resendGooglePurchaseData", e);
                    CrashReporter.reportException(e);
                }
            }
        });
        thread.start();
    }

    /**
     * Installs the caller's map as it is; later clears in updatePremiumSkuFromOverride act on that
     * same map.
     */
    @Override
    public synchronized void setSkuToPriceMap(Map<String, Price> skuToPriceMap) {
        mInternalSkuToPriceMap = skuToPriceMap;
    }

    /**
     * Delegates with a null price, so the price is looked up from the store price map.
     */
    @Override
    public void updateCommerceTracker(String transactionId, String internalSku, String commerceProvider, String commerceEvent) {
        this.updateCommerceTracker(transactionId, internalSku, null, commerceProvider, commerceEvent);
    }

    /**
     * Applies the debug SKU override preference: both maps are emptied, then either the test
     * mapping is loaded or, for "0", the real mapping is downloaded again; prices for the current
     * provider type are fetched afterwards.
     */
    @Override
    public void updatePremiumSkuFromOverride() {
        String skuOverride = AppPreferences.TestPreferences.premiumSkuOverride.value();
        LOGGER.warn("Sku override updated value: " + skuOverride, null);
        if (mProviderSkuToInternalSkuMap == null) {
            mProviderSkuToInternalSkuMap = new HashMap<String, String>();
        }

        mProviderSkuToInternalSkuMap.clear();
        if (mInternalSkuToPriceMap != null) {
            mInternalSkuToPriceMap.clear();
        }


        if (!"0".equals(skuOverride)) {
            try {
                // The test JSON must contain every key in InternalSKUs.ALL_SKUS; getString throws
                // JSONException on a missing one, leaving a partial mapping and no new expiration.
                JSONObject objJSON = new JSONObject(BillingUtil.getPremiumTestSkuJson(skuOverride));
                for (String internalSku : InternalSKUs.ALL_SKUS) {
                    mProviderSkuToInternalSkuMap.put(objJSON.getString(internalSku), internalSku);
                }
                sSkuMappingExpiration = System.currentTimeMillis() + BillingUtil.SKU_MAPPING_EXPIRATION;
                fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
            } catch (JSONException e) {
                LOGGER.error("Failed to parse json from override", e);
            }
        } else {
            // Setting the expiration to now makes fetchEvernoteSkuMapping download instead of
            // returning the emptied cache; isPremiumSkuOverridden is false for "0", so it does not
            // come back here.
            sSkuMappingExpiration = System.currentTimeMillis();
            fetchEvernoteSkuMapping();
            fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
        }
    }

    /**
     * Records one transaction and one item for analytics. A null transaction id gets a random
     * UUID, and a null price falls back to the stored store price for the SKU's internal SKU.
     */
    @Override
    public void updateCommerceTracker(String transactionId, String sku, String skuPrice, String commerceProvider, String commerceEvent) {
        try {
            if (transactionId == null) {
                transactionId = UUID.randomUUID().toString();
            }
            // sku is a provider SKU here; it is translated before the price lookup and the
            // estimates below.
            String internalSku = getInternalSku(sku);
            if (skuPrice == null) {
                skuPrice = getSkuPrice(internalSku);
            }
            double price = 0.0;
            // Keeps only digits and dots, then parses. Example: "$4.99" keeps "4.99" and parses to
            // 4.99; "US$ 12.00" gives 12.0.
            if (skuPrice != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0, count = skuPrice.length(); i < count; i++) {
                    char ch = skuPrice.charAt(i);
                    if ((ch >= '0' && ch <= '9') || ch == '.') {
                        sb.append(ch);
                    }
                }
                // A string without digits leaves "", which fails to parse and keeps 0; the fixed
                // estimates then cover only the two internal SKUs named, and any other SKU stays
                // at 0.
                try {
                    price = Double.parseDouble(sb.toString());
                } catch (Exception e) {
                }
                if (price == 0) {
                    // Can't parse the price, use estimates
                    if ("premium_1mon".equals(internalSku)) {
                        price = 5.0;
                    } else if ("premium_1year".equals(internalSku)) {
                        price = 45.0;
                    }
                }
            }
            // Nothing is tracked when the price is 0, including when no price string was found at
            // all.
            if (price != 0.0) {
                Tracker.trackTransaction(transactionId, commerceProvider,
                        /*amount*/ price,
                        /*tax*/ 0.0,
                        /*shipping*/ 0.0,
                        "USD"
                );
                Tracker.trackItem(transactionId, "premium",
                        sku, // item name
                        commerceEvent, // item (event name)
                        /*price*/ price,
                        /*quantity*/ 1,
                        "USD");
            }
        } catch (Throwable e) {
            LOGGER.error("ignore", e);
        }
    }

    /**
     * Wraps the blocking overload in a Single: subscribing binds the billing service through
     * invokeService and, once it is bound, computes prices inside the callback and emits them.
     */
    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        SingleOnSubscribe<Map<String, Price>> source = new SingleOnSubscribe<Map<String, Price>>() {
            @Override
            public void subscribe(final SingleEmitter<Map<String, Price>> singleEmitter) throws Exception {
                BillingUtil.invokeService(Evernote.getAppContext(), true, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(InAppBillingService service) {
                        // A disposed subscriber gets nothing, and no fetch is done for it.
                        if (!singleEmitter.isDisposed()) {
                            Map<String, Price> result = fetchGooglePlaySkuPrices(service);
                            singleEmitter.onSuccess(result);
                        }
                        return false;
                    }
                });
            }
        };

        // Any error, including one thrown while binding, is logged and replaced by an empty map,
        // so subscribers receive an empty result instead of an error.
        return RxJavaPlugins.onAssembly(new SingleCreate<>(source))
                .onErrorReturn(new Function<Throwable, Map<String, Price>>() {
                    @Override
                    public Map<String, Price> apply(Throwable throwable) throws Exception {
                        LOGGER.error("Failed to fetchGooglePlaySkuPrices", throwable);
                        return Collections.emptyMap();
                    }
                });
    }

    /**
     * Builds the confirmation screen intent for this account; internalSku and upgradeReferrer may
     * be null.
     */
    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String internalSku, String upgradeReferrer) {
        return TierSuccessConfirmationActivity.createIntent(context, this.mAccount, serviceLevel, internalSku, upgradeReferrer);
    }
}
