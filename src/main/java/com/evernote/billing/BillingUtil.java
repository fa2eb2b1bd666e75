/*
 * Holds the account-independent billing machinery: static state for the bound Google Play in-app
 * billing service, helpers that bind to that service and run work against it, SKU string
 * conversions, and the abstract contract that per-account implementations fulfil. create gives a
 * shared no-op instance for a missing or logged-out account and a new real implementation
 * otherwise. initializeGoogleIAPBilling binds at start-up. When that connection arrives, a worker
 * thread checks subscription support at API 3, records the billing type and API version in
 * volatile statics, reads an optional test SKU file, then asks each account to check for an
 * incomplete purchase. Later callers use invokeService, which reuses the shared service when it is
 * bound and binds on demand otherwise. getProviderSkuToPriceMap passes the API version recorded
 * during that start-up step.
 */
package com.evernote.billing;

import app.auth.ServiceLevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import logging.Logger2;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.billing.prices.GooglePrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.BaseAccount;
import com.evernote.constants.WebUrls;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.DebugReport;
import com.evernote.util.CollectionUtils;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import billing.InAppBillingService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import billing.BillingProvider;
import providers.PurchaseProvider;
import providers.PurchaseProviderException;

import org.json.JSONException;

import io.reactivex.Single;

/**
 * Instance methods are per account, while the static fields hold process-wide billing state that
 * every account shares.
 */
public abstract class BillingUtil {
    protected static final Logger2 LOGGER = Logger2.forClass(BillingUtil.class);

    public static final String BILLING_PROVIDER_INITIALIZED = "BILLING_PROVIDER_INITIALIZED";
    /**
     * One day in milliseconds, 86,400,000, the same value as ONE_DAY below.
     */
    public static final long SKU_MAPPING_EXPIRATION = TimeUnit.DAYS.toMillis(1);
    public static final long WEB_SKU_PRICE_EXPIRATION = TimeUnit.DAYS.toMillis(1);

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public static final String IAP3_BIND_STR = "com.android.vending.billing.InAppBillingService.BIND";

    public static final String IAP3_SERVICE_PACKAGE_NAME = "com.android.vending";

    public static final int GOOGLE_IAB_V3_RESPONSE_CODE = 1002;

    /**
     * Indexed by the numeric in-app billing v3 response code, so each position must match its
     * code; index 2 holds a placeholder so that codes 3 to 8 keep their places. For example, code
     * 7 gives ITEM_ALREADY_OWNED through getIAB3ErrorCode.
     */
    public static final String[] sIAB3ErrorCodes =
        {
            "BILLING_RESPONSE_RESULT_OK",
            "BILLING_RESPONSE_RESULT_USER_CANCELED",
            "PLACE_HOLDER",
            "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
            "BILLING_RESPONSE_RESULT_ERROR",
            "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
            "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED"
        };

    /**
     * Shared binder proxy, null while unbound. It is set when a connection receives the service
     * and cleared on disconnect or when the support check fails.
     */
    protected static InAppBillingService sService = null;

    /**
     * The last connection that received the service; unbindFromGoogleBillingService releases it
     * and then sets it back to null.
     */
    protected static ServiceConnection sServiceConn = null;

    /**
     * Stays 0 until the start-up connection confirms API 3 support. It is passed as the API
     * version argument to getSkuDetails.
     */
    protected static volatile int sGooglePlayApiVersion = 0;

    public static final String BILLING_TAG = "ENAndroidBilling:";

    public static final int MONTHLY = 0;

    public static final int YEARLY = 1;

    public static final String SKU_OVERRIDE_UNSET = "0";

    public static final long ONE_DAY = 1000l * 60l * 60l * 24l;

    public enum IAP_Billing {
        BILLING_NOT_AVAILABLE,
        BILLING_RECURRING_SUBSCRIPTION
    }

    /**
     * Starts as not available and becomes recurring only after the API 3 "subs" support check
     * passes in the start-up connection.
     */
    protected static volatile IAP_Billing sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;

