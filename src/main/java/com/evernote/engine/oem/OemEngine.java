package com.evernote.engine.oem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.LocaleUtils;
import com.evernote.util.PromoCodeManager;
import com.obnevio.privacy.PrivacyPolicyManager;

import app.debuglog.ActivityLog;

import http.RequestBuilders;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import logging.Logger2;


import net.HttpClientFactory;
import net.UserAgentInterceptor;

import oemstate.OemEngineClock;
import oemstate.OemEngineState;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.deeplink.ItemRegistry;

public class OemEngine extends ItemRegistry<OemEngine.OemEngineInterface> {

    protected static final Logger2 logger = Logger2.forClass(OemEngine.class);

    private static OemEngine instance;

    /**
     * This is evaluated once at class load, so later changes have no effect
     * on it.
     */
    private static final boolean debugLogging = !Evernote.isPublicBuild();

    // this stores the currently held OEM response in memory
    private volatile OEMResponse oemResponse;

    // set while a refresh is in progress; reset to null once that refresh finishes
    private Single<Boolean> refreshCall = null;

    private boolean isShowingMessage;

    /**
     * The checks run in order, and the first failure returns false. The null context check comes
     * before PrivacyPolicyManager and network checks because the network check needs the context.
     * A device with two or more accounts never refreshes.
     */
    private boolean checkRefreshPreconditions(@NonNull String caller, @Nullable Context context) {
        if (!allowedToRun2()) {
            androidx.appcompat.app.a_2.u(caller, " - allowedToRun() returned false; returning false", logger, null);
            return false;
        }

        if (CrashReporter.shouldBlockDataUsage()) {
            logger.warn(caller + " - user hasn't agreed to data usage yet; returning false", null);
            return false;
        }

        if (context == null) {
            androidx.appcompat.app.a_2.u(caller, " - activity is null; returning false", logger, null);
            return false;
        }

        if (!PrivacyPolicyManager.isAgreed()) {
            androidx.appcompat.app.a_2.logInfo(caller, " - PrivacyUtil isPrivacyDialogHide false", logger, null);
            return false;
        }

        if (DisplayUtils.isNetworkUnavailable(context)) {
            androidx.appcompat.app.a_2.logInfo(caller, " - network is unreachable; returning false", logger, null);
            return false;
        }

        boolean notMoreThanOneAccountLoggedIn = AppComponents.accountManager().getAccountCount() < 2;
        if (!notMoreThanOneAccountLoggedIn) {
            androidx.appcompat.app.a_2.logInfo(caller, " - not more than one account allowed; returning false", logger, null);
            return false;
        }

        return true;
    }

    /**
     * Determines if we are allowed to run
     */
    private boolean allowedToRun2() {
        // reading a static field forces OemEngineState to be initialized
        int forceInit = OemEngineState.INIT_VALUE;

        // The default is true, so a missing file or key allows running. handleOEMResponse writes
        // this flag through OemEngineState.setAllowedToRun and then reads it back here.
        boolean allowToRun = AppPreferences2.getBooleanFromFile("OEMEngineStateFile", "AllowToRun_2253", true);

        if (!allowToRun) {
            logger.debug("allowedToRun - allowOEMEngineToRun() returned false; returning false", null);
            return false;
        }

        return true;
    }

