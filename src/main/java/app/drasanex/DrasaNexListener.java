/*
 * Receives comm engine callbacks through EngineListener and turns them into work on
 * DrasaNexManager. Display calls (show, dismissMessage) are posted to the main thread, where
 * showingPlacements records which placements currently hold a message, so a placement is shown at
 * most once until it is dismissed. fetchHtml downloads HTML on a background thread, or loads a
 * bundled test file, and returns it through the manager's client via htmlFetched. getMessages
 * fetches a MessageList over Thrift on the IO scheduler, or reuses the manager's pending test
 * list, then processes it on the main thread. placementsAvailable replaces the manager's shared
 * availablePlacements under that set's lock.
 */
package app.drasanex;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.edam.SecureEdamHttpTransport;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.edam.communicationengine.clientv2.EngineListener;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.util.ActivityUtil;
import com.evernote.util.AppComponents;
import com.evernote.util.ThreadUtils;

import commservice.MessageServiceClient;
import commtest.TestHtmlLoader;
import commdata.AnalyticsEvent;
import commdata.CommPlacement;
import commdata.EngineConfig;
import commdata.MessageDisplayOptions;
import commdata.MessageList;
import commdata.MessageRequest;
import commdata.ShowRequest;
import commutil.CommEngineUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import logging.Logger2;

import net.HttpClientFactory;

import okhttp3.Request;
import okhttp3.Response;

/**
 * This class receives instructions from Comm Engine and executes them in drasaNex manager.
 */