    public static IAP_Billing getIAPBillingType() {
        return sIapBillingType;
    }

    /**
     * Trimmed non-empty contents of the testsku file, or null when the file is absent, empty,
     * whitespace-only or unreadable.
     */
    protected static volatile String sTestSku = null;

    public abstract BillingHelper getBillingHelper();

    public abstract BillingPreference getBillingPref();

    public static final String BILLING_FRAGMENT_TAG = "BILLING_FRAGMENT_TAG";

    /**
     * One shared instance, handed out for every absent or logged-out account.
     */
    private static final BillingUtil NO_OP = new BillingUtilNoOp();

    /**
     * A logged-in account gets a new implementation on each call, so callers that need shared
     * per-account state should keep the instance they receive.
     */
    public static BillingUtil create(BaseAccount act) {
        if (act == null || !act.isLoggedIn()) {
            return NO_OP;
        }
        return new BillingUtilImpl(act);
    }

    /**
     * Builds the dialog without showing it; setCancelable(true) lets the back key dismiss it.
     */
    public static AlertDialog createBillingInProgressDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.stat_sys_warning);
        builder.setTitle(R.string.billing_incomplete_title)
                .setMessage(R.string.billing_incomplete_msg)
                .setCancelable(true);
        return builder.create();
    }

    public abstract void fallBacktoWebBilling();

    public abstract Intent generateTierUpgradeConfirmationIntent(Context context,
                                                                 ServiceLevel newServiceLevel, String via, String source);

    public abstract Intent generateTierUpgradeConfirmationIntent(Context context,
                                                                 String sku, String source);

    public abstract Intent getTierConfirmationIntentForInternalSku(Context context,
                                                                   String internalSku, String source);

    /**
     * The null check comes first so a null SKU returns false before the collection lookup.
     */
    public static boolean isPremiumSku(String sku) {
        return sku != null && CollectionUtils.containsItem(sku, InternalSKUs.PREMIUM_SKUS);
    }

    public static boolean isPlusSku(String sku) {
        return sku != null && CollectionUtils.containsItem(sku, InternalSKUs.PLUS_SKUS);
    }

    public abstract boolean isPremiumSkuOverridden();

    public abstract boolean isTransactionInProgress(Context ctx);

    /**
     * The release channel is read and logged for diagnostics, but the method returns false in
     * every case and the package flag is never changed from false.
     */
    public static boolean isAmazon() {
        boolean foundAmazonPackage = false;

        // regCode is set to amazon if the release is made using the EN-Amazon configuration
        String regCode = com.evernote.util.AppComponents.releaseProperties().getChannel();
        boolean regCodeMatchesAmazon = "amazon".equals(regCode);

        LOGGER.debug(
                "isAmazon - amazonAppStoreInstalled = " + foundAmazonPackage + "; regCodeMatches = " + regCodeMatchesAmazon
                        + "; regCode = " + regCode,
                null);
        return false;
    }

    /**
     * Matches only the four reserved Google Play static test product IDs; any other code, null
     * included, returns false.
     */
    public static boolean isGooglePlayTestingSku(String billingItemCode) {
        if ("android.test.purchased".equals(billingItemCode)
                || "android.test.canceled".equals(billingItemCode)
                || "android.test.refunded".equals(billingItemCode)
                || "android.test.item_unavailable".equals(billingItemCode)) {
            return true;
        }
        return false;
    }

    public abstract boolean isUserBilledViaGooglePlay(Context context, boolean mustBeRecurring);

    public abstract void setSkuToPriceMap(Map<String, Price> skuToPriceMap);

    @Nullable
    public abstract String getSkuPrice(@Nullable String skuKey);

    public abstract boolean isUserRecurringSubscription(Context context);

    @Nullable
    public abstract BillingProvider getBillingProviderType(Context context, BillingProvider... preferredByApp);

    public abstract PurchaseProvider getBillingProvider() throws PurchaseProviderException;

    public abstract Map<String, Price> getSkuToPriceMap();

    public abstract boolean isGoogle(Context context);

    public abstract boolean isBillingProviderInitialized();

    public abstract boolean isSkuPricesInitialized();

    public abstract boolean isWebSkuPricesInitialized();

    public abstract void updatePremiumSkuFromOverride();

    public abstract boolean isBillingSupported(Context context);

    public abstract String getBillingProviderSku(String internalSku);

    public abstract String getInternalSku(String providerSku);

    public abstract boolean alreadyPurchasedToday(Context context);

    public abstract void printSkuMaps(String tag);

    public abstract void checkForIncompleteGooglePurchase(Context ctx, PurchaseCompletedCallback callback);

    public abstract void processGooglePurchaseData(Context context, String signedData,
                                                   String signature, String expectedItemCode, PurchaseCompletedCallback callback);

    public abstract void resendGooglePurchaseData(Context ctx, PurchaseCompletedCallback callback);

    public abstract void updateCommerceTracker(String category, String action, String label, String value);

    public abstract void updateCommerceTracker(String category, String action, String via,
                                               String analyticsEvent, String sourceEvent);

    public abstract Map<String, String> fetchEvernoteSkuMapping();

    public abstract Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService iabService);

    public abstract Single<Map<String, Price>> fetchGooglePlaySkuPrices();

    public abstract void fetchSkuPrices(@Nullable BillingProvider dataProvider);

    public abstract Map<String, Price> getInternalSkuToWebPriceMap();

    /**
     * @return a map with sku to price info
     */
    public abstract Single<Map<String, Price>> fetchWebSkuToPriceMap();

    public abstract boolean manageLostGooglePlayTransaction(Context context,
                                                            InAppBillingService service, BillingPreference pref, PurchaseCompletedCallback callback);

    public abstract void clearInternalSkuToWebPriceExpiration();

    /**
     * Asks Play for details of the given provider SKUs and keys each parsed price by its own
     * product SKU. A non-OK response gives an empty map after logging. Binder failures surface as
     * RemoteException and parse failures as JSONException. The API version argument comes from
     * sGooglePlayApiVersion, so this call is meant to run after start-up has set that version to
     * 3.
     */
    static Map<String, Price> getProviderSkuToPriceMap(Context context,
                                                              InAppBillingService service, String IABBillingType, Collection<String> providerSkus)
            throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        // getSkuDetails reads the requested IDs from the ITEM_ID_LIST key as an ArrayList, so the
        // collection is copied into one.
        querySkus.putStringArrayList("ITEM_ID_LIST",
                new ArrayList<String>(providerSkus));
        Bundle skuDetails = service.getSkuDetails(getPlayStoreApiVersion(),
                context.getPackageName(), IABBillingType, querySkus);

        int response = skuDetails
                .getInt("RESPONSE_CODE");
        Map<String, Price> providerSkuDetailsMap = new HashMap<String, Price>();

        // Compares against the enum ordinal, which relies on the ResponseCode constants being
        // declared in numeric code order.
        if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {

            ArrayList<String> responseList = skuDetails
                    .getStringArrayList("DETAILS_LIST");

            // Each entry is a JSON string parsed by GooglePrice; if two entries share a product
            // SKU, the later one replaces the earlier one.
            for (String thisResponse : responseList) {
                GooglePrice price = new GooglePrice(thisResponse);
                providerSkuDetailsMap.put(price.getProductSku(), price);
            }

            // Writes output only in internal builds.
            internalLogPricingInfo(providerSkuDetailsMap, "BillingUtil/getProviderSkuToPriceMap");

        } else {
            LOGGER.error(
                    "getProviderSkuToPriceMap - responseCode = " + response + " "
                            + getIAB3ErrorCode(response), null);
        }

        return providerSkuDetailsMap;
    }

    /**
     * Android requires an explicit package for bindService, so the action alone is not enough to
     * reach the Play billing service.
     */
    public static Intent newIABServiceIntent() {
        Intent intent = new Intent(IAP3_BIND_STR);
        intent.setPackage(IAP3_SERVICE_PACKAGE_NAME);
        return intent;
    }

    /**
     * Synchronized so that concurrent calls run one after another. Binding is asynchronous, so the
     * method returns before the billing type is known; the outcome is set later by the connection
     * built below.
     */
    public static synchronized void initializeGoogleIAPBilling(Context context) {
        try {
            // A missing billing permission marks billing unavailable and skips the bind, unless
            // the test preference says to ignore the permission.
            if (context.checkCallingOrSelfPermission("com.android.vending.BILLING") != PackageManager.PERMISSION_GRANTED
                    && !AppPreferences.TestPreferences.IGNORE_BILLING_PERMISSION.isEnabled()) {
                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                LOGGER.error("initializeGoogleIAPBilling: billing permission not available", null);
                return;
            }
            LOGGER.debug("checking if billing supported", null);
            AppComponents.serviceBinder().bindService(context, newIABServiceIntent(),
                    buildGoogleIAPConnectionForAppInit(), Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            // Any failure while binding, such as a SecurityException, marks billing unavailable
            // instead of reaching the caller.
            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
            LOGGER.error("initializeGoogleIAPBilling", t);
        }
    }

    /**
     * Returns a new connection on each call; its callbacks write the shared statics rather than
     * any per-instance state.
     */
    public static ServiceConnection buildGoogleIAPConnectionForAppInit() {
        return new ServiceConnection() {

            // Asks the bound service whether the request type is supported at the given API
            // version; a non-OK code or any exception gives false.
            boolean isIABillingSupported(int apiVersion, String billingRequestType, String packageName) {
                boolean success = false;
                try {
                    int response = sService.isBillingSupported(apiVersion, packageName, billingRequestType);
                    if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {
                        LOGGER.debug("Billing: bound to IAP-" + apiVersion + " supports " + billingRequestType, null);
                        success = true;
                    } else {
                        LOGGER.error("Billing: IAP-" + apiVersion + " does not support " + billingRequestType, null);
                    }
                } catch (Exception e) {
                    LOGGER.error("isIABillingSupported", e);
                }
                return success;
            }

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                // Stored first so that either failure path below has a connection to unbind.
                sServiceConn = this;
                (new Thread() {
                    @Override
                    public void run() {
                        // Runs on the thread started below because onServiceConnected is called on
                        // the main thread, and the support query and file read would block it. It
                        // uses the application context, not the one passed to
                        // initializeGoogleIAPBilling.
                        Context ctx = Evernote.getAppContext();
                        FileInputStream fis = null;
                        try {
                            sService = AppComponents.googleInAppBillingService(service);
                            LOGGER.debug("Billing: bound to IAP-3", null);

                            String packageName = ctx.getPackageName();

                            // "subs" is the subscription item type; only API 3 is checked.
                            boolean success =
                                    isIABillingSupported(3, "subs", packageName);

                            // On failure, billing is marked unavailable and the service is
                            // released, and sGooglePlayApiVersion stays at 0.
                            if (!success) {
                                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                                unbindFromGoogleBillingService(ctx);
                                sService = null;
                                return;
                            } else {
                                sGooglePlayApiVersion = 3;
                            }

                            // Both fields are volatile and the version is written first, so any
                            // thread that sees RECURRING also sees version 3.
                            sIapBillingType = IAP_Billing.BILLING_RECURRING_SUBSCRIPTION;

                            // a non-empty "testsku" file overrides the SKU used for purchases
                            try {
                                String testskuPath = AppComponents.file().getRootPath() + "/testsku";
                                if (new File(testskuPath).exists()) {
                                    fis = new FileInputStream(testskuPath);
                                    // available() is taken as the file size and a single read
                                    // fills the buffer. For example, a file holding "sku_x"
                                    // followed by a newline yields "sku_x". Read errors are
                                    // ignored and leave the earlier sTestSku value in place.
                                    int numBytes = fis.available();
                                    if (numBytes > 0) {
                                        byte[] buf = new byte[numBytes];
                                        int bytesRead = fis.read(buf);
                                        if (bytesRead > 0) {
                                            sTestSku = (new String(buf, 0, bytesRead)).trim();
                                            if (sTestSku.length() == 0) {
                                                sTestSku = null;
                                            } else {
                                                LOGGER.info("Billing: testsku = " + sTestSku, null);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            } finally {
                                // A failure to close is ignored, so it cannot cancel the billing
                                // setup that already succeeded.
                                if (fis != null) { try { fis.close(); } catch (Exception ex) {} }
                            }

                            // Each account checks for an unfinished Google purchase once the
                            // service is known to support subscriptions.
                            for (BaseAccount act : AppComponents.accountManager().getAccounts()) {
                                final BillingUtil billing = act.billing();
                                billing.checkForIncompleteGooglePurchase(ctx, PurchaseCompletedCallback.DEFAULT);
                            }
                        } catch (Throwable t) {
                            // Any failure after binding, including one from the per-account
                            // purchase checks, reverts billing to unavailable and releases the
                            // service.
                            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                            unbindFromGoogleBillingService(ctx);
                            sService = null;
                            LOGGER.error("Billing:", t);
                        }
                    }
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared; the billing type and stored connection
                // are left as they were.
                sService = null;
                LOGGER.debug("Billing: unbound from IAP-3", null);
            }
        };
    }

    /** Work to run against the bound in-app billing service. */
    public interface BillingServiceClient {
        /** Returns whether the work succeeded. */
        boolean invoke(InAppBillingService service);
    }

    /**
     * Takes one of three paths. When unbound, it binds and runs the client inside the connection
     * callback, so it returns true before the client has run. When bound and a background thread
     * is required on the main thread, it starts a new thread. Otherwise it runs the client inline.
     * The client's boolean result is ignored, and true is returned on every path that does not
     * throw.
     */
    public static boolean invokeService(final Context context, final boolean requireBackgroundThread,
                                        final boolean unbindWhenDone, final BillingServiceClient client) throws Exception {
        if (sService == null) {
            boolean bound = AppComponents.serviceBinder().bindService(context, newIABServiceIntent(), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    sServiceConn = this;
                    // Service callbacks arrive on the main thread, so in practice this is true
                    // whenever the caller asked for a background thread.
                    boolean runInBackground = requireBackgroundThread && DisplayUtils.isMainThread();
                    try {
                        // Stores the binder in the shared static so that later calls skip binding.
                        InAppBillingService service = sService = AppComponents.googleInAppBillingService(binder);
                        if (runInBackground) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the static field when the thread runs, so it sees
                                    // whatever sService holds at that moment rather than the local
                                    // captured above.
                                    client.invoke(sService);
                                }
                            }).start();
                        } else {
                            client.invoke(service);
                        }
                    } finally {
                        // a background call still needs the connection, so only unbind after a direct call
                        if (unbindWhenDone && !runInBackground) {
                            try {
                                // Uses sServiceConn, which was set to this connection at the start
                                // of the callback; an unbind failure is ignored.
                                context.unbindService(sServiceConn);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the reference makes the next invokeService call bind again.
                    sService = null;
                }
            }, Context.BIND_AUTO_CREATE);
            // When bindService returns false no callback will ever come, so the client would never
            // run; an exception tells the caller.
            if (!bound) {
                throw new Exception("GOOGLE_BILLING_SERVICE_CANNOT_BIND");
            }
        } else if (requireBackgroundThread && DisplayUtils.isMainThread()) {
            // The shared service is already bound, so only the thread choice remains; the client
            // runs against sService when the thread starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    client.invoke(sService);
                }
            }).start();
        } else {
            // Runs on the caller's thread, which may be the main thread when no background thread
            // was requested.
            client.invoke(sService);
        }
        return true;
    }

    /**
     * Releases the stored connection and clears it, or just warns when none is stored. Errors from
     * unbindService are logged, not thrown. sService is not touched here; callers clear it
     * themselves.
     */
    static void unbindFromGoogleBillingService(Context ctx) {
        try {
            ServiceConnection serviceConn = sServiceConn;
            if (serviceConn == null) {
                LOGGER.warn("Tried to unbind but service connection is null", null);
                return;
            }
            ctx.unbindService(serviceConn);
            sServiceConn = null;
        } catch (Exception e) {
            LOGGER.error("Billing:", e);
        }
    }

    /**
     * Adds a new headless billing fragment under BILLING_FRAGMENT_TAG only when none is present.
     * When one already exists, it returns null rather than the existing fragment, and a null
     * account also gives null.
     */
    public static BillingFragmentInterface getBillingFragment(FragmentActivity activity, BaseAccount account,
                                                              String sourceForAnalytics) {
        if (account == null) {
            LOGGER.error("not logged in", null);
            return null;
        }

        BillingFragmentInterface fragment = null;
        if (activity.getSupportFragmentManager().findFragmentByTag(BILLING_FRAGMENT_TAG) == null) {
            fragment = BillingFragment.newInstance(
                    account.billing().getBillingProviderType(activity), account, sourceForAnalytics);

            if (fragment instanceof Fragment) {

                activity.getSupportFragmentManager().
                        beginTransaction().
                        add(((BillingFragment) fragment), BILLING_FRAGMENT_TAG).
                        commitAllowingStateLoss();
                // Runs the commit at once so that the fragment is attached before it is returned;
                // commitAllowingStateLoss lets the add go through even after the activity's state
                // has been saved.
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
        return fragment;
    }

    /**
     * A null savedState means a fresh start, so a new fragment is created and added. After
     * recreation, the fragment manager has restored the tagged fragment, and it is reused. If no
     * BillingFragment is found, a new instance is returned without being added.
     */
    public static BillingFragmentInterface getBillingFragment(BetterFragmentActivity activity, @Nullable Bundle savedState,
                                                              BaseAccount account,
                                                              String sourceForAnalytics) {
        if (account == null) {
            LOGGER.error("not logged in", null);
            return null;
        }

        BillingFragmentInterface fragment = null;
        if (savedState == null) {
            fragment = BillingFragment.newInstance(
                    account.billing().getBillingProviderType(activity), account, sourceForAnalytics);

            if (fragment instanceof BillingFragment) {

                activity.getSupportFragmentManager().
                        beginTransaction().
                        add(((BillingFragment) fragment), BILLING_FRAGMENT_TAG).
                        commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            Fragment tempFragment = activity.getSupportFragmentManager().findFragmentByTag(BILLING_FRAGMENT_TAG);
            if (tempFragment instanceof BillingFragment) {
                fragment = (BillingFragment) tempFragment;
            } else {
                fragment = BillingFragment.newInstance(
                        account.billing().getBillingProviderType(activity), account, sourceForAnalytics);
            }
        }
        return fragment;
    }

    /**
     * Clears the cached web price expiration for every account.
     */
    public static void onBootstrap() {
        DebugReport.debugLog(LOGGER, "onBootstrap set web price expired");

        for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
            account.billing().clearInternalSkuToWebPriceExpiration();
        }
    }

    /**
     * Returns the static test purchase ID only while the test preference is enabled, and null
     * otherwise.
     */
    public static String getTestSkuFromPrefs() {

        boolean isPurchaseTest = AppPreferences.TestPreferences.USE_TEST_PURCHASE_SKU.isEnabled();

        if (isPurchaseTest) {
            return "android.test.purchased";
        } else {
            return null;
        }
    }

    /**
     * Filled by the start-up connection, so it is null before that runs or when the file is absent
     * or blank.
     */
    public static String getTestSkuFromFile() {

        return sTestSku;
    }

    /**
     * Maps the four internal SKUs to analytics event names. Any other value, null included since
     * TextUtils.equals accepts null, logs a warning and gives "".
     */
    public static String getAnalyticsEventForInternalSku(String internalSku) {
        if (TextUtils.equals(internalSku, "premium_1mon")) {
            return "upgraded_premium_mo";
        } else if (TextUtils.equals(internalSku, "premium_1year")) {
            return "upgraded_premium_yr";
        } else if (TextUtils.equals(internalSku, "plus_1mon")) {
            return "upgraded_plus_mo";
        } else if (TextUtils.equals(internalSku, "plus_1year")) {
            return "upgraded_plus_yr";
        } else {
            LOGGER.warn("getAnalyticsEventForInternalSku - no matches on internalSku; returning empty string", null);
            return "";
        }
    }

    /**
     * Opens the task home screen, clearing the activities above it.
     *
     * @param srcActivity - the activity from which this activity is started
     */
    public static void startActivityOnBusinessSetupSuccess(Activity srcActivity) {

        IntentBuilder builder = new IntentBuilder(TaskHomeActivity.class);
        builder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.start(srcActivity);
    }

    /**
     * 0 until the start-up connection confirms API 3 support.
     */
    public static int getPlayStoreApiVersion() {
        return sGooglePlayApiVersion;
    }

    /**
     * Index lookup in sIAB3ErrorCodes. A code outside 0 to 8 throws, and the exception is caught
     * to give "". For example, 4 gives BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE and 12 gives "".
     */
    public static String getIAB3ErrorCode(int responseCode) {
        try {
            return sIAB3ErrorCodes[responseCode];
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Logs the price lines only in internal builds; a null or empty map stops after a warning.
     */
    public static void internalLogPricingInfo(Map<String, Price> skuToPriceDetails, String calledNotFromName) {
        if (AppComponents.features().isInternalBuild()) {
            LOGGER.warn("internalLogPricingInfo - called from " + calledNotFromName, null);

            if (skuToPriceDetails == null) {
                LOGGER.warn("internalLogPricingInfo - skuToPriceMap is null; aborting", null);
                return;
            }

            if (skuToPriceDetails.isEmpty()) {
                LOGGER.warn("internalLogPricingInfo - skuToPriceMap is null; aborting", null);
                return;
            }

            Collection<Price> values = skuToPriceDetails.values();

            for (Price nextPrice : values) {
                LOGGER.debug("internalLogPricingInfo - sku = " + nextPrice.getProductSku()
                        + "; currencyCode = " + nextPrice.getCurrencyCode() + "; price = " + nextPrice.getPriceString(), null);
            }
        } else {
            LOGGER.debug("Non-internal build so skipping logging", null);
        }
    }

    /**
     * Builds JSON that maps the plus and premium internal SKUs to Google Play sandbox test SKUs.
     *
     * @param skuSuffix appended to the end of each mapped test SKU
     * @return the JSON mapping
     */
    public static String getPremiumTestSkuJson(String skuSuffix) {
        // Every entry except the last ends with a comma, which keeps the JSON valid. For suffix
        // "_x" the first entry is "plus_1mon":"plus_1mon_android_1605_x".
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        {
            sb.append("\"plus_1mon\":\"plus_1mon_android_1605").append(skuSuffix).append("\",");
            sb.append("\"plus_1year\":\"plus_1year_android_1605").append(skuSuffix).append("\",");

            sb.append("\"premium_1mon\":\"premium_1mon_android_1605").append(skuSuffix).append("\",");

            sb.append("\"premium_1year\":\"premium_1year_android_1605").append(skuSuffix).append("\"");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Appends the suffix to a fixed test SKU; for example, "_a" gives
     * biz_tsp_one_3mon_2015_android_a.
     */
    public static String getTSPTestSkuJson(String skuSuffix) {
        String tsp = "biz_tsp_one_3mon_2015_android";
        return tsp + skuSuffix;
    }

    /**
     * Pulls the productId field from the signed purchase data with the text scan below, and
     * returns null when it cannot be found.
     */
    public static String getProviderSkuFromSignedData(String signedData) {
        String mProviderSKU;
        mProviderSKU = getValueForKey(signedData, BillingUtil.PRODUCT_ID);
        LOGGER.debug("Got sku from signedData sku : " + mProviderSKU, null);
        return mProviderSKU;
    }

    /**
     * A plain text scan, not a JSON parse. It finds the first occurrence of the key, skips the key
     * plus three characters taken to be the closing quote, colon and opening quote, and reads up
     * to the next quote. For example, in {"productId":"plus_1mon"} the key starts at 2, so 2 + 9 +
     * 3 = 14 lands on "p" and the result is plus_1mon. It returns null for null data, a missing
     * key or no closing quote.
     */
    public static String getValueForKey(String signedData, String key) {
        if (signedData == null) {
            return null;
        }
        int idx = -1;
        int len = -1;
        if ((idx = signedData.indexOf(key)) >= 0) {
            // skip the key, its closing quote, the colon and the opening quote of the value
            idx += key.length() + 3;
            len = signedData.indexOf("\"", idx);
            if (len > 0) {
                return signedData.substring(idx, len);
            }
        }
        return null;
    }

    /**
     * @param itemCode the Evernote internal item code, such as "premium_1year" or "plus_1mon"
     * @return For a non-null parameter value, returns the web billing item code, such as "premium-1year" or "plus-1mon".
     * For a null parameter value, returns null itself.
     */
    public static String getWebBillingItemCode(String itemCode) {
        // A null code passes through unchanged. Otherwise every underscore becomes a hyphen, so
        // premium_1year becomes premium-1year.
        if (itemCode == null) {
            return itemCode;
        }
        return StringUtils.replaceAll(itemCode, "_", "-");
    }

    /**
     * Attempt to look-up the web billing item code (such as "premium-1year" or "plus-1mon").
     *
     * @param bundle extras holding the yearly or monthly flag
     * @return the premium web billing item code, or null if neither flag is set
     */
    private static String getWebBillingItemCode(Bundle bundle) {
        // Yearly takes precedence, because the monthly flag is read only when yearly is false.
        // Both branches give premium codes, and a null bundle or neither flag gives null.
        if (bundle != null) {
            boolean openYearly = bundle.getBoolean(EXTRA_ONE_YEAR, false);
            boolean openMonthly = openYearly ? false : bundle.getBoolean(EXTRA_ONE_MONTH, false);

            String productSkuId = null;
            if (openYearly) {
                productSkuId = getWebBillingItemCode("premium_1year");
            } else if (openMonthly) {
                productSkuId = getWebBillingItemCode("premium_1mon");
            }
            return productSkuId;
        }
        return null;
    }


    /**
     * @param itemCode the web billing item code, such as "premium-1year" or "plus-1mon"
     * @return For a non-null parameter value, returns the internal item code (such as "premium_1year" or "plus_1mon"). For a null parameter value, returns null itself.
     */
    public static String getInternalSkuFromWebBillingItemCode(String itemCode) {
        // The reverse of the internal-to-web conversion: every hyphen becomes an underscore, so
        // plus-1mon becomes plus_1mon; null passes through.
        if (itemCode == null) {
            return itemCode;
        }
        return StringUtils.replaceAll(itemCode, "-", "_");
    }

    /**
     * Bundle keys read by the private getWebBillingItemCode(Bundle). The monthly key's value ends
     * with a space, so senders must use the constant rather than retyping the string.
     */
    public static final String EXTRA_ONE_YEAR = "EXTRA_ONE_YEAR";
    public static final String EXTRA_ONE_MONTH = "EXTRA_ONE_MONTH ";
    /**
     * Field name that getProviderSkuFromSignedData looks up in the signed purchase data.
     */
    public static final String PRODUCT_ID = "productId";
}
