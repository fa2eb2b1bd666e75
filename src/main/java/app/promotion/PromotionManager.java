/*
 * Fetches promotion and marketing data from the server and sets the promotion card's state in
 * MessageManager. The blocking helpers check that they are off the main thread, and they return
 * null on bad input or on any failure. notifyPromotionsShown runs markPromotionsShown on a new
 * thread and queues a sync task when that call fails. refreshMarketingCard stores the first
 * unclicked card in the shared SessionState singleton. It then either forces the card shown or
 * leaves the decision to CardRefreshCallback after an update check. refreshMarketingPromotionList
 * holds back update-link cards, and PromotionMergeCallback puts them back once the update check
 * answers.
 */
package app.promotion;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import logging.Logger2;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.client.AuthPreferences;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SessionState;
import com.evernote.client.UnsupportedVersionChecker;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.sync.PromotionsShownSyncTask;
import com.evernote.sync.SyncTaskQueue;
import com.evernote.thrift.ThriftException;
import com.evernote.thrift.transport.TransportException;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.ResponseModel;

import userstore.BootstrapClient;
import marketing.CardRequest;
import model.PromotionItem;
import marketing.PromotionListRequest;

import net.UserAgentInterceptor;

import app.deeplink.DeepLinkHandler;
import model.PromotionStatus;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages promotions (PromotionItem).
 */
public class PromotionManager {

    /**
     * Compared with SessionState's stored state at the end of refreshMarketingCard to decide
     * whether a promotion counts as stored.
     */
    public static final int NO_PROMOTION = 0;

    protected static final Logger2 LOG =
            new Logger2(PromotionManager.class.getSimpleName(), null);

    /**
     * Called on the background thread that notifyPromotionsShown starts, not on the main thread.
     * It is held only weakly, so a callback with no other strong reference can be collected and
     * then receives no result.
     */
    public interface PromotionsShownCallback {
        /**
         * Called if the call to mark some promotion IDs "shown" fails.
         */
        void onFailure();

        /**
         * Called if the call to mark some promotion IDs "shown" succeeds.
         */
        void onSuccess(List<PromotionStatus> promotions);
    }

    /**
     * PromotionMergeCallback calls onComplete after either answer of the update check, including
     * when the check is unavailable.
     */
    public interface PromotionCallback {
        /**
         * Called when the held-back promotion cards have been handled.
         */
        void onComplete();
    }

    /**
     * Also used by CardRefreshCallback; comparing first means an already blocked card causes no
     * extra saveState.
     */
    static void blockPromotionCard() {
        if (MessageManager.getInstance().getCardState(MessageTypes.CardType.PROMOTION_CARD) !=
                MessageTypes.CardState.BLOCKED) {
            // Set card state to blocked
            MessageManager.getInstance().setCardState(
                    MessageTypes.CardType.PROMOTION_CARD,
                    MessageTypes.CardState.BLOCKED,
                    false);
            // Save promo card to persistent
            MessageManager.getInstance().saveState();
        }
    }