public class DrasaNexListener implements EngineListener {
    //region Static Fields
    protected static final Logger2 logger = Logger2.forClass(DrasaNexListener.class);
    /**
     * Computed once at class load as the inverse of isBillingEnabled(); here it only gates the
     * extra response logging in getMessages.
     */
    private final static boolean debugEnabled = !Evernote.isBillingEnabled();
    //endregion
    //region Protected Fields
    protected Set<CommPlacement> showingPlacements = new HashSet<>();
    /**
     * Every callback delegates to this manager; show and getMessages skip their work when it is
     * null at the time their main-thread step runs.
     */
    protected DrasaNexManager drasaNex;
    //endregion
    //region Constructors
    public DrasaNexListener(DrasaNexManager drasaNex) {
        this.drasaNex = drasaNex;
    }
    //endregion
    //region Public Methods
    @WorkerThread
    @Override
    public void dismissMessage(final CommPlacement placement) throws TException {
        logger.debug("dismissMessage - called with placement = " + placement, null);
        // showingPlacements is read and changed only inside main-thread runnables (here and in
        // show), so it needs no lock.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //should check that placement exists in our currently showingPlacementsSet
                //otherwise, we should ignore the call to dismissMessage()
                if (showingPlacements.contains(placement)) {
                    // Removing first lets a later show for the same placement be accepted; a
                    // placement that was never shown, was already dismissed, or whose show
                    // returned false only produces the warning below.
                    showingPlacements.remove(placement);
                    drasaNex.dismissMessage(placement);
                } else {
                    logger.warn("dismissMessage - mShowingPlacementsSet does not have placement in it; not calling dismissMessage!", null);
                }
            }
        });
    }
    //endregion
    //region Public Methods
    @WorkerThread
    @Override
    public void fetchHtml(final String uri) throws TException {
        // With no live activities, nothing is fetched and htmlFetched is never called for this
        // uri.
        if (ActivityUtil.getAllActivities().isEmpty()) {
            logger.debug("fetchHtml - no active activities so app is likely backgrounded; aborting fetch", null);
        } else {
            // The network call blocks, so it runs off the engine's thread; htmlFetched is then
            // called from that background thread.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        String htmlContent;
                        // First check whether this is a test automation build, and only take this shortcut when testing
                        if (AppComponents.features().isDrasaNexTestingEnabled()
                                && (!TextUtils.isEmpty(uri) && ("test_comm_automation_fullscreen.html".equals(uri)
                                || "test_comm_fullscreen.html".equals(uri) || "test_comm_card.html".equals(uri)
                                || "test_comm_banner.html".equals(uri)))) {
                            // Reached only when the testing feature is on and the uri exactly
                            // matches one of the four names, e.g. "test_comm_card.html" is read
                            // from a local file instead of the network.
                            logger.debug("fetchHtml - uri, " + uri + ", is a test URI; loading HTML from local file", null);
                            drasaNex.getDrasaNexClient().htmlFetched(uri, TestHtmlLoader.loadHtml(uri));
                        } else {
                            Request.Builder requestBuilder = CommEngineUtil.getDrasaNexClientRequest(uri);
                            // execute() blocks this background thread until the response arrives
                            // or an exception is thrown.
                            Response response = HttpClientFactory.createClient(false, false, true, 20L, 0L, 0L)
                                    .newCall(requestBuilder.build()).execute();
                            // Any status other than 200, including other 2xx codes, aborts; the
                            // response is closed so its connection is released, and htmlFetched is
                            // not called.
                            if (response == null || response.code() != 200) {
                                logger.warn("fetchHtml - response is null or non-200; aborting", null);
                                if (response != null) {
                                    response.close();
                                }
                                return;
                            } else {
                                // string() reads the whole body into memory; an empty body aborts
                                // without calling htmlFetched.
                                htmlContent = response.body().string();
                                if (TextUtils.isEmpty(htmlContent)) {
                                    logger.error("fetchHtml - htmlContent is empty; aborting", null);
                                    return;
                                }
                            }

                            drasaNex.getDrasaNexClient().htmlFetched(uri, htmlContent);
                        }
                    } catch (Exception exception) {
                        // Every failure, network or parsing, ends here; the engine gets no
                        // htmlFetched call for this uri.
                        logger.error("fetchHtml - exception thrown: ", exception);
                    }
                }
            });
        }
    }

    @WorkerThread
    @Override
    public void log(String message) throws TException {
        // Engine log messages are only written at debug level; nothing else happens.
        logger.debug("log - called with message = " + message, null);
    }
    //endregion
    //region Public Methods
    @WorkerThread
    @Override
    public void placementsAvailable(List<CommPlacement> placements) throws TException {
        try {
            // Copying into a HashSet drops duplicate placements; a null list throws here and is
            // caught below, leaving the old placements untouched.
            Set<CommPlacement> placementSet = new HashSet<>(placements);
            // Locking the manager's set itself makes the clear-then-addAll appear as one
            // replacement to any code that synchronizes on the same set.
            synchronized (drasaNex.availablePlacements) {
                drasaNex.availablePlacements.clear();
                drasaNex.availablePlacements.addAll(placementSet);
            }
        } catch (Exception exception) {
            logger.warn("placementsAvailable - exception thrown: ", exception);
        }
    }

    @WorkerThread
    @Override
    public void sendAnalyticsEvent(AnalyticsEvent analyticsEvent) throws TException {
        //missing category, action, and/or label will just result in nulls in AnalyticsManager
        if (analyticsEvent == null) {
            logger.warn("sendAnalyticsEvent - called with null event; aborting", null);
        } else {
            logger.debug("sendAnalyticsEvent - called", null);
            // Missing category, action or label values are passed through unchanged.
            Tracker.trackEvent(analyticsEvent.getCategory(), analyticsEvent.getAction(), analyticsEvent.getLabel());
        }

    }
    //endregion
    //region Public Methods
    @WorkerThread
    @Override
    public void show(ShowRequest showRequest) throws TException {
        if (showRequest == null) {
            logger.warn("show - called with null request; aborting", null);
            return;
        }

        //region Instantiate Fields
        final CommPlacement placement = showRequest.getPlacement();
        // Fields are read on the calling thread and captured as finals for the main-thread
        // runnable.
        final MessageDisplayOptions priority = showRequest.getPriority();
        final String html = showRequest.getHtml();
        //endregion

        logger.debug("show - called with placement = " + placement + "; priority = " + priority, null);

        //region Show Message
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread, at the moment the show would happen.
                if (drasaNex == null) {
                    logger.warn("show - mDrasaNex is null; aborting!", null);
                    return;
                }

                //region Check If Already Showing
                //placement value in show() and dismissMessage() must be identical
                if (showingPlacements.contains(placement)) {
                    // A second show for an equal placement is rejected until dismissMessage
                    // removes it from the set.
                    logger.warn("show - already showing message for placement = " + placement + "; ignoring call to show", null);
                    return;
                }
                //endregion

                if (drasaNex.show(placement, html, priority)) {
                    showingPlacements.add(placement);
                } else {
                    logger.warn("show - call to drasaNex.show() did not successfully show", null);
                }
            }
        });
        //endregion
    }
    //endregion
    //region Public Methods
    @WorkerThread
    @Override
    public void getMessages(final MessageRequest request) throws TException {
        logger.debug("getMessages - called from thread "+ Thread.currentThread().getId()+":"+Thread.currentThread().getName(), null);
        // Automation builds never request or process messages.
        if (AppComponents.features().isAutomationBuild()) {
            logger.warn("getMessages - isAutomationBuild() returned true; aborting!", null);
            return;
        }

        if (request == null) {
            logger.warn("getMessages - request is null; aborting!", null);
            return;
        }

        // onAssembly wraps the Single the way Single.fromCallable would; the callable runs on the
        // IO scheduler, and the BiConsumer gets either the list or the throwable on the main
        // thread.
        RxJavaPlugins.onAssembly(new SingleFromCallable<MessageList>(new Callable<MessageList>() {
            @Override
            public MessageList call() throws Exception {
                MessageList messageResponse = null;
                // Test path: when server responses are always processed and a pending list exists,
                // that list replaces the network call.
                if (DrasaNexManager.isAlwaysProcessServerResponse() && DrasaNexManager.pendingMessageList != null) {
                    logger.debug("Overriding response using test message", null);
                    // drop every pending test message whose key the request already knows
                    DrasaNexManager.pendingMessageList.setMessageRequestGuid(request.getGuid());
                    // The inner loop runs backwards so a removal does not shift entries not yet
                    // visited; e.g. pending keys [A, B, A] with known [A]: index 2 removed, index
                    // 1 kept, index 0 removed, leaving [B].
                    for (int i = 0; i < request.getKnownMessages().size(); i++) {
                        int messageIndex = DrasaNexManager.pendingMessageList.getMessagesSize();
                        while (--messageIndex >= 0) {
                            if (DrasaNexManager.pendingMessageList.getMessages().get(messageIndex).getKey()
                                    .equals(request.getKnownMessages().get(i).getKey())) {
                                DrasaNexManager.pendingMessageList.getMessages().remove(messageIndex);
                            }
                        }
                    }
                    // The shared pending list itself is returned, so removed messages stay gone
                    // for later calls and the cooldown override below also changes it.
                    messageResponse = DrasaNexManager.pendingMessageList;
                } else {
                    // Network path: the current account's auth token and shard id authenticate and
                    // route the request.
                    AppAccountInfo accountInfo = AppComponents.accountManager().getAccount().getInfo();
                    String authToken = accountInfo.getAuthToken();
                    String shardId = accountInfo.getShardId();
                    File xmlDir = new File(AppComponents.file().getDirPath(0));
                    SecureEdamHttpTransport transport = new SecureEdamHttpTransport(authToken, xmlDir);
                    // Thrift binary protocol over the secure HTTP transport; the client is built
                    // anew on every call.
                    MessageServiceClient client = new MessageServiceClient(new TBinaryProtocol(transport, false, true));
                    // Any exception thrown here reaches the BiConsumer as its throwable.
                    messageResponse = client.getMessages(shardId, request);
                }
                return messageResponse;
            }
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BiConsumer<MessageList, Throwable>() {
            @Override
            public void accept(MessageList messageResponse, Throwable throwable) throws Exception {
                // Failures are only logged; no retry is scheduled.
                if (throwable != null) {
                    logger.warn("getMessages failed", throwable);
                } else if (messageResponse != null) {

                    try {
                        //region In Debug Mode
                        if (debugEnabled) {
                            logger.debug("getMessages - number of messages returned = " + messageResponse.getMessagesSize(), null);
                            logger.debug("getMessages - messageResponse = " + messageResponse.toString(), null);
                        }

                        // A fresh EngineConfig with only a 10 ms cooldown replaces the whole
                        // config, dropping any other settings the response carried.
                        if (DrasaNexManager.isAlwaysProcessServerResponse()) {
                            //when in debug mode, we want the cooldown period to be quite low
                            logger.debug("In debug mode, keep cooldown period very low", null);
                            EngineConfig config = new EngineConfig();
                            config.setCooldownPeriodMillis(10L);
                            messageResponse.setConfig(config);
                        }
                        //endregion

                        //region Process Messages
                        if (drasaNex != null) {
                            // Runs on the main thread because of observeOn above.
                            drasaNex.processServerResponse(messageResponse);
                            logger.debug("getMessages - completed call to processServerResponse", null);
                        } else {
                            logger.warn("getMessages - mDrasaNex is null; skipping call to processServerResponse", null);
                        }
                        //endregion
                    } catch (Exception exception) {
                        // Catching here keeps processing errors out of RxJava's error handling;
                        // the response is simply dropped.
                        logger.error("getMessages - exception thrown processing messages:  ", exception);
                    }
                }

            }
        });
    }
    //endregion
}