    /**
     * Tries to show the stored OEM response through the registered interfaces
     */
    private void attemptToShowOEMResponse(){
        final OEMResponse current = oemResponse;
        if (current == null){
            logger.error("attemptToShowOEMResponse - mOEMResponse is null; aborting", null);
            return;
        }
        boolean handled = false;
        logger.debug("attemptToShowOEMResponse - interface list is empty = " + isEmpty(), null);
        // we'll get the list as an ArrayList so we can traverse it backwards
        List<OemEngineInterface> list = getItems();

        // traverse the list from back to front
        Collections.reverse(list);

        // run refreshDone on the listeners in the list until one of them handles the response
        ArrayList<OemEngineInterface> arrayList = (ArrayList<OemEngineInterface>) list;
        for (OemEngineInterface callback : arrayList) {
            try {
                // An exception from one interface is logged and tracked as "_error", and the loop
                // moves on to the next interface. It does not count as handled.
                if (callback.refreshDone() == true) {
                    handled = true;
                    break;
                }
            } catch (Exception e) {
                logger.error("attemptToShowOEMResponse - exception thrown calling refreshDone on OEMEngineInterface: ", e);
                trackOemEvent(current.getMessageId(), "_error");
            }
        }
        if (handled) {
            logger.debug("attemptToShowOEMResponse - OEM response was handled", null);
        } else {
            logger.error("attemptToShowOEMResponse - OEM response was NOT handled!", null);
        }
    }

    /** Returns the shared instance, creating it on first use */
    public static synchronized OemEngine getInstance() {
        // Synchronized creation gives exactly one instance per process. The registered interfaces
        // and the cached response live on it.
        if (instance == null) {
            instance = new OemEngine();
            ActivityLog.logOemEngine("constructor");
        }
        return instance;
    }

    /** Determines if a second loading view should be shown for loading listener in OEM cases */
    public boolean shouldExtendLoadingForLanding(Context activity) {
        if (AppComponents.features().isLoggingEnabled()) {
            android.support.v4.media.c_2.log(3, new StringBuilder("shouldExtendLoadingForLanding - called from: "), logger, null);
        }

        if (!checkRefreshPreconditions("shouldExtendLoadingForLanding", activity)) {
            logger.debug("shouldExtendLoadingForLanding - all refresh preconditions did not pass; returning false", null);
            return false;
        }

        if (AppComponents.accountManager().isAnyLoggedIn()) {
            logger.debug("shouldExtendLoadingForLanding - someone is logged in; returning false", null);
            return false;
        }

        if (!OemEngineClock.getInstance().canRefresh()) {
            logger.debug("shouldExtendLoadingForLanding - OEMEngineClock says we cannot refresh; aborting", null);
            return false;
        }

        return true;
    }

    /** Checks for a SavedOEMResponse and shows it if it is found */
    public synchronized boolean showMostRecentOEMResponse(@NonNull Context context, @NonNull String caller) {
        logger.debug("showMostRecentOEMResponse - called from caller = " + caller, null);
        try {
            // The response is cleared once its activity is started, so each cached response is
            // shown at most once. The extra carries the same object. While a message is marked as
            // showing through setMessageShowing, nothing new is launched.
            boolean responseOk = oemResponse != null && oemResponse.isOkToShowHTML();
            logger.debug("showMostRecentOEMResponse - responseOk = " + responseOk + "; mIsShowingMessage = " + isShowingMessage, null);

            boolean showable = responseOk && !isShowingMessage;

            // This is the same account limit as in checkRefreshPreconditions, checked again
            // because this path does not run those preconditions.
            if (showable && AppComponents.accountManager().getAccountCount() < 2) {
                logger.debug("showMostRecentOEMResponse - going to show OEMREsponse in a OEMEngineMessageActivity", null);

                OEMResponse response = oemResponse;

                Intent i = new Intent(context, OEMEngineMessageActivity.class);
                i.putExtra("EXTRA_OEM_RESPONSE", response);
                context.startActivity(i);

                oemResponse = null;

                return true;
            } else {
                logger.debug("showMostRecentOEMResponse - skipping showing a message this time", null);
                return false;
            }
        } catch (Exception e) {
            logger.error("showMostRecentOEMResponse - exception thrown: ", e);
        }
        return false;
    }

    public void wipeOEMEngineState() {
        logger.debug("wipeOEMEngineState - called", null);

        // The clock resets before its preference file is cleared. Both files are cleared, so the
        // AllowToRun flag returns to its default of true.
        OemEngineClock.getInstance().reset("wipeOEMEngineState");

        oemResponse = null;

        AppPreferences2.clearPreferences(Evernote.getAppContext(), "OEMEngineClock");
        AppPreferences2.clearPreferences(Evernote.getAppContext(), "OEMEngineStateFile");
    }

