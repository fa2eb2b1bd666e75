/*
 * Fetches a card-holder's card group from the discovery service and keeps the parsed result in
 * memory per card-holder id, so repeated lookups need no new request. Callers use getCardGroup,
 * which returns a cached group, queues the listener while a request for that id is in flight, or
 * calls loadCardGroup when the id is unknown or its last load failed. loadCardGroup builds the
 * request on an IO thread and handles the result on the main thread. There it fills the cache,
 * marks the id loaded, and calls the direct listener followed by every queued one. The three maps
 * are shared by both methods and are updated by the Rx observer on the main thread.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;

import httpcallback.JsonCallback;
import httpclient.HttpClient;
import httprequest.RequestBuilder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 负责卡片组的网络请求和缓存
 */
public class CardGroupCache {

    protected static final Logger2 LOG = Logger2.getLogger(CardGroupCache.class);

    /**
     * Lazy holder: the single instance is created the first time getInstance touches this class,
     * and JVM class initialization guarantees that happens once.
     */
    private static class CardGroupCacheHolder {
        private static CardGroupCache instance = new CardGroupCache();
    }

    public static CardGroupCache getInstance() {
        return CardGroupCacheHolder.instance;
    }

    /**
     * Parsed groups by card-holder id; an entry appears only after a response that parsed to a
     * non-null object.
     */
    private HashMap<Integer, CardGroupInfo> cardGroups = new HashMap<>();
    /**
     * Last known state per id; an id with no entry has never been requested.
     */
    private HashMap<Integer, LoadState2> loadStates = new HashMap<>();
    /**
     * Listeners that asked for an id while it was LOADING; the list is removed and drained when
     * that id's data arrives, and stays in place if the load fails.
     */
    private HashMap<Integer, List<OnCardGroupLoadedListener>> pendingListeners = new HashMap<>();

    private enum LoadState2 {
        LOADING,
        LOADED,
        FAILED
    }

    private CardGroupCache() {
    }

    public void loadCardGroup(int cardHolderId, OnCardGroupLoadedListener listener) {
        // Set before the request starts, so a getCardGroup call for the same id in the meantime
        // queues its listener instead of starting another request.
        loadStates.put(cardHolderId, LoadState2.LOADING);
        Observable<CardGroupInfo> observable = Observable.create(new ObservableOnSubscribe<CardGroupInfo>() {
            @Override
            public void subscribe(ObservableEmitter<CardGroupInfo> emitter) throws Exception {
                String serverUrl = androidx.appcompat.widget.a_2.serviceBaseUrl();
                androidx.appcompat.app.a_2.s("serverUrl is ", serverUrl, LOG, null);
                // If reading the account token throws, the empty string is kept and the request
                // still goes out with an empty auth cookie value.
                String token = "";
                try {
                    token = AppComponents.accountManager().getAccount().getAccountInfo().getAuthToken();
                } catch (Exception e) {
                    LOG.e("Got Exception in doPost while building request", e);
                }

                RequestBuilder request = HttpClient.getInstance().newRequest();
                request.url(serverUrl + "/third/discovery/client/restful/public/discovery/card-holder");
                request.addParam("cardHolderId", String.valueOf(cardHolderId));
                request.addParam("versionNumber", String.valueOf(2253));
                request.addParam("clientType", "4");
                request.addHeader("Cookie", "auth=" + token);
                request.enqueue(new JsonCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        androidx.appcompat.app.a_2.s("everhub_list_data 请求异常：", message, LOG, null);
                        // A request failure reaches onError below, which only marks the id FAILED;
                        // neither the direct nor the queued listeners are called.
                        emitter.onError(new Throwable());
                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        androidx.appcompat.app.a_2.s("everhub_list_data 请求结束：", message, LOG, null);
                        emitter.onNext(new Gson().fromJson(message, CardGroupInfo.class));
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .timeout(60 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());

        // subscribeOn runs the request setup on the IO scheduler, timeout turns a response slower
        // than 60 seconds into an error, and observeOn moves these callbacks to the main thread.
        observable.subscribe(new Observer<CardGroupInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CardGroupInfo cardGroupInfo) {
                // A null result returns early with the state still LOADING, so later getCardGroup
                // calls for this id keep queueing listeners.
                if (cardGroupInfo == null) {
                    LOG.log("obnevio_feeds onNext ：userHomePageInfo is null", null);
                    return;
                }
                cardGroups.put(cardHolderId, cardGroupInfo);
                loadStates.put(cardHolderId, LoadState2.LOADED);
                if (listener != null) {
                    listener.onLoaded(cardGroupInfo);
                }
                // remove takes the queued list out in the same step, so each waiting listener is
                // called once for this load.
                List<OnCardGroupLoadedListener> pending = pendingListeners.remove(cardHolderId);
                if (pending != null) {
                    for (OnCardGroupLoadedListener pendingListener : pending) {
                        pendingListener.onLoaded(cardGroupInfo);
                    }
                }
                LOG.log("obnevio_feeds onNext ：" + cardGroupInfo.toString(), null);
            }

            @Override
            public void onError(Throwable e) {
                LOG.log("obnevio_feeds 请求结束 onError ：" + e.getMessage(), null);
                // FAILED makes the next getCardGroup call for this id start a fresh request.
                loadStates.put(cardHolderId, LoadState2.FAILED);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns the cached group or null; after a null return, the data, if it arrives, comes
     * through the listener instead.
     */
    public CardGroupInfo getCardGroup(int cardHolderId, OnCardGroupLoadedListener listener) {
        if (cardGroups.containsKey(cardHolderId)) {
            return cardGroups.get(cardHolderId);
        } else {
            if (loadStates.containsKey(cardHolderId)) {
                LoadState2 state = loadStates.get(cardHolderId);
                if (state == LoadState2.LOADING) {
                    if (listener != null) {
                        List<OnCardGroupLoadedListener> pending = pendingListeners.get(cardHolderId);
                        if (pending == null) {
                            pending = new ArrayList<>();
                            pendingListeners.put(cardHolderId, pending);
                        }
                        // The same listener added twice is kept twice and is called once per
                        // registration.
                        pending.add(listener);
                    }
                    return null;
                } else if (state == LoadState2.LOADED) {
                    return cardGroups.get(cardHolderId);
                } else if (state == LoadState2.FAILED) {
                    // 失败就再次请求
                    loadCardGroup(cardHolderId, listener);
                }
            } else {
                // First request for this id: the listener is handed straight to loadCardGroup as
                // its direct listener rather than queued.
                loadCardGroup(cardHolderId, listener);
            }
        }
        return null;
    }

    /**
     * Called on the main thread from the observer's onNext with the parsed, non-null group.
     */
    public interface OnCardGroupLoadedListener {
        void onLoaded(CardGroupInfo cardGroupInfo);
    }
}