    /**
     * Get status of promotions from server. Blocking.
     *
     * @return List of status of promotions else null
     */
    @Nullable
    public static List<PromotionStatus> getPromotionStatus2(BaseAccount account, List<String> promotionIds) {
        // Guards against main-thread use because the session call below is a blocking server
        // request.
        DisplayUtils.checkNotMainThread();
        // A null list and an empty list are both rejected before any session is opened. The caller
        // gets null just as on failure, so null does not tell bad input apart from a server error.
        if (CollectionUtils.isNullOrEmpty(promotionIds)) {
            LOG.warn("getPromotionStatusSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }

        if (null == account || !account.isValid()) {
            LOG.warn("getPromotionStatusSynchronous - accountInfo is null; returning null", null);
            return null;
        }

        try {
            // On success the server's list is returned directly. An AuthException logs its error
            // code, and any other exception is only logged; both end in the shared null return
            // below.
            return EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo())
                    .getPromotionStatus(promotionIds);
        } catch (AuthException exception) {
            LOG.error("getPromotionStatusSynchronous - EDAMSystemException thrown: ", exception);
            LOG.error("getPromotionStatusSynchronous - EDAMSystemException.errorCode =  " + exception.getErrorCode().name(), null);
        } catch (Exception e) {
            LOG.error("getPromotionStatusSynchronous - exception thrown: ", e);
        }
        return null;
    }

    /**
     * Builds a new mutable list on each call, so a caller can change it without affecting later
     * calls.
     */
    public static List<String> getAllPromotionIds() {
        return new ArrayList<>(Arrays.asList(
                "selected_plus",
                "selected_premium",
                "selected_plus_mo",
                "selected_plus_yr",
                "selected_premium_mo",
                "selected_premium_yr"));
    }

    /**
     * Is given promotion ID Plus promotion?
     *
     * @param promotionId Promotion ID to check
     * @return true if promotionId is Plus promotion, false otherwise.
     */
    public static boolean isPlusPromotion(String promotionId) {
        // Uses exact, case-sensitive equals matching; null or any other string gives false.
        List<String> plus = new ArrayList<>(Arrays.asList(
                "selected_plus",
                "selected_plus_mo",
                "selected_plus_yr"));
        return plus.contains(promotionId);
    }

    /**
     * Is given promotion ID in the premium promotion list?
     *
     * @param promotionId Promotion ID to check
     * @return true if promotionId is in the premium promotion list, false otherwise
     */
    public static boolean isPremiumPromotion(String promotionId) {
        // The list also holds the monthly and yearly plus ids. For example, "selected_plus_mo"
        // returns true here and from isPlusPromotion, while "selected_plus" returns false here.
        List<String> premium = new ArrayList<>(Arrays.asList(
                "selected_premium",
                "selected_plus_mo",
                "selected_plus_yr",
                "selected_premium_mo",
                "selected_premium_yr"));
        return premium.contains(promotionId);
    }

    /**
     * Make a call to the server to mark the given list of promotion IDs as "shown".
     * Does not block.
     */
    public static void notifyPromotionsShown(final BaseAccount account, final List<String> promotionIds, PromotionsShownCallback callback) {
        // The weak reference lets the caller be collected while the request runs; in that case the
        // result is dropped without notice.
        final WeakReference<PromotionsShownCallback> callbackRef = new WeakReference<>(callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the blocking call on this new thread, which satisfies its off-main-thread
                // check.
                List<PromotionStatus> returnData = markPromotionsShown(account, promotionIds);

                // A null result, whether from bad input or a failed call, builds a
                // PromotionsShownSyncTask from the same ids and account and puts it on the sync
                // task queue.
                if (returnData == null) {
                    LOG.error("promotionsShown() - promotionsShown API call failed, creating SyncTask", null);
                    final JSONObject jsonObj = new JSONObject();
                    JSONObject jsonObject = PromotionsShownSyncTask.constructJSON(jsonObj, promotionIds, account);
                    SyncTaskQueue.enqueueTask(new PromotionsShownSyncTask(jsonObject));
                }

                // The callback is looked up only after the fallback task is queued, so the
                // fallback happens even when the callback has been collected.
                final PromotionsShownCallback resultCallback = callbackRef.get();

                if (resultCallback != null) {
                    if (returnData != null) {
                        resultCallback.onSuccess(returnData);
                    } else {
                        resultCallback.onFailure();
                    }
                }
            }
        }).start();
    }

    /**
     * Mark the given list of promotion IDs as "shown" to the user. Blocking.
     *
     * @param account      account used for the API call
     * @param promotionIds List of promotion IDs to mark as "shown".
     * @return Order info for each promotion if successful, null otherwise.
     */
    public static List<PromotionStatus> markPromotionsShown(BaseAccount account, List<String> promotionIds) {
        DisplayUtils.checkNotMainThread();

        if (null == account || !account.isValid()) {
            LOG.warn("promotionsShownSynchronous - accountInfo is null; returning null", null);
            return null;
        }
        if (CollectionUtils.isNullOrEmpty(promotionIds)) {
            LOG.warn("promotionsShownSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }
        try {
            // A test preference forces the failure path. The Exception thrown here is caught by
            // the Throwable clause below, reported, and turned into null.
            if (AppPreferences.TestPreferences.alwaysFailPromotionsShown.value()) {
                throw new Exception("Deliberately failing promotions shown.");
            }

            // Unlike getPromotionStatus2, this method checks the account before the id list, and
            // it also sends failures to CrashReporter.
            return EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo())
                    .promotionsShown(promotionIds);
        } catch (AuthException exception) {
            LOG.error("promotionsShownSynchronous - EDAMSystemException thrown: ", exception);
            LOG.error("promotionsShownSynchronous - EDAMSystemException.errorCode =  " + exception.getErrorCode().name(), null);
            CrashReporter.reportException(exception);
        } catch (Throwable throwable) {
            LOG.error("promotionsShownSynchronous - exception thrown: ", throwable);
            CrashReporter.reportException(throwable);
        }

        return null;
    }

    /**
     * Fetches the marketing entry info from the server and stores it.
     *
     * @return true if the info was received
     */
    public static boolean refreshMarketingInfo(BaseAccount account) {
        // Returns false without sending a request when marketing is off for the account or the
        // service URL is empty. The account itself must be non-null because getInfo is called on
        // it directly.
        if (!account.getInfo().isMarketingEnabled()) {
            return false;
        }
        LOG.info("refreshAndSaveMarketingInfo", null);
        if (TextUtils.isEmpty(account.getInfo().getServiceUrl())) {
            return false;
        }
        // The POST form carries the device identifier and, when the session token can be read, an
        // auth field. If reading the token throws, the request is still sent without that field.
        Request.Builder reqBuilder = HttpJsonClient.newRequestBuilder(account.getInfo().getServiceUrl() + "/GoldFishInterface.action?getMarketingPromotionActivityEntry=true");
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();

        String deviceIdentifier = DisplayUtils.getDeviceIdentifier();
        formBuilder.add("deviceIdentifier", deviceIdentifier);

        try {
            String authenticationToken = EvernoteService.getSessionForAccount(account).getAuthenticationToken();
            formBuilder.add("auth", authenticationToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        reqBuilder.method("POST", formBuilder.build());
        JSONObject data = null;
        // Any request failure is tracked and logged, and data stays null, so the method returns
        // false.
        try {
            data = HttpJsonClient.requestForJSON(reqBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            Tracker.trackEvent("list_miss", "list_miss_request", "goldfish_miss_event", null);
            LOG.error("get marketing Info data error", null);
        }
        if (data == null) {
            return false;
        }

        // Only IsShow, Text and PicX2Url are kept, written into AuthPreferences as the enabled
        // flag, auth token and auth secret. The other opt calls read values that are thrown away.
        // A missing key gives false from optBoolean or an empty string from optString.
        AuthPreferences authPreferences = AuthPreferences.getInstance();
        authPreferences.setEnabled(data.optBoolean("IsShow"));
        data.optBoolean("IsShowNew");
        authPreferences.setAuthToken(data.optString("Text"));
        data.optString("PicUrl");
        authPreferences.setAuthSecret(data.optString("PicX2Url"));
        data.optString("EntryEvent");
        return true;
    }

    /**
     * Fetches the marketing cards and stores the first one whose pid was not clicked yet.
     *
     * @return true if a promotion is stored
     */
    public static boolean refreshMarketingCard(BaseAccount account) {
        if (!account.getInfo().isMarketingEnabled()) {
            return false;
        }
        LOG.info("refreshAndSaveMarketingCard", null);
        List<PromotionItem> promoList = null;
        String serverUrl = account.getInfo().getServiceUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            return false;
        }
        try {
            // Any failure while building the request or fetching cards goes to the catch below and
            // leaves promoList null. The method then still runs the card-state steps using
            // whatever SessionState already holds.
            BootstrapClient client = EdamClients.createBootstrapClient(serverUrl, new File(AppComponents.file().getFilesPath()));
            CardRequest cardRequest = new CardRequest();
            String deviceIdentifier = DisplayUtils.getDeviceIdentifier();
            cardRequest.setDeviceIdentifier(deviceIdentifier);
            String userAgent = UserAgentInterceptor.getUserAgent();
            cardRequest.setUserAgent(userAgent);

            String authenticationToken = EvernoteService.getSessionForAccount(account).getAuthenticationToken();
            cardRequest.setAuthToken(authenticationToken);

            cardRequest.setVersion(Evernote.getAppContext().getPackageManager()
                    .getPackageInfo(Evernote.getAppContext().getPackageName(), 0).versionName);
            promoList = client.getMarketingCards(cardRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Chooses the tracking label by exception type. A missing package info gets one label,
            // a transport, IO or JSON failure gets another, and every other exception is labelled
            // as a token problem.
            if (e instanceof PackageManager.NameNotFoundException) {
                Tracker.trackEvent("card_miss", "card_miss_version", "goldfish_miss_event", null);
                e.printStackTrace();
                android.support.v4.media.session.e_2.logError("refreshAndSaveMarketingCard PackageManager NameNotFoundException", e, LOG, null);
            } else if (e instanceof TransportException || e instanceof IOException || e instanceof JSONException) {
                Tracker.trackEvent("card_miss", "card_miss_request", "goldfish_miss_event", null);
                LOG.error("get marketingCard data error", null);
            } else {
                e.printStackTrace();
                Tracker.trackEvent("card_miss", "card_miss_token", "goldfish_miss_event", null);
                android.support.v4.media.session.e_2.logError("refreshAndSaveMarketingCard authenticationToken error ", e, LOG, null);
            }
        }
        LOG.info("promo_clicked_ids: " + AppPreferences.promoClickedIdsTable.get(), null);
        // Only the first card whose pid is not among the clicked ids is stored. Its pid, X2 banner
        // URL, link URL, event label and dark-mode X2 banner URL go into SessionState's state,
        // name, token, email and guid. For example, with pids A and B where A was clicked, B is
        // stored and the loop stops.
        if (promoList != null && promoList.size() > 0) {
            for (PromotionItem card : promoList) {
                LOG.info("return_result_pid: " + card.getPid(), null);
                if (!AppPreferences.promoClickedIdsTable.get().contains(card.getPid())) {
                    SessionState sessionState = SessionState.getInstance();
                    sessionState.setState(card.getPid());
                    // These getters read values that are not kept anywhere.
                    card.getBackGroundColor();
                    card.getDueDate();
                    card.getPageBannerUrl();
                    String return_result_pageBannerX2Url = card.getPageBannerX2Url();
                    sessionState.setName(return_result_pageBannerX2Url);
                    String return_result_url = card.getUrl();
                    sessionState.setToken(return_result_url);
                    String return_result_eventLabel = card.getEventLabel();
                    sessionState.setEmail(return_result_eventLabel);
                    card.getDarkModePageBannerUrl();
                    String return_result_darkModePageBannerX2Url = card.getDarkModePageBannerX2Url();
                    sessionState.setGuid(return_result_darkModePageBannerX2Url);
                    card.getDarkModebackGroundColor();
                    break;
                }
            }
        }
        // When the stored link is an update link, the card's state is left to CardRefreshCallback,
        // which acts once the asynchronous update check answers.
        if (SessionState.getInstance() != null && DeepLinkHandler.isUpdateLink(SessionState.getInstance().getToken())) {
            ResponseModel.startUpdateCheckWithCallback(Evernote.getAppContext(), new CardRefreshCallback(account));
        }

        // For any other link, the card is forced shown at once unless its pid was already clicked.
        // Both checks read SessionState, so a pid stored by an earlier call still counts when this
        // fetch stored nothing.
        if (SessionState.getInstance() != null &&
                !DeepLinkHandler.isUpdateLink(SessionState.getInstance().getToken()) &&
                !AppPreferences.promoClickedIdsTable.get().contains(SessionState.getInstance().getState())) {
            MessageManager.getInstance().setCardState(
                    MessageTypes.CardType.PROMOTION_CARD,
                    MessageTypes.CardState.FORCE_SHOWN,
                    false);
            MessageManager.getInstance().saveState();
        }
        // The result reflects what SessionState holds, which may be a pid from an earlier call
        // rather than one stored now.
        return SessionState.getInstance().getState() != NO_PROMOTION;
    }

    /**
     * Fetches the marketing promotion list. Cards that link to an update are held back
     * and handed to {@link PromotionMergeCallback} for an update check.
     *
     * @return the promotion list, or null if the server returned none
     */
    public static List<PromotionItem> refreshMarketingPromotionList(BaseAccount account, PromotionCallback callback) throws UnsupportedVersionChecker.UnsupportedVersionException, ServiceException, AuthException, AlreadyLinkedException, ThriftException {
        // This method does not check isMarketingEnabled or the service URL. Session and server
        // errors propagate as the declared checked exceptions instead of becoming null.
        LOG.info("refreshAndSaveMarketingPromotionList", null);
        PromotionListRequest promotionListRequest = new PromotionListRequest();
        String authenticationToken = EvernoteService.getSessionForAccount(account).getAuthenticationToken();
        promotionListRequest.setAuthToken(authenticationToken);
        String deviceIdentifier = DisplayUtils.getDeviceIdentifier();
        promotionListRequest.setDeviceIdentifier(deviceIdentifier);
        String userAgent = UserAgentInterceptor.getUserAgent();
        promotionListRequest.setUserAgent(userAgent);

        // When the package info is missing, the error is logged and the request goes out with the
        // initial version value instead of being aborted.
        String versionName = "";
        try {
            versionName = Evernote.getAppContext().getPackageManager()
                    .getPackageInfo(Evernote.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("refreshAndSaveMarketingPromotionList PackageManager NameNotFoundException" + e, null);
        }
        promotionListRequest.setVersion(versionName);
        List<PromotionItem> promotionList = EvernoteService.getSessionForAccount(account).getUserStoreClient().getMarketingPromotions(promotionListRequest);
        // A null result and an empty result both become null for the caller.
        if (promotionList == null || promotionList.size() == 0) {
            return null;
        }
        // The list is walked backwards so a removal does not shift the items still to be checked.
        // The index stored in cardList is the card's position in the original list.
        if (promotionList.size() != 0) {
            // Keys are original positions. For cards [a, U1, b, U2] where U1 and U2 are update
            // links, walking down from index 3 stores 3→U2 and 1→U1 and leaves [a, b].
            SparseArray<PromotionItem> cardList = new SparseArray<>();
            for (int i = promotionList.size() - 1; i >= 0; i--) {
                PromotionItem card = promotionList.get(i);
                if (card != null && DeepLinkHandler.isUpdateLink(card.getUrl())) {
                    cardList.put(i, card);
                    // The returned list is this same object with the update cards removed.
                    // PromotionMergeCallback later inserts into it in place, so the caller's list
                    // can change after this method returns.
                    promotionList.remove(i);
                }
            }

            if (cardList.size() > 0) {
                // No check is started when no update-link card was found, so
                // PromotionCallback.onComplete is called only when at least one card was held
                // back.
                ResponseModel.startUpdateCheckWithCallback(Evernote.getAppContext(), new PromotionMergeCallback(cardList, promotionList, callback));
            }
        }
        return promotionList;
    }
}
