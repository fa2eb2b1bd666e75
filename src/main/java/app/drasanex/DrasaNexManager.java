/*
 * Runs a messaging engine as JavaScript in a WebView the manager creates, talking to it through a
 * binary-protocol client and a JavaScript bridge. initialize checks the account and claims
 * initInProgress; DelayedInitializer and WebViewSetupTask then build the WebView through
 * internalInitialize, and the engine counts as ready only once onPageFinished has sent the first
 * SyncRequest. App calls about placements, urls and server responses reach the client only while
 * isDrasaNexInitialized is true. As an EngineMessageHandler itself, the manager passes show and
 * dismiss requests to registered handlers, and canShutdown tears the WebView down so initialize
 * can rebuild it.
 */
package app.drasanex;

import commdata.ClientType2;
import commdata.CommPlacement;
import commdata.DebugParams;
import commdata.EngineConfig;
import commdata.EngineMessage;
import commdata.MessageDisplayOptions;
import commdata.MessageList;
import commdata.SyncRequest;
import commdata.TemplateContent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.debuglog.ActivityLog;
import app.deeplink.ItemRegistry;

import logging.Logger2;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.edam.communicationengine.clientv2.CommEngineClient;
import com.evernote.engine.comm.DrasaNexJavascriptBridge;
import com.evernote.thrift.protocol.BinaryProtocol;
import com.evernote.ui.RenderProcessWebViewClient;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.LocaleUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlQueryUtils;
import com.obnevio.evertask.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DrasaNexManager extends ItemRegistry<EngineMessageHandler> implements EngineMessageHandler {

    /**
     * Lazily created by getInstance, which is synchronized so concurrent first calls share one
     * object.
     */
    private static DrasaNexManager instance;
    protected static final Logger2 LOG = Logger2.forClass(DrasaNexManager.class);
    /**
     * Filled in the static block with FULLSCREEN, BANNER and CARD, and sent as the supported
     * placements in every start-up SyncRequest.
     */
    protected static final List<CommPlacement> SUPPORTED_PLACEMENTS;

    /**
     * Built lazily by getDrasaNexClient over the current webView and nulled by canShutdown, so the
     * next use binds to a new WebView.
     */
    protected CommEngineClient drasaNexClient;
    protected DrasaNexJavascriptBridge drasaNexBridge;
    /**
     * volatile so a write from one thread, either the creation inside a mainHandler task or the
     * swap to null in canShutdown, is seen by the others.
     */
    protected volatile WebView webView;
    /**
     * Read under its own monitor in isMessageAvailableForPlacement; any writer must lock the same
     * set.
     */
    protected final Set<CommPlacement> availablePlacements = new HashSet<>();
    /**
     * Last message list built by createAndPushTestMessage, stored there even when the engine is
     * not yet initialized.
     */
    public static MessageList pendingMessageList;

    public static synchronized DrasaNexManager getInstance() {
        if (instance == null) {
            instance = new DrasaNexManager();
        }
        return instance;
    }

    /**
     * Read in debug builds to set alwaysProcessServerResponse in the start-up SyncRequest.
     */
    public static boolean isAlwaysProcessServerResponse() {
        return AppPreferences.TestPreferences.allowInjectTestContentDrasaNex.get();
    }

    /**
     * Only calls that pass an Activity can start initialization, and only when no load is pending
     * or running; the no-argument overload just reports state. Example: after internalInitialize
     * returns but before onPageFinished, loading is true and initInProgress false, so this returns
     * false without starting a second load. shuttingDown, set when WebView setup threw, takes
     * precedence over initialized.
     */
    private boolean isDrasaNexInitialized(@Nullable Activity activity) {
        if (!loading && activity != null && !initInProgress.get()) {
            LOG.c("drasaNexInitialized - mInitializeCalled is false; calling initialize now", null);
            initialize(activity);
        }
        if (shuttingDown) {
            LOG.c("drasaNexInitialized - mErrorInitializing is true; returning false", null);
            return false;
        }
        return initialized;
    }

    @Nullable
    private DrasaNexListener getClientHandler() {
        // Passes a null Activity, so it never starts initialization.
        return getClientHandlerForActivity(null);
    }

    @Nullable
    private DrasaNexListener getClientHandlerForActivity(@Nullable Activity activity) {
        if (!isDrasaNexInitialized(activity)) {
            LOG.s("getClientHandler - drasaNexInitialized returned false; returning null", null);
            return null;
        }
        // Copied to a local so the null check and the call below use the same bridge even if the
        // field changes meanwhile.
        DrasaNexJavascriptBridge drasaNexJavascriptBridge = drasaNexBridge;
        if (drasaNexJavascriptBridge == null) {
            LOG.s("getClientHandler - mDrasaNexJavascriptBridge is null; returning null", null);
            return null;
        }
        return drasaNexJavascriptBridge.getDrasaNexClientHandler();
    }

    /**
     * Runs the cheap checks on the calling thread and leaves the slow work to a new thread running
     * DelayedInitializer. The initialized check comes before claiming initInProgress, so an
     * initialized engine never takes the flag; every abort after the claim must release it.
     */
    public void initialize(Context context) {
        LOG.c("initialize - called", null);
        // An Activity is swapped for the application context, which is what DelayedInitializer and
        // the WebView then hold.
        if (context instanceof Activity) {
            context = Evernote.getAppContext();
        }
        if (context == null) {
            LOG.s("initialize - context is null; aborting!", null);
            return;
        }
        AppAccountInfo u = AppComponents.accountManager().getAccount().getInfo();
        if (u == null) {
            LOG.s("initialize - accountInfo is null (probably not logged in yet); aborting!", null);
            return;
        }
        if (initialized) {
            LOG.s("initialize - already initialized; aborting!", null);
            return;
        }
        // getAndSet(true) tests and claims the flag in one step, so of two concurrent calls only
        // one goes on.
        if (initInProgress.getAndSet(true)) {
            LOG.s("initialize - initialization already in progress; aborting!", null);
            return;
        }
        // Only business accounts get the engine; the flag claimed above is released so a later
        // call can retry.
        if (!u.isBusinessUser()) {
            LOG.c("initialize - isDrasaNexUrlSet() returned false; aborting", null);
            initInProgress.set(false);
            return;
        }
        // Set before the thread starts so isDrasaNexInitialized(activity) does not start another
        // load in the meantime.
        loading = true;
        new Thread(new DelayedInitializer(this, context)).start();
    }

    @TargetApi(19)
    protected void internalInitialize(final Context context) throws Exception {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LOG.c("onConsoleMessage - consoleMessage = " + consoleMessage.message() + "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), null);
                // Returning true marks each console message as handled once it has been logged.
                return true;
            }
        });
        // Read once here so the anonymous client below can put it in the SyncRequest.
        final String string = context.getResources().getString(R.string.ui_language);
        webView.setWebViewClient(new RenderProcessWebViewClient() {
            @Override
            protected boolean onRenderCrash() {
                super.onRenderCrash();
                // Both render-process callbacks tear the current WebView down and start
                // initialization again with the same context; initialize then repeats its account
                // and in-progress checks.
                canShutdown();
                initialize(context);
                return true;
            }

            @Override
            protected boolean onRenderKilled() {
                super.onRenderKilled();
                canShutdown();
                initialize(context);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                RenderProcessWebViewClient.LOG.debug("onPageFinished - url = " + url, null);
                try {
                    // Builds the first sync request from the saved engine state, the current
                    // locale and the UI language, and tells the engine which placements this
                    // client supports.
                    SyncRequest syncRequest = new SyncRequest();
                    syncRequest.setClientType(ClientType2.ANDROID_NEW);
                    syncRequest.setSupportedPlacements(DrasaNexManager.SUPPORTED_PLACEMENTS);
                    syncRequest.setSavedState(DrasaNexState.getState());
                    syncRequest.setLocale(LocaleUtils.getCurrentLocale().toString());
                    syncRequest.setUiLanguage(string);
                    syncRequest.setNativeClientVersion(1);
                    // Debug builds turn on every engine logging switch and frequent syncs;
                    // alwaysProcessServerResponse follows the test preference read by
                    // isAlwaysProcessServerResponse.
                    if (AppComponents.features().isDebug()) {
                        syncRequest.setDebugParams(new DebugParams());
                        syncRequest.getDebugParams().setApiLogging(true);
                        syncRequest.getDebugParams().setDataLogging(true);
                        syncRequest.getDebugParams().setStateLogging(true);
                        syncRequest.getDebugParams().setSyncLogging(true);
                        syncRequest.getDebugParams().setFrequentSyncs(true);
                        syncRequest.getDebugParams().setAlwaysProcessServerResponse(DrasaNexManager.isAlwaysProcessServerResponse());
                        RenderProcessWebViewClient.LOG.c("onPageFinished - request = " + syncRequest.toString(), null);
                    }
                    // The engine counts as initialized only after this first sync request is sent
                    // without throwing; if it throws, initialized stays false and callers keep
                    // getting false from isDrasaNexInitialized.
                    getDrasaNexClient().c(syncRequest);
                    initialized = true;
                } catch (Exception e) {
                    RenderProcessWebViewClient.LOG.g("onPageFinished - exception thrown initializing comm engine:  ", e);
                }
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView load every requested url itself.
                return false;
            }
        });
        boolean isTestBuild = ItemRegistry.isTestBuild;
        if (isTestBuild) {
            int sdkInt = CrashReporter.sdkInt;
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The bridge gets this manager so engine calls from JavaScript reach it; it is exposed
        // under the name commsEngine, the same name canShutdown removes.
        this.drasaNexBridge = new DrasaNexJavascriptBridge(this);
        this.webView.addJavascriptInterface(this.drasaNexBridge, "commsEngine");
        // Clears the WebView cache, including disk files, before the engine page is loaded.
        this.webView.clearCache(true);
        int i = Evernote.svgCrashCount;
        if (isTestBuild) {
            LOG.c("internalInitialize - loading bundled DrasaNex", null);
        }
        // Loading this page triggers onPageFinished above, which sends the first sync request.
        this.webView.loadUrl("file:///android_asset/comm_engine.html");
    }

    /**
     * Answers from availablePlacements alone, without checking whether the engine is initialized;
     * a null placement gives false.
     */
    public boolean isMessageAvailableForPlacement(@Nullable CommPlacement commPlacement) {
        if (commPlacement == null) {
            LOG.s("isMessageAvailableForPlacement - placement passed is null; returning false", null);
            return false;
        }
        boolean contains;
        synchronized (this.availablePlacements) {
            contains = this.availablePlacements.contains(commPlacement);
        }
        return contains;
    }

    /**
     * Checks the client handler's showingPlacements; false when the placement is null or the
     * engine has no handler.
     */
    public boolean isShowingPlacement(@Nullable CommPlacement commPlacement) {
        if (commPlacement == null) {
            LOG.s("isShowingPlacement - placement is null; returning false", null);
            return false;
        }
        DrasaNexListener clientHandler = getClientHandler();
        if (clientHandler == null) {
            LOG.s("isShowingPlacement - drasaNexClientHandler is null; returning false", null);
            return false;
        }
        return clientHandler.showingPlacements.contains(commPlacement);
    }

    /**
     * Returns true once the handler has dismissed a showing FULLSCREEN placement, whether or not
     * the engine can then be told; returns false when none is showing or the dismissal itself
     * threw.
     */
    public boolean dismissFullscreenPlacement() {
        DrasaNexListener clientHandler = getClientHandler();
        if (clientHandler == null || !clientHandler.showingPlacements.contains(CommPlacement.FULLSCREEN)) {
            return false;
        }
        try {
            clientHandler.dismissMessage(CommPlacement.FULLSCREEN);
            DrasaNexManager drasaNex = clientHandler.drasaNex;
            // A null drasaNex throws here and falls through to the outer catch, giving false.
            Objects.requireNonNull(drasaNex);
            LOG.c("placementWasDismissed - called", null);
            if (!drasaNex.isDrasaNexInitialized()) {
                LOG.s("placementWasDismissed - drasaNexInitialized returned false; aborting!", null);
                return true;
            }
            try {
                // Tells the engine the fullscreen placement was dismissed; an error here is only
                // logged and the result stays true, since the dismissal already happened.
                drasaNex.getDrasaNexClient().e(CommPlacement.FULLSCREEN);
                return true;
            } catch (Exception e) {
                LOG.g("placementWasDismissed - exception thrown:  ", e);
                return true;
            }
        } catch (Exception e2) {
            DrasaNexListener.logger.s("onBackPressed - exception thrown: ", e2);
        }
        return false;
    }

    /**
     * Forwards the visibility of a placement to the engine client; does nothing before the engine
     * is ready.
     */
    public void placementIsVisible(CommPlacement commPlacement) {
        LOG.c("placementIsVisible - called", null);
        if (!isDrasaNexInitialized()) {
            LOG.s("placementIsVisible - drasaNexInitialized returned false; aborting!", null);
            return;
        }
        try {
            getDrasaNexClient().d(commPlacement);
        } catch (Exception e) {
            LOG.g("placementIsVisible - exception thrown:  ", e);
        }
    }

    /**
     * Counterpart of placementIsVisible for a placement that will not be shown, with the same
     * readiness check and error logging.
     */
    public void placementWillNotBeVisible(CommPlacement commPlacement) {
        LOG.c("placementWillNotBeVisible - called", null);
        if (!isDrasaNexInitialized()) {
            LOG.s("placementWillNotBeVisible - drasaNexInitialized returned false; aborting!", null);
            return;
        }
        try {
            getDrasaNexClient().f(commPlacement);
        } catch (Exception e) {
            LOG.g("placementWillNotBeVisible - exception thrown:  ", e);
        }
    }

    @Nullable
    public String preprocessUrl(CommPlacement commPlacement, String url) {
        if (!isDrasaNexInitialized()) {
            LOG.s("preprocessUrl - drasaNexInitialized returned false; returning original url passed", null);
            return url;
        } else if (TextUtils.isEmpty(url)) {
            LOG.s("preprocessUrl - url is null or 0-length; returning the original (empty) url passed", null);
            return url;
        } else {
            LOG.c("preprocessUrl - called", null);
            String result = url;
            try {
                String userAction = UrlQueryUtils.parseUrlQueryParams(url).get("userAction");
                if (!TextUtils.isEmpty(userAction)) {
                    if (ItemRegistry.isTestBuild) {
                        LOG.c("preprocessUrl - userAction = " + userAction + "; placement = " + commPlacement + "; url = " + url, null);
                    }
                    getDrasaNexClient().i(commPlacement, userAction);
                    result = UrlQueryUtils.removeQueryParams(url, "userAction");
                }
            } catch (Exception e) {
                LOG.g("preprocessUrl - exception thrown:  ", e);
            }
            return result;
        }
    }

    /**
     * Hands a server message list to the engine client; skipped before the engine is ready, with
     * errors only logged.
     */
    public void processServerResponse(MessageList messageList) {
        LOG.c("processServerResponse - called", null);
        if (!isDrasaNexInitialized()) {
            LOG.s("processServerResponse - drasaNexInitialized returned false; aborting!", null);
            return;
        }
        try {
            getDrasaNexClient().g(messageList);
        } catch (Exception e) {
            LOG.g("processServerResponse - exception thrown processing messages:  ", e);
        }
    }

    public void removeHandler(String name) {
        removeItem(name);
    }

    /**
     * Passing an Activity lets this call start initialization; while the engine is still loading
     * it returns without requesting anything.
     */
    public void requestPlacements(@NonNull Set<CommPlacement> set, @Nullable Activity activity) {
        if (!isDrasaNexInitialized(activity)) {
            LOG.s("requestPlacement - drasaNexInitialized returned false; aborting!", null);
            return;
        }
        LOG.c("requestPlacement - called", null);
        try {
            // One request per placement; an exception stops the loop, so placements after the
            // failing one are not requested.
            for (CommPlacement commPlacement : set) {
                getDrasaNexClient().h(commPlacement);
            }
        } catch (Exception e) {
            LOG.g("requestPlacement - exception thrown:  ", e);
        }
    }

    @Override
    protected Logger2 getLogger() {
        return LOG;
    }

    @Override
    public boolean dismissMessage(CommPlacement commPlacement) {
        LOG.c("dismissMessage - called for placement = " + commPlacement, null);
        if (!isDrasaNexInitialized()) {
            LOG.s("dismissMessage - drasaNexInitialized returned false; returning false", null);
            return false;
        }
        List<EngineMessageHandler> items = getItems();
        Collections.reverse(items);
        Iterator<EngineMessageHandler> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().dismissMessage(commPlacement)) {
                return true;
            }
        }
        LOG.g("dismissMessage - no interface handled dismissing the message; returning false", null);
        return false;
    }

    @Override
    public boolean canShutdown() {
        if (!super.canShutdown()) {
            LOG.g("shutdown - super.shutdown() returned false so aborting shutdown", null);
            return false;
        }
        if (webView != null) {
            final WebView t = webView;
            webView = null;
            drasaNexClient = null;
            try {
                // Teardown runs inside the posted task; an exception from posting it is logged and
                // shutdown still reports success.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        t.stopLoading();
                        t.removeJavascriptInterface("commsEngine");
                        t.setWebChromeClient(null);
                        t.setWebViewClient(null);
                        t.loadUrl("about:blank");
                        t.destroy();
                    }
                });
            } catch (Exception e) {
                LOG.g("shutdown - exception thrown shutting down: ", e);
            }
        } else {
            LOG.s("shutdown - mWebView was already null; skipping shutdown of mWebView", null);
        }
        initialized = false;
        return true;
    }

    /**
     * Registers a handler under a name in the ItemRegistry base; show and dismissMessage consult
     * these handlers.
     */
    public void setHandler(String name, EngineMessageHandler engineMessageHandler) {
        setItem(name, engineMessageHandler);
    }

    /**
     * Clears CARD and BANNER from the handler's showing set and leaves FULLSCREEN as it is, so
     * later isShowingPlacement calls report those two as not shown.
     */
    public void cleanUpOnDestroy() {
        LOG.s("cleanUpAfterEmbeddedViewParentOnDestroy - called", null);
        DrasaNexListener clientHandler = getClientHandler();
        if (clientHandler != null) {
            for (CommPlacement commPlacement : new CommPlacement[]{CommPlacement.CARD, CommPlacement.BANNER}) {
                clientHandler.showingPlacements.remove(commPlacement);
            }
        }
    }

    @Override
    public boolean show(CommPlacement commPlacement, String url, MessageDisplayOptions messageDisplayOptions) {
        LOG.c("show - called for placement = " + commPlacement, null);
        if (!isDrasaNexInitialized()) {
            LOG.s("show - drasaNexInitialized returned false; returning false", null);
            return false;
        }
        List<EngineMessageHandler> items = getItems();
        Collections.reverse(items);
        for (EngineMessageHandler engineMessageHandler : items) {
            ActivityLog.logDrasaNexPre(commPlacement.toString());
            boolean show = engineMessageHandler.show(commPlacement, url, messageDisplayOptions);
            ActivityLog.logDrasaNexPost(commPlacement.toString(), show);
            if (show) {
                return true;
            }
        }
        LOG.s("show - no interface handled showing the message; returning false", null);
        return false;
    }

    /**
     * Drops only the given placement from the handler's showing set; the exception itself is only
     * logged.
     */
    public void cleanUpFollowingException(Exception exc, CommPlacement commPlacement) {
        LOG.s("cleanUpFollowingException - called with exception: ", exc);
        DrasaNexListener clientHandler = getClientHandler();
        if (clientHandler != null) {
            for (CommPlacement commPlacement2 : new CommPlacement[]{commPlacement}) {
                clientHandler.showingPlacements.remove(commPlacement2);
            }
        }
    }

    public boolean isDrasaNexInitialized() {
        return isDrasaNexInitialized(null);
    }

    /**
     * Builds a one-message list for a placement with IMMEDIATE priority and a 100 ms cooldown, and
     * refuses to run when billing is enabled. The list is kept in pendingMessageList before the
     * readiness check, so it stays queued when the engine is not ready and false is returned.
     */
    public boolean createAndPushTestMessage(CommPlacement commPlacement, String templateUri, @Nullable Activity activity) {
        if (Evernote.isBillingEnabled()) {
            LOG.s("createAndPushTestMessage - this method cannot be called on public builds", null);
            return false;
        }
        TemplateContent templateContent = new TemplateContent();
        templateContent.setTemplateUri(templateUri);
        EngineMessage engineMessage = new EngineMessage();
        engineMessage.setKey(Evernote.randomUuid());
        engineMessage.setPriority(MessageDisplayOptions.IMMEDIATE);
        engineMessage.setPlacement(commPlacement);
        engineMessage.setContent(templateContent);
        engineMessage.setOffline(false);
        engineMessage.setExpires(2000000000000L);
        MessageList messageList = new MessageList();
        messageList.addToMessages(engineMessage);
        EngineConfig engineConfig = new EngineConfig();
        engineConfig.setCooldownPeriodMillis(100);
        messageList.setConfig(engineConfig);
        pendingMessageList = messageList;
        if (!getInstance().isDrasaNexInitialized()) {
            ToastUtils.showText("DrasaNex is not yet initialized! Queued the test message for next sync.", Toast.LENGTH_LONG);
            return false;
        }
        // Once the engine is ready, the list goes through processServerResponse; a failure there
        // is logged, and the method still shows the injected toast and returns true.
        try {
            getClientHandlerForActivity(activity).drasaNex.processServerResponse(messageList);
        } catch (Exception e) {
            LOG.g("createAndPushTestMessage - exception thrown:  ", e);
        }
        ToastUtils.showText("Injected message for placement = " + commPlacement.name(), Toast.LENGTH_LONG);
        return true;
    }

    /**
     * Creates the client on first use with a BinaryProtocol over a WebViewTransport bound to the
     * webView at that moment; it stays bound to that WebView until canShutdown nulls the field.
     */
    protected CommEngineClient getDrasaNexClient() {
        if (this.drasaNexClient == null) {
            if (ItemRegistry.isTestBuild) {
                LOG.c("getDrasaNexClient - initializing mDrasaNexClient", null);
            }
            this.drasaNexClient = new CommEngineClient(new BinaryProtocol(new WebViewTransport(this.webView), false, true));
        }
        return this.drasaNexClient;
    }

    static {
        SUPPORTED_PLACEMENTS = Arrays.asList(CommPlacement.FULLSCREEN, CommPlacement.BANNER, CommPlacement.CARD);
    }
}
