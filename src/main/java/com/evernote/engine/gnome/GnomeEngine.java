/*
 * Decides when to fetch server-rendered choice pages for an account and delivers the fetched HTML
 * to UI callbacks. One shared instance keeps a per-user SparseArray of device counts. initialize
 * seeds these counts from stored account info, and syncComplete refreshes them, broadcasts any
 * change and may start a choice-screen preload. Each preload first waits on a price fetch, then
 * preloadHtml builds the page URL (plus a multipart form for note-size or quota pages), runs the
 * blocking request and hands the result to htmlPreloadDone. That method either posts to the
 * caller's own callback or, for the plain choice screen, offers the HTML to callbacks registered
 * by key. Most entry points lazily initialize the engine through gnomeEngineInitialized, which
 * needs a live Activity as its Context.
 */
package com.evernote.engine.gnome;

import linkedin.support.LinkedInApiException;
import linkedin.support.ProfileMatcher;
import app.drasanex.DrasaNexManager;
import functionutils.RxDefaults;
import io.reactivex.functions.Consumer;
import http.RequestBuilders;
import logging.Logger2;
import lombok.SneakyThrows;
import net.HttpClientFactory;
import notes.HelperNoteObject;
import billing.BillingProvider;
import commdata.CommPlacement;
import io.reactivex.Single;
import app.deeplink.ItemRegistry;
import io.reactivex.schedulers.Schedulers;
import sync.SyncState;
import app.auth.ServiceLevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPreferences;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.ActivityUtil;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeUtils;
import com.google.auto.value.AutoValue;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Callbacks are stored in the inherited ItemRegistry under string keys. The initialized flag,
 * mainHandler and isTestBuild also come from that base class.
 */
public class GnomeEngine extends ItemRegistry<ProfileMatcher> {
    /**
     * Created lazily by getInstance. canShutdown only clears state and leaves this reference in
     * place.
     */
    private static GnomeEngine instance;
    protected static final Logger2 logger = Logger2.create(GnomeEngine.class);
    /**
     * Set through synchronized setters. syncComplete skips the choice-screen preload while this
     * flag or isShowingPurchaseScreen is true.
     */
    private boolean isShowingMessage;
    private boolean isShowingPurchaseScreen;

    /**
     * Held for callers of didUpgrade(). Both accessors are synchronized.
     */
    private boolean didUpgrade;
    /**
     * Keyed by account user id. A missing entry makes the device getters return -1. initialize
     * seeds it, each syncComplete overwrites the user's entry, and canShutdown empties it.
     */
    private SparseArray<DeviceCounts> deviceCounts = new SparseArray<>();

    /**
     * Immutable pair generated by AutoValue as AutoValue_GnomeEngine_DeviceCounts. Its constructor
     * takes the values in the order the getters are declared: devices used, then advertised limit.
     */
    @AutoValue
    public abstract static class DeviceCounts {
        public abstract int getCurrentDevicesUsed();

        public abstract int getAdvertisedDeviceLimit();
    }

    /**
     * Clears state only when the base registry agrees to shut down. It drops the cached counts and
     * marks the engine uninitialized, so the next gnomeEngineInitialized(true) re-seeds the counts
     * from account info.
     */
    @Override
    public boolean canShutdown() {
        if (!super.canShutdown()) {
            logger.error("shutdown - super.shutdown returned false so aborting shutdown", null);
            return false;
        }
        this.deviceCounts.clear();
        initialized = false;
        return true;
    }