    @Override
    protected Logger2 getLogger() {
        return logger;
    }

    /**
     * Simple function that tells you if the we should block native promos
     */
    public boolean isNativePromoBlocked() {
        boolean blockNativePromosOEM = OemEngineState.isPromoBlocked();

        if (AppComponents.features().isTestMode()) {
            android.support.v4.media.c_2.logDebug("blockNativePromoActivation - returning ", blockNativePromosOEM, logger, null);
        }

        return blockNativePromosOEM;
    }

    /****
     * Checks if there are any messages for our device / user name combo that are available to show
     */
    public Single<Boolean> checkForMessages(final Context context) {
        // This differs from refresh(): each subscription sends its own request with no sharing.
        // Only the HTTP status counts, and the body is never parsed. Errors become false through
        // onErrorReturn, so subscribers never see an error.
        Single<Boolean> single = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                final long start = System.currentTimeMillis();
                try {
                    // sleep here if this is a test user and we want to pretend it takes time
                    if (AppComponents.features().isTestMode() &&
                            !AppComponents.accountManager().isAnyLoggedIn() &&
                            AppPreferences.TestPreferences.oemEngineFastCheckDelay.getIntOr(0) > 0) {
                        logger.warn("checkForMessages - sleeping = " +
                                AppPreferences.TestPreferences.oemEngineFastCheckDelay.getIntOr(0), null);
                        Thread.sleep(AppPreferences.TestPreferences.oemEngineFastCheckDelay.getIntOr(0));
                    }

                    final boolean checkHasMessages = true;
                    Request.Builder requestBuilder = constructRefreshRequest(OemEngine.this, context, null, checkHasMessages);

                    if (AppComponents.features().isTestMode()) {
                        logger.debug("checkForMessages - url = " + requestBuilder.build().toString(), null);
                    }

                    // attempt make our HTTP request against it
                    net.HttpService httpClient = AppComponents.httpClient();
                    Response response = httpClient.newCall(requestBuilder.build()).execute();

                    // The response is closed whatever the status was, since only the status is
                    // needed here.
                    boolean hasMessages = response != null && response.isSuccessful();

                    HttpClientFactory.closeResponse(response);

                    logger.debug("checkForMessages - hasMessages = " + hasMessages, null);
                    emitter.onSuccess(hasMessages);
                } catch (Throwable e) {
                    // tryOnError is used so a throwable after onSuccess, or after disposal, does
                    // not go to the global error handler.
                    emitter.tryOnError(e);
                } finally {
                    logger.debug("checkForMessages - entire call took = " + (System.currentTimeMillis() - start), null);
                }
            }
        }).subscribeOn(Schedulers.io())
        .onErrorReturn(new Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable throwable) throws Exception {
                logger.error("checkForMessages - exception thrown: ", throwable);
                return false;
            }
        });

        return single;
    }

    /**
     * The query carries message (only when non-empty), check_has_messages, logged_in, user_agent
     * and oem_user_agent. For example, a logged-out check gives
     * ...?check_has_messages=true&logged_in=false&.... The current account must not be null. The
     * auth token is sent only when loggedIn is true.
     */
    static Request.Builder constructRefreshRequest(OemEngine engine, Context context, String message, boolean checkMessagesOnly) {
        // start building our URI
        Uri.Builder builder = Uri.parse(engine.getOemUrl()).buildUpon();

        // if there is a message then append it to the URI
        if (!TextUtils.isEmpty(message)) builder.appendQueryParameter("message", message);

        // also if checking for messages only then append check_has_messages param
        if (checkMessagesOnly) {
            builder.appendQueryParameter("check_has_messages", "true");
        }

        // get the currently logged in account
        BaseAccount account = AppComponents.accountManager().getCurrentAccount();

        // grab whether or not current user is logged in
        boolean loggedIn = account.isLoggedIn();
        builder.appendQueryParameter("logged_in", new StringBuilder().append(loggedIn).toString());

        // grab the user agent
        String userAgent = UserAgentInterceptor.getUserAgent();
        builder.appendQueryParameter("user_agent", userAgent);

        // get the o em user agent and append query parameter
        PromoCodeManager promoCodeManager = PromoCodeManager.getInstance(context);
        String oemUserAgent = promoCodeManager.getUserAgent();
        builder.appendQueryParameter("oem_user_agent", oemUserAgent);

        // build our URI as a string
        String uri = builder.toString();

        logger.debug("constructRefreshRequest - target url = " + uri, null);

        // if we are logged in then get the _auth token
        String authToken = loggedIn ? account.getInfo().getAuthToken() : null;

        // create a new OkHttp request builder for the URI
        Request.Builder requestBuilder = RequestBuilders.forUrl(uri, authToken);

        Locale locale = LocaleUtils.getCurrentLocale();
        requestBuilder.addHeader("Accept-Language", locale.toString());
        return requestBuilder;
    }

    /**
     * Called by refresh after a successful response has been received
     */
    static void handleOEMResponse(OemEngine engine, OEMResponse response) {
        // State is updated only for responses that parsed without error. The refresh rate and
        // flags are persisted before the allowed-to-run check, so a response that forbids running
        // still sets them.
        if (!response.isConstructedWithoutError()) {
            logger.warn("handleOEMResponse - oemResponse.responseOk() returned false; aborting", null);
            return;
        }

        // set the refresh rate properly
        OemEngineClock.getInstance().setRefreshRateMinutes(response.getNewRefreshRateMinutes());

        // set whether or not we should skip showing native OEM activation
        OemEngineState.setSkipNativeActivation(response.isSkipShowingNativeOEMActivation());

        // set whether we should skip onboard flow
        OemEngineState.setSkipOnboardFlow(response.isSkipOnboardFlow());

        // set whether or not we are allowed to run
        OemEngineState.setAllowedToRun(response.isAllowedToRun());

        // check if we are allowed to run by calling allowedToRun
        if (!engine.allowedToRun2()) {
            logger.error("handleOEMResponse - allowedToRun() returned false; aborting", null);
            return;
        }

        // ==== for testing only ==========================================================================
        // -- testing a response in your own testing env via custom HTML
        if (AppPreferences.TestPreferences.useTestHtmlOemEngine.get()) {
            if (AppComponents.accountManager().getCurrentAccount().isLoggedIn()) {
                response.overrideHtml(loadTestHtml("test_oem_engine_logged_in.html"));
            } else {
                response.overrideHtml(loadTestHtml("test_oem_engine_logged_out.html"));
            }
            response.setRandomMessageId();
        }
        // ================================================================================================

        // if we already have a valid OEM response stored, just overwrite it with this one for now
        if (engine.oemResponse != null) {
            logger.warn("handleOEMResponse - we already had a valid OEM message that we did not show; overwriting it", null);
        }

        // A showable response is stored and offered to the listeners at once. One that is not
        // showable yet but has HTML is kept for showMostRecentOEMResponse or a later refresh. An
        // empty one clears any earlier cached response.
        if (response.isOkToShowHTML()) {
            logger.debug("handleOEMResponse - okToShowHTML returned true", null);
            // if the OEM response indicates it is okay to try and show HTML to the user then record
            //  the response in memory and immediately attempt to show it
            engine.oemResponse = response;
            engine.attemptToShowOEMResponse();
        } else {
            if (!TextUtils.isEmpty(response.getHtml())) {
                logger.debug("handleOEMResponse - okToShowHTML returned false and HTML is not empty so not attempting to show message right now", null);
                // keep the message in memory so we can show it later if we get the chance
                engine.oemResponse = response;
            } else {
                logger.debug("handleOEMResponse - okToShowHTML returned false and HTML is empty so not keeping the response in memory", null);
                // there is nothing to show, so drop our hold on the OEMResponse
                engine.oemResponse = null;
            }
        }
    }

    public void registerInterfacer(String key, OemEngineInterface oemEngineInterface) {
        androidx.appcompat.app.a_2.logInfo("registerInterfacer - called with key = ", key, logger, null);
        setItem(key, oemEngineInterface);
    }

    /**
     * Removes an entry from the list of callbacks with the given key
     */
    public void deregisterInterfacer(String key) {
        androidx.appcompat.app.a_2.logInfo("deregisterInterfacer - called with key = ", key, logger, null);
        removeItem(key);
    }

    public void cleanUpCachedResponses(boolean loggedIn) {
        if (oemResponse == null) {
            logger.debug("cleanUpCachedResponses - no cached OEMResponse; aborting", null);
            return;
        }

        // Only a response that does not fit the new auth state is dropped. A missing cached
        // response leaves nothing to do.
        if (!oemResponse.isApplicableForAuthState(loggedIn)) {
            logger.debug("cleanUpCachedResponses - message no longer valid for auth state; clearning mOEMResponse", null);
            oemResponse = null;
        } else {
            logger.debug("cleanUpCachedResponses - no cleaning needed", null);
        }
    }

    String getOemUrl() {
        String url;
        // The stage URL is used only when the app is not ready and test mode plus the stage
        // preference are both on.
        if (!Evernote.isPublicBuild() && AppComponents.features().isTestMode()
                && AppPreferences.TestPreferences.useStageOemEnvironment.get()) {
            url = "https://stage.notes.example/android/oem/";
        } else {
            url = "https://notes.example/android/oem/";
        }
        return url;
    }

    public boolean hasCachedResponse() {
        return oemResponse != null;
    }

    void trackOemEvent(@NonNull String messageId, @NonNull String suffix) {
        String param = AppComponents.accountManager().isAnyLoggedIn() ? "and_oem_fle" : "and_oem_reg";
        Tracker.trackEvent("app_communication", param, messageId + suffix);
    }

    synchronized void setMessageShowing(String messageId, boolean showing) {
        if (debugLogging) {
            logger.debug("setMessageShowing - messageId = " + messageId + "; showingMessage = " + showing, null);
        }
        // isShowingMessage changes in memory on every call. The stored message id is written only
        // when showing is true and is not cleared on false.
        this.isShowingMessage = showing;

        // also update the shared preferences to say we are showing this message
        if (showing) {
            OemEngineState.setShowingMessageId(messageId);
        }
    }

    public interface OemEngineInterface extends ItemRegistry.RegistryItem {
        public boolean refreshDone();
    }

    /**
     * This call triggers a refresh of the OEM engine if it is allowed to run
     *  and there is not already a reference to a valid OEM response
     * If any refresh preconditions don't pass, just short-circuit the refresh and return Single.just(false)
     * The refresh clock is checked unless ignoreTimeCheck is true
     */
    public synchronized Single<Boolean> refresh(final Context context, final String oemMessage, boolean ignoreTimeCheck) {
        if (AppComponents.features().isLoggingEnabled()) {
            logger.debug("refresh - called with message = " + oemMessage + "; from: " + CrashReporter.getCallerStackTrace(3), null);
        }

        // The caller label passed here is "shouldExtendLoadingForLanding", so precondition
        // failures log under that name, not under refresh.
        if (!checkRefreshPreconditions("shouldExtendLoadingForLanding", context)) {
            logger.debug("shouldExtendLoadingForLanding - all refresh preconditions did not pass; aborting", null);
            return Single.just(false);
        }

        // ==== if there is already a cached message that is okay to show, show it now

        if (oemResponse != null && oemResponse.isOkToShowHTML()) {
            logger.debug("refresh - the cached mOEMResponse is okay to show so shortcutting to showing that now", null);
            attemptToShowOEMResponse();
            return Single.just(false);
        }

        // the refresh clock can be bypassed with ignoreTimeCheck
        if (!OemEngineClock.getInstance().canRefresh()) {
            if (!ignoreTimeCheck) {
                logger.debug("refresh - OEMEngineClock says we cannot refresh; aborting", null);
                return Single.just(false);
            } else {
                logger.warn("refresh - OEMEngineClock says we cannot refresh but ignoreOEMChecks param is true; continuing", null);
            }
        }

        // if there is currently no refresh in progress then create the Single
        if (refreshCall == null) {
            logger.debug("refresh - called", null);
            ActivityLog.logOemEngine("startRefresh");

            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    long start = System.currentTimeMillis();
                    try {
                        // sleep here if this is a test user and we want to pretend it takes time
                        if (AppComponents.features().isTestMode() &&
                                !AppComponents.accountManager().isAnyLoggedIn() &&
                                AppPreferences.TestPreferences.oemEngineRefreshDelay.getIntOr(0) > 0) {
                            logger.warn("refresh - sleeping = " +
                                    AppPreferences.TestPreferences.oemEngineRefreshDelay.getIntOr(0), null);
                            Thread.sleep(AppPreferences.TestPreferences.oemEngineRefreshDelay.getIntOr(0));
                        }

                        final boolean checkHasMessages = false;
                        Request.Builder requestBuilder = constructRefreshRequest(OemEngine.this, context, oemMessage, checkHasMessages);

                        if (AppComponents.features().isTestMode()) {
                            logger.debug("refresh - url = " + requestBuilder.build().toString(), null);
                        }

                        // attempt make our HTTP request against it
                        net.HttpService httpClient = AppComponents.httpClient();
                        Response response = httpClient.newCall(requestBuilder.build()).execute();

                        // The body is closed on every path, whatever the status was.
                        if (response != null && response.isSuccessful()) {
                            try {
                                OEMResponse oemResponse = new OEMResponse(response);
                                // handleOEMResponse runs on the io thread and may call the
                                // registered interfaces' refreshDone() from there.
                                handleOEMResponse(OemEngine.this, oemResponse);
                            } finally {
                                HttpClientFactory.closeResponse(response);
                            }
                            // This returns true whenever the HTTP call succeeded, even if
                            // handleOEMResponse discarded the response or nothing displayed it.
                            return true;
                        } else {
                            HttpClientFactory.closeResponse(response);
                            logger.warn("refresh - response is null or not successful; aborting", null);
                            return false;
                        }
                    } catch (Exception e) {
                        logger.error("refresh - exception thrown: ", e);
                        return false;
                    } finally {
                        logger.debug("refresh - entire call took = " + (System.currentTimeMillis() - start), null);
                        ActivityLog.logOemEngine("finallyRefresh");
                        // mark the actual refresh as done
                        OemEngineClock.getInstance().markRefreshDone();
                    }
                }
            };

            // The chain is built once and handed to every caller until it finishes, so concurrent
            // callers share one HTTP request. cache() replays the single result to every
            // subscriber, and onErrorReturnItem(false) turns any error into false. doOnEvent sits
            // before cache(), so it fires once when the request finishes and clears
            // refreshCall so that the next refresh starts a new request.
            refreshCall = Single.fromCallable(callable)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturnItem(false)
                    .doOnEvent(new BiConsumer<Boolean, Throwable>() {
                        @Override
                        public void accept(Boolean aBoolean, Throwable throwable) throws Exception {
                            // This runs on the io thread holding the same lock as refresh(). A
                            // refresh() call that arrives before this reset still gets the
                            // finished, cached Single and does not trigger a new request.
                            synchronized (OemEngine.this) {
                                refreshCall = null; // when it is finished
                            }
                        }
                    })
                    .cache();
        } else {
            logger.debug("refresh - already refreshing; aborting", null);
        }


        // This is either the Single just created or the one already in flight. A caller that joins
        // an in-flight refresh receives that request's result, not a result for its own
        // oemMessage.
        return refreshCall;
    }
}