    /**
     * Starts a page type 0 preload whose result goes to the registered callbacks rather than to a
     * single caller. An empty registry means nothing could show the page, so no request is made.
     */
    private void preloadChoiceScreenHtml(final BaseAccount account, final boolean ignoreCheckShowChoiceScreen) {
        if (!gnomeEngineInitialized(true)) {
            logger.warn("preloadChoiceScreenHtml - engine is not initialized; aborting", null);
        } else if (isEmpty()) {
            logger.warn("preloadChoiceScreenHtml - engine interface list is empty so we're probably in the background; aborting", null);
        } else {
            // The emitted price map is not used; its arrival only triggers preloadHtml. A failed
            // price fetch goes to RxDefaults.ERROR_CONSUMER, and then no page is requested.
            getPreloadPriceInformation(account).subscribeOn(Schedulers.io()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    // A null callback is fine here because htmlPreloadDone routes page type 0 to
                    // showChoiceScreen and never reads this argument.
                    GnomeEngine.callPreloadHtml(GnomeEngine.this, account, 0, ignoreCheckShowChoiceScreen, null);
                }
            }, RxDefaults.ERROR_CONSUMER);
        }
    }

    /**
     * Picks the price fetch by billing provider: Google Play SKU prices, the web SKU map, or an
     * immediate empty map. The empty map is used when account info or the provider is missing or
     * the provider is neither. The empty-map fallbacks still emit, so the preload that waits on
     * this still runs.
     */
    protected Single<Map<String, Price>> getPreloadPriceInformation(BaseAccount account) {
        AppAccountInfo accountInfo = account.getInfo();
        if (accountInfo == null) {
            logger.warn("preloadPriceInformation - accountInfo is null; aborting", null);
            return Single.just(Collections.emptyMap());
        }
        BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();
        BillingProvider billingProviderType = billingUtil.getBillingProviderType(getContext());
        if (billingProviderType == null) {
            logger.warn("preloadPriceInformation - billingProviderType is null; aborting", null);
            return Single.just(Collections.emptyMap());
        }
        if (billingProviderType.equals(BillingProvider.GOOGLE)) {
            return billingUtil.fetchGooglePlaySkuPrices();
        }
        if (billingProviderType.equals(BillingProvider.WEB)) {
            return billingUtil.fetchWebSkuToPriceMap();
        }
        return Single.just(Collections.emptyMap());
    }

    /**
     * Fetches one choice page and reports it through htmlPreloadDone. Page types 0 and 1 GET
     * GnomeChoice.action with layout and billing query parameters. Page types 2 and 3 POST a
     * multipart form to QuotaLimitChoice.action describing the note or the pending notes. It must
     * run off the main thread because the HTTP call blocks. Lombok's SneakyThrows lets checked
     * exceptions from the note-loading steps leave without a throws clause.
     */
    @SneakyThrows
    private void preloadHtml(BaseAccount account, int pageType, boolean ignoreCheckShowChoiceScreen, ProfileMatcher gnomeEngineCallbackInterface, @Nullable String noteGuid, String contentExternalUri, Boolean shouldFetchLinkedNotes) {
        DisplayUtils.ensureBackgroundThread();
        MultipartBody requestBody = null;
        if (!gnomeEngineInitialized(true)) {
            logger.warn("preloadHtml - gnomeEngineInitialized returned false; aborting!", null);
            return;
        }
        if (account == null) {
            logger.warn("preloadHtml - accountInfo is null; aborting", null);
            return;
        }
        Uri.Builder builder;
        String baseUrl;
        // Page types 0 and 1 share this branch, and page type 1 is the manage-devices page.
        if (pageType != 2 && pageType != 3) {
            builder = Uri.parse(account.getInfo().getServiceUrl() + "/GnomeChoice.action").buildUpon();
            // baseUrl is captured before any query parameter is appended. The callback therefore
            // receives the bare action URL while the request uses the full one.
            baseUrl = builder.toString();
            AppAccountInfo accountInfo = account.getInfo();
            Context context = getContext();
            boolean manageDevices = pageType == 1;
            if (DisplayUtil.isTablet()) {
                builder.appendQueryParameter("layout", "android_tablet");
            } else {
                builder.appendQueryParameter("layout", "android_phone");
            }
            if (manageDevices) {
                builder.appendQueryParameter("manageDevices", "true");
            } else {
                builder.appendQueryParameter("prefetch", "true");
            }
            // Context comes from the first live Activity and may be null. In that case the
            // subscriptions flag is simply left out.
            if (accountInfo != null && context != null) {
                BillingProvider billingProviderType = accountInfo.getAccount().getBillingUtil().getBillingProviderType(context);
                if (billingProviderType != null && billingProviderType.equals(BillingProvider.WEB)) {
                    logger.debug("appendQueryParamsToChoiceScreenUri - adding isSubscriptionsSupported to query params", null);
                    builder.appendQueryParameter("isSubscriptionsSupported", "true");
                } else {
                    logger.debug("appendQueryParamsToChoiceScreenUri - not WEB billing", null);
                }
            } else {
                logger.warn("appendQueryParamsToChoiceScreenUri - accountInfo and/or context is null", null);
            }
            // Debug and ignore-check flags are only sent from internal builds, so
            // ignoreCheckShowChoiceScreen is dropped on other builds.
            if (AppComponents.features().isInternal()) {
                if (AppPreferences.TestPreferences.choiceScreenDebugMode.isEnabled()) {
                    logger.warn("appendQueryParamsToChoiceScreenUri - adding debug flag to choice screen loading", null);
                    builder.appendQueryParameter("clientDebugMode", "true");
                }
                if (ignoreCheckShowChoiceScreen) {
                    logger.warn("appendQueryParamsToChoiceScreenUri - adding ignoreCheckShowChoiceScreen flag to choice screen loading", null);
                    builder.appendQueryParameter("ignoreCheckShowChoiceScreen", "true");
                }
            }
            // Product data is optional. A failure or an empty string only leaves out the
            // productData parameter, and the page is still requested.
            try {
                String productData = getProductDataString(account.getInfo());
                if (AppPreferences.TestPreferences.choiceScreenDebugMode.isEnabled()) {
                    logger.debug("preloadHtml - productData = " + productData, null);
                }
                if (!TextUtils.isEmpty(productData)) {
                    builder.appendQueryParameter("productData", productData);
                }
            } catch (Exception e) {
                logger.error("preloadHtml - exception thrown getting product data: ", e);
            }
        } else {
            // Page types 2 and 3 send their details as form fields, so the URL carries at most the
            // debug flag.
            builder = Uri.parse(account.getInfo().getServiceUrl() + "/QuotaLimitChoice.action").buildUpon();
            baseUrl = builder.toString();
            if (AppComponents.features().isInternal() && AppPreferences.TestPreferences.choiceScreenDebugMode.isEnabled()) {
                logger.warn("preloadHtml - adding debug flag to choice screen loading", null);
                builder.appendQueryParameter("clientDebugMode", "true");
            }
            if (pageType == 2) {
                // Note-size page: the form describes one note plus the content about to be added
                // to it.
                NoteListCursor noteCursor = NoteListCursor.forUriPath(account, ProviderContract.getNotesUri(false, shouldFetchLinkedNotes), noteGuid);
                // The try/finally closes the cursor however the form building ends, including on
                // an exception.
                try {
                HelperNoteObject helperNoteObject = new HelperNoteObject(getContext(), noteCursor, false);
                MetaInfo metaInfo = helperNoteObject.getMetaInfo();
                // With no metadata, requestBody stays null. The check below then ends the preload
                // with an empty result and sends no request.
                if (metaInfo != null) {
                    MultipartBody.Builder formBuilder = new MultipartBody.Builder();
                    formBuilder.setType(MultipartBody.FORM);
                    formBuilder.addFormDataPart("pageType", "NOTE_SIZE");
                    formBuilder.addFormDataPart("noteGuid", metaInfo.getGuid());
                    formBuilder.addFormDataPart("noteName", metaInfo.getTitle());
                    formBuilder.addFormDataPart("noteSize", String.valueOf(metaInfo.getSize()));
                    // noteSizeAttempted is the current note size plus the incoming content length.
                    // For example, a 1000 byte note and 500 bytes of content send 1500.
                    long contentLength = FileUtils2.getContentLength(getContext(), Uri.parse(contentExternalUri));
                    formBuilder.addFormDataPart("noteSizeAttempted", String.valueOf(metaInfo.getSize() + contentLength));
                    addResourceFormDataParts(formBuilder, helperNoteObject);
                    // If the attachment cannot be built, its resource fields are skipped but the
                    // form is still sent.
                    try {
                        Attachment attachment = new Attachment(getContext(), Uri.parse(contentExternalUri), 0, null, MimeUtils.getMimeType(contentExternalUri), contentLength, null, null);
                        attachment.mNoteGuid = noteGuid;
                        // The incoming content is described with resource guid NONE and the target
                        // note's guid.
                        attachment.mGuid = "NONE";
                        addResourceFormParts(formBuilder, attachment);
                    } catch (IOException e) {
                        logger.error("createNotesPostData - unable to create attachment", null);
                    }
                    requestBody = formBuilder.build();
                }
                } finally {
                    if (noteCursor != null) {
                        noteCursor.close();
                    }
                }
            } else {
                // Quota page: each pending note adds a repeated group of note and resource fields,
                // all in one form.
                List<String> noteGuids = account.notes().getPendingNoteGuids(shouldFetchLinkedNotes);
                MultipartBody.Builder formBuilder = new MultipartBody.Builder();
                formBuilder.setType(MultipartBody.FORM);
                formBuilder.addFormDataPart("pageType", "QUOTA");
                if (noteGuids != null) {
                    for (String guid : noteGuids) {
                        NoteListCursor noteCursor = NoteListCursor.forUriPath(account, ProviderContract.getNotesUri(false, shouldFetchLinkedNotes), guid);
                        HelperNoteObject helperNoteObject = new HelperNoteObject(getContext(), noteCursor, false);
                        MetaInfo metaInfo = helperNoteObject.getMetaInfo();
                        // Notes without metadata are left out, and their cursor is closed before
                        // moving on.
                        if (metaInfo == null) {
                            if (noteCursor != null) {
                                noteCursor.close();
                            }
                            continue;
                        }
                        formBuilder.addFormDataPart("noteGuid", metaInfo.getGuid());
                        formBuilder.addFormDataPart("noteName", metaInfo.getTitle());
                        // noteSize subtracts the size delta from the current size. For example,
                        // size 1200 with delta 200 sends noteSize 1000 and noteSizeAttempted 1200.
                        formBuilder.addFormDataPart("noteSize", String.valueOf(metaInfo.getSize() - metaInfo.getSizeDelta()));
                        formBuilder.addFormDataPart("noteSizeAttempted", String.valueOf(metaInfo.getSize()));
                        addResourceFormDataParts(formBuilder, helperNoteObject);
                        noteCursor.close();
                    }
                }
                // Built even when there are no pending notes, so page type 3 always posts at least
                // the pageType field.
                requestBody = formBuilder.build();
            }
            // Only the note-size branch can reach this with null. The caller's callback still
            // receives a null result.
            if (requestBody == null) {
                htmlPreloadDone(account.getInfo(), pageType, null, null, gnomeEngineCallbackInterface);
                return;
            }
        }
        String url = builder.toString();
        logger.debug("getRequestBuilder - url = " + url, null);
        // RequestBuilders attaches the account's auth token to the request.
        Request.Builder requestBuilder = RequestBuilders.newBuilder(url, account.getInfo().getAuthToken());
        // Page types 0 and 1 send a GET with the query string, and page types 2 and 3 send the
        // form as a POST.
        if (requestBody != null) {
            requestBuilder.method("POST", requestBody);
        }
        Response response = null;
        // Any outcome other than delivered HTML reports an empty result to the callback.
        boolean htmlDelivered = false;
        try {
            // Builds a fresh client for each call, passing the three 60 values to
            // HttpClientFactory. execute blocks this thread until a response arrives or an
            // exception is thrown.
            response = HttpClientFactory.createClient(false, false, false, 60, 60, 60).newCall(requestBuilder.build()).execute();
            if (response == null) {
                trackGnomeEvent(pageType, "failed", "Null response from pre-fetch request");
                logger.warn("preloadHtml - response is null; aborting", null);
            } else {
                if (AppComponents.features().isInternal() && response.headers() != null) {
                    logger.debug("preloadHtml - response.headers = " + response.headers().toString(), null);
                }
                // Only status 200 with a non-empty body counts as success. A null response, a
                // non-200 code and an empty body are each tracked and reported as non-fatal, while
                // an exception is only logged.
                if (response.code() != 200) {
                    trackGnomeEvent(pageType, "failed", "Non-200 code from pre-fetch request " + response.code());
                    logger.warn("preloadHtml - response code (" + response.code() + ") is not 200; aborting", null);
                } else {
                    String htmlContent = response.body().string();
                    if (!TextUtils.isEmpty(htmlContent)) {
                        htmlPreloadDone(account.getInfo(), pageType, baseUrl, htmlContent, gnomeEngineCallbackInterface);
                        htmlDelivered = true;
                    } else {
                        trackGnomeEvent(pageType, "failed", "Pre-fetched HTML content is empty");
                        logger.error("preloadHtml - htmlContent is empty; aborting", null);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("preloadHtml - exception thrown: ", e);
        } finally {
            // Closes the response on every path, including exceptions, before the empty-result
            // report below.
            HttpClientFactory.closeQuietly(response);
            if (!htmlDelivered) {
                htmlPreloadDone(account.getInfo(), pageType, null, null, gnomeEngineCallbackInterface);
            }
        }
    }

    /**
     * A non-empty exceptionMessage is also reported as a non-fatal error wrapped in
     * LinkedInApiException. Page types 0 and 1 are tracked under device_choice, and page types 2
     * and 3 are passed on to trackChoiceScreenEvent.
     */
    private void trackGnomeEvent(int pageType, String message, @Nullable String exceptionMessage) {
        if (!TextUtils.isEmpty(exceptionMessage)) {
            logger.warn("trackGnomeEvent - reporting non-fatal GnomeException with errorMessage = " + exceptionMessage, null);
            CrashReporter.reportNonFatal(new LinkedInApiException(exceptionMessage));
        }
        if (pageType == 0 || pageType == 1) {
            Tracker.trackEvent("device_choice", "choice_show", message);
        } else if (pageType == 2 || pageType == 3) {
            trackChoiceScreenEvent(pageType, message);
        }
    }

    /**
     * Maps page types to tracking categories: 2 is note size, 3 is quota and 4 is business card.
     * Any other value tracks nothing.
     */
    private void trackChoiceScreenEvent(int pageType, String message) {
        if (pageType == 2) {
            Tracker.trackEvent("notesize_choice", "choice_show", message);
        } else if (pageType == 3) {
            Tracker.trackEvent("quota_choice", "choice_show", message);
        } else if (pageType == 4) {
            Tracker.trackEvent("business_card_choice", "choice_show", message);
        }
    }

    /**
     * Static entry point used from the anonymous consumers. Page types 0 and 1 need no note guid,
     * content URI or linked-notes flag, so those are passed as null.
     */
    static void callPreloadHtml(GnomeEngine engine, BaseAccount account2, int pageType, boolean ignoreCheckShowChoiceScreen, ProfileMatcher gnomeEngineCallbackInterface) {
        engine.preloadHtml(account2, pageType, ignoreCheckShowChoiceScreen, gnomeEngineCallbackInterface, null, null, null);
    }

    /**
     * Adds four form fields per resource, and the length is sent as its decimal string. Repeated
     * calls add repeated fields with the same names.
     */
    private void addResourceFormParts(MultipartBody.Builder builder, DraftResource draftResource) {
        builder.addFormDataPart("resourceGuid", draftResource.mGuid);
        builder.addFormDataPart("resourceNoteGuid", draftResource.mNoteGuid);
        builder.addFormDataPart("resourceName", draftResource.mFileName);
        builder.addFormDataPart("resourceSize", String.valueOf(draftResource.mLength));
    }

    /**
     * Preloads page type 1, whose result is posted to the given callback through mainHandler even
     * when no HTML was fetched. Unlike preloadChoiceScreenHtml, it does not require any registered
     * callbacks.
     */
    void preloadManageDevicesHtml(final BaseAccount account, final ProfileMatcher gnomeEngineCallbackInterface) {
        if (!gnomeEngineInitialized(true)) {
            logger.warn("preloadManageDevicesHtml - engine is not initialized; aborting", null);
        } else {
            getPreloadPriceInformation(account).subscribeOn(Schedulers.io()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    GnomeEngine.callPreloadHtml(GnomeEngine.this, account, 1, false, gnomeEngineCallbackInterface);
                }
            }, RxDefaults.ERROR_CONSUMER);
        }
    }

    /**
     * If listing the resources throws, fields already added stay in the form and the remaining
     * resources are skipped.
     */
    private void addResourceFormDataParts(MultipartBody.Builder builder, HelperNoteObject helperNoteObject) {
        try {
            for (DraftResource addResourceFormParts : helperNoteObject.getResources()) {
                addResourceFormParts(builder, addResourceFormParts);
            }
        } catch (IOException e) {
            logger.error("addResourceFormDataParts - unable to get all resources", null);
        }
    }

    /**
     * While this flag is true, syncComplete does not start a choice-screen preload.
     */
    public synchronized void setOnPurchaseScreen(boolean showing) {
        if (ItemRegistry.isTestBuild) {
            logger.debug("setOnPurchaseScreen - setting mIsShowingPurchaseScreen to " + showing, null);
        }
        this.isShowingPurchaseScreen = showing;
    }

    /**
     * Offers the page to the registered callbacks in reverse of the order getItems returns them.
     * It stops at the first callback whose matches returns true, and that counts as shown. If no
     * callback accepts, a failure is tracked and reported as non-fatal.
     */
    private void showChoiceScreen(AppAccountInfo appAccountInfo, String baseUrl, String htmlContent) {
        List<ProfileMatcher> gnomeEngineCallbackInterfaceCopy = getItems();
        Collections.reverse(gnomeEngineCallbackInterfaceCopy);
        Iterator<ProfileMatcher> it = gnomeEngineCallbackInterfaceCopy.iterator();
        while (it.hasNext()) {
            if (it.next().matches(appAccountInfo.getAccount(), baseUrl, htmlContent)) {
                trackGnomeEvent(0, "shown", null);
                return;
            }
        }
        trackGnomeEvent(0, "failed", "No interfaces found to show content");
        logger.warn("showChoiceScreen - no interface handled showing the choice screen; returning false", null);
    }

    /**
     * Returns -1 for an account with no cached counts yet, which shouldShowManageConnectedDevices
     * and syncComplete treat as not loaded.
     */
    private int getAdvertisedDeviceLimit(BaseAccount baseAccount) {
        DeviceCounts counts = this.deviceCounts.get(baseAccount.getUserId());
        if (counts == null) {
            return -1;
        }
        return counts.getAdvertisedDeviceLimit();
    }

    /**
     * Uses the first non-null Activity as the Context. It returns null when no Activity exists or
     * listing them throws, and callers then skip initialization, broadcasts or the network check.
     */
    @Nullable
    private Context getContext() {
        try {
            for (Activity activity : ActivityUtil.getAllActivities()) {
                if (activity != null) {
                    return activity;
                }
            }
            return null;
        } catch (Exception e) {
            logger.error("getContext - exception thrown: ", e);
            return null;
        }
    }

    /**
     * Uses the same -1 rule for a missing entry as getAdvertisedDeviceLimit.
     */
    private int getCurrentDevicesUsed(BaseAccount baseAccount) {
        DeviceCounts counts = this.deviceCounts.get(baseAccount.getUserId());
        if (counts == null) {
            return -1;
        }
        return counts.getCurrentDevicesUsed();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GnomeEngine getInstance() {
        if (instance == null) {
            instance = new GnomeEngine();
        }
        return instance;
    }

    /**
     * Builds the productData JSON: a provider field plus SKU and price pairs for the four known
     * internal SKUs. For example, a Google provider whose map holds plus_1mon gives provider
     * google with plusMonthSku and plusMonthPrice set from that Price. Unknown SKUs, empty keys
     * and null prices are skipped. A null map still returns the provider field alone.
     */
    @Nullable
    private String getProductDataString(AppAccountInfo appAccountInfo) throws Exception {
        String skuKey;
        String priceKey;
        if (appAccountInfo == null) {
            return null;
        }
        BillingUtil billingUtil = appAccountInfo.getAccount().getBillingUtil();
        BillingProvider billingProviderType = billingUtil.getBillingProviderType(getContext());
        JSONObject jSONObject = new JSONObject();
        Map<String, Price> skuToPriceMap;
        if (BillingProvider.GOOGLE.equals(billingProviderType)) {
            jSONObject.put("provider", "google");
            skuToPriceMap = billingUtil.getSkuToPriceMap();
        } else if (BillingProvider.WEB.equals(billingProviderType)) {
            jSONObject.put("provider", "web");
            skuToPriceMap = billingUtil.getInternalSkuToWebPriceMap();
        } else {
            jSONObject.put("provider", "amazon");
            return jSONObject.toString();
        }
        if (skuToPriceMap == null) {
            logger.warn("getProductDataString - skuToPriceMap is null; returning now", null);
            return jSONObject.toString();
        }
        BillingUtil.internalLogPricingInfo(skuToPriceMap, "GnomeEngine/getProductDataString");
        for (Map.Entry<String, Price> next : skuToPriceMap.entrySet()) {
            String internalSku = next.getKey();
            Price price = next.getValue();
            if (TextUtils.isEmpty(internalSku)) {
                logger.warn("getProductDataString - internalSku is empty; skipping this entry", null);
            } else if (price == null) {
                logger.warn("getProductDataString - price is null; skipping this entry", null);
            } else {
                if ("plus_1mon".equals(internalSku)) {
                    skuKey = "plusMonthSku";
                    priceKey = "plusMonthPrice";
                } else if ("plus_1year".equals(internalSku)) {
                    skuKey = "plusYearSku";
                    priceKey = "plusYearPrice";
                } else if ("premium_1mon".equals(internalSku)) {
                    skuKey = "premiumMonthSku";
                    priceKey = "premiumMonthPrice";
                } else if ("premium_1year".equals(internalSku)) {
                    skuKey = "premiumYearSku";
                    priceKey = "premiumYearPrice";
                } else {
                    logger.error("getProductDataString - internal sku could not be matched; skipping", null);
                    continue;
                }
                jSONObject.put(skuKey, price.getProductSku());
                jSONObject.put(priceKey, price.getPriceString());
            }
        }
        return jSONObject.toString();
    }

    /**
     * Initializes only when asked and not done yet, then returns the field. The result stays false
     * when no Context was found or initialize declined.
     */
    private boolean gnomeEngineInitialized(boolean setupIfNeeded) {
        if (!isInitialized() && setupIfNeeded) {
            Context context = getContext();
            if (context != null) {
                initialize(context);
            } else {
                logger.warn("gnomeEngineInitialized - engine not initialized yet and unable to get non-null Context", null);
            }
        }
        return initialized;
    }

    /**
     * Page types 1 to 3 always reach the caller's callback, posted through mainHandler, with a
     * null URL and null HTML on failure. The shown event is tracked only for real content, and for
     * page type 1 trackChoiceScreenEvent records nothing. Page type 0 is dropped when content is
     * missing and otherwise goes to showChoiceScreen.
     */
    private void htmlPreloadDone(AppAccountInfo appAccountInfo, int pageType, @Nullable String baseUrl, @Nullable String htmlContent, final ProfileMatcher gnomeEngineCallbackInterface) {
        if (pageType == 1 || pageType == 2 || pageType == 3) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProfileMatcher profileMatcher = gnomeEngineCallbackInterface;
                    if (profileMatcher != null) {
                        profileMatcher.matches(appAccountInfo.getAccount(), baseUrl, htmlContent);
                    } else {
                        GnomeEngine.logger.warn("htmlPreloadDone - gnomeEngineCallbackInterface is null", null);
                    }
                }
            });
            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(htmlContent)) {
                trackChoiceScreenEvent(pageType, "shown");
            }
            return;
        }
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(htmlContent)) {
            logger.warn("htmlPreloadDone - baseUrl and/or htmlContent is invalid", null);
        } else {
            showChoiceScreen(appAccountInfo, baseUrl, htmlContent);
        }
    }

    /**
     * The key lets the same caller later remove this callback with
     * removeGnomeEngineCallbackInterface.
     */
    public void addGnomeEngineCallbackInterface(String key, ProfileMatcher gnomeEngineCallbackInterface) {
        logger.debug("addGnomeEngineCallbackInterface - called with key = " + key, null);
        setItem(key, gnomeEngineCallbackInterface);
    }

    /**
     * Returns true when the forced test preference is on. Otherwise it returns true only for Basic
     * accounts whose cached devices-used count exceeds the advertised limit. For example, 3 used
     * with a limit of 2 gives true, 2 with 2 gives false, and a missing entry (-1) gives false.
     */
    public boolean shouldShowManageConnectedDevices(BaseAccount baseAccount) {
        if (!gnomeEngineInitialized(true)) {
            logger.warn("shouldShowManageConnectedDevices - gnomeEngineInitialized returned false; returning false", null);
            return false;
        }
        if (AppPreferences.TestPreferences.forceManageDevicesDrawer.isEnabled()) {
            logger.warn("shouldShowManageConnectedDevices - FORCE_MANAGE_DEVICES_DRAWER is on; returning true", null);
            return true;
        }
        AppAccountInfo accountInfo = baseAccount.getInfo();
        if (accountInfo == null) {
            logger.warn("shouldShowManageConnectedDevices - accountInfo is null; returning false", null);
            return false;
        }
        ServiceLevel syncedUser = accountInfo.getSyncedUser();
        if (syncedUser == null) {
            logger.warn("shouldShowManageConnectedDevices - service level is null; returning false", null);
            return false;
        } else if (!syncedUser.equals(ServiceLevel.BASIC)) {
            logger.debug("shouldShowManageConnectedDevices - service level is not Basic; returning false", null);
            return false;
        } else {
            int currentDevicesUsed = getCurrentDevicesUsed(baseAccount);
            int advertisedDeviceLimit = getAdvertisedDeviceLimit(baseAccount);
            logger.debug("shouldShowManageConnectedDevices - mCurrentDevicesUsed = " + currentDevicesUsed + "; mAdvertisedDeviceLimit = " + advertisedDeviceLimit, null);
            // Zero or -1 means the counts were never loaded for this user, so no decision is made
            // yet.
            if (currentDevicesUsed <= 0 || advertisedDeviceLimit <= 0) {
                logger.warn("shouldShowManageConnectedDevices - device count not ready yet; returning false", null);
                return false;
            }
            logger.debug("shouldShowManageConnectedDevices - returning = " + (currentDevicesUsed > advertisedDeviceLimit), null);
            return currentDevicesUsed > advertisedDeviceLimit;
        }
    }

    public void removeGnomeEngineCallbackInterface(String key) {
        logger.debug("removeGnomeEngineCallbackInterface - called with key = " + key, null);
        removeItem(key);
    }

    public synchronized void setDidUpgrade(boolean didUpgrade) {
        if (ItemRegistry.isTestBuild) {
            logger.debug("setDidUpgrade - setting mDidUpgrade to " + didUpgrade, null);
        }
        this.didUpgrade = didUpgrade;
    }

    public synchronized void setShowingMessage(boolean showing) {
        if (ItemRegistry.isTestBuild) {
            logger.debug("setShowingMessage - setting mIsShowingMessage to " + showing, null);
        }
        this.isShowingMessage = showing;
    }

    /**
     * Refreshes this user's cached device counts from the sync result and the account info. It
     * then broadcasts a change when the counts differ and may start a choice-screen preload.
     */
    public void syncComplete(@NonNull BaseAccount baseAccount, SyncState syncState) {
        if (!gnomeEngineInitialized(true)) {
            logger.warn("syncState - gnomeEngineInitialized returned false; aborting!", null);
        } else if (syncState == null) {
            logger.warn("syncComplete - syncState is null; aborting!", null);
        } else if (baseAccount == null) {
            logger.warn("syncComplete - null account info, !", null);
        } else {
            // The old values are read before the put below so the comparison sees what was cached.
            // A user with no entry reads -1, so new values count as changed unless they are also
            // -1.
            int currentDevicesUsed = getCurrentDevicesUsed(baseAccount);
            int advertisedDeviceLimit = getAdvertisedDeviceLimit(baseAccount);
            int currentDevicesUsed2 = syncState.getCurrentDevicesUsed();
            int networkCount = baseAccount.getInfo().getAdvertisedDeviceLimit();
            this.deviceCounts.put(baseAccount.getUserId(), new AutoValue_GnomeEngine_DeviceCounts(currentDevicesUsed2, networkCount));
            logger.debug("syncComplete - mCurrentDevicesUsed = " + currentDevicesUsed2 + "; mAdvertisedDeviceLimit = " + networkCount, null);
            if (currentDevicesUsed != currentDevicesUsed2 || advertisedDeviceLimit != networkCount) {
                logger.debug("syncComplete - device values or can show Gnome stuff has changed; sending GNOME_STATE_CHANGED broadcast", null);
                Context context = getContext();
                if (context != null) {
                    // Sent through LocalBroadcastManager, so only receivers inside this process
                    // get it.
                    Intent intent = new Intent("com.obnevio.action.GNOME_STATE_CHANGED");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    logger.warn("syncComplete - unable to get valid context to send GNOME_STATE_CHANGED broadcast", null);
                }
            }
            logger.debug("shouldShowChoiceScreen - called", null);
            // The choice screen is preloaded only when the sync asks for it, a context exists, the
            // network is reachable, and no message, purchase screen or full-screen DrasaNex
            // message is already showing.
            if (!syncState.isShowChoiceScreen()) {
                logger.debug("shouldShowChoiceScreen - isShowChoiceScreen() returned false; aborting!", null);
            } else {
                Context context2 = getContext();
                if (context2 == null) {
                    logger.error("shouldShowChoiceScreen - no valid context found to check network connectivity; returning false", null);
                } else if (DisplayUtils.isNetworkUnreachable(context2)) {
                    logger.error("shouldShowChoiceScreen - network is unreachable; returning false", null);
                } else if (this.isShowingMessage) {
                    logger.debug("shouldShowChoiceScreen - already showing choice screen; returning false", null);
                } else if (this.isShowingPurchaseScreen) {
                    logger.debug("shouldShowChoiceScreen - currently showing purchase screen; returning false", null);
                } else if (DrasaNexManager.getInstance().isShowingPlacement(CommPlacement.FULLSCREEN)) {
                    logger.debug("shouldShowChoiceScreen - DrasaNex is showing a message; returning false", null);
                } else {
                    logger.debug("shouldShowChoiceScreen - returning true", null);
                    preloadChoiceScreenHtml(baseAccount, false);
                }
            }
        }
    }

    public synchronized boolean didUpgrade() {
        return this.didUpgrade;
    }

    /**
     * Preloads with ignoreCheckShowChoiceScreen set and bypasses the syncComplete gating. It runs
     * only in internal builds.
     */
    public void forceLoadChoiceScreenHtml(BaseAccount account) {
        if (!AppComponents.features().isInternal()) {
            logger.warn("forceLoadChoiceScreenHtml - called on non-internal build; aborting", null);
        } else {
            preloadChoiceScreenHtml(account, true);
        }
    }

    /**
     * Returns -1 when no counts are cached for the user.
     */
    public int getDevicesUsed(BaseAccount baseAccount) {
        return getCurrentDevicesUsed(baseAccount);
    }

    /**
     * Preloads page types 2 and 3 after the price step. Unlike the other preloads, it passes the
     * note guid, content URI and linked-notes flag through to preloadHtml.
     */
    void preloadQuotaLimitChoiceScreen(final BaseAccount account, final int pageType, final String noteGuid, final String contentExternalUri, final boolean shouldFetchLinkedNotes, final ProfileMatcher gnomeEngineCallbackInterface) {
        if (!gnomeEngineInitialized(true)) {
            logger.warn("preloadQuotaLimitChoiceScreen - engine is not initialized; aborting", null);
        } else {
            getPreloadPriceInformation(account).subscribeOn(Schedulers.io()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    GnomeEngine.this.preloadHtml(account, pageType, false, gnomeEngineCallbackInterface, noteGuid, contentExternalUri, Boolean.valueOf(shouldFetchLinkedNotes));
                }
            }, RxDefaults.ERROR_CONSUMER);
        }
    }

    /**
     * Does nothing once initialized, or when the context is null, or when EngineControllerTest
     * refuses. Otherwise it seeds the cache with each account's stored device counts and then sets
     * the flag, so the flag is set even when there are no accounts.
     */
    public void initialize(Context context) {
        logger.debug("initialize - called", null);
        if (initialized) {
            logger.warn("initialize - already initialized; aborting!", null);
        } else if (context == null) {
            logger.warn("initialize - context is null; aborting!", null);
        } else if (!EngineControllerTest.enginesAllowedToInitialize()) {
            logger.warn("initialize - EngineControllerTest does not allow initialization; aborting", null);
        } else {
            logger.debug("refreshDeviceCounts - caller = initialize", null);
            if (AppComponents.accountManager().hasAccounts()) {
                Iterator iterator = AppComponents.accountManager().getAccounts().iterator();
                while (iterator.hasNext()) {
                    BaseAccount account = (BaseAccount) iterator.next();
                    if (ItemRegistry.isTestBuild) {
                        logger.debug("initialize - user id = " + account.getUserId(), null);
                    }
                    // Uses the stored account info. syncComplete later replaces the devices-used
                    // value with the one from the sync result.
                    int currentDevicesUsed = account.getInfo().getUserDevicesUsed();
                    int networkCount = account.getInfo().getAdvertisedDeviceLimit();
                    this.deviceCounts.put(account.getUserId(), new AutoValue_GnomeEngine_DeviceCounts(currentDevicesUsed, networkCount));
                    logger.debug("refreshDeviceCounts - mCurrentDevicesUsed = " + currentDevicesUsed + "; mAdvertisedDeviceLimit = " + networkCount, null);
                }
            }
            initialized = true;
        }
    }

    /**
     * Supplies this class's logger to the base registry.
     */
    @Override
    protected Logger2 getLogger() {
        return logger;
    }

    /**
     * Shows an inline test page through the registered callbacks without any network request. It
     * uses about:blank as the base URL and the default account, and runs only in internal builds.
     */
    public void loadLocalTestHtml() {
        if (!AppComponents.features().isInternal()) {
            logger.error("loadLocalTestHtml - called on non-internal build; aborting", null);
            return;
        }
        showChoiceScreen(AppComponents.defaultAccount().getInfo(), "about:blank", "<html>\n<body>\n<h1>你好，世界! - GnomeEngine.SAMPLE_HTML</h1>\n<ul>\n<li><a href=\"evernote://choice/purchase\">evernote://choice/purchase</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS\">evernote://choice/purchase?serviceLevel=PLUS</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM\">evernote://choice/purchase?serviceLevel=PREMIUM</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY</a></li><li><a href=\"evernote://choice/logout\">evernote://choice/logout</a></li><li><a href=\"evernote://choice/close\">evernote://choice/close</a></li><br>UTF-8 character test: 你好，世界!, 「こんにちは世界!, 안녕하세요 세계!, Привет мир!<br></body>");
    }
}
