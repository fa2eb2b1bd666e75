/*
 * Keeps one discovery configuration for the app. It starts as a default-constructed EverhubConfig
 * and is replaced by the server's prehomepage response once fetchConfig succeeds. fetchConfig only
 * starts the request and returns at once, and getConfig returns whatever value is current, so a
 * caller reading before the response lands sees the default. The response body is parsed with Gson
 * and applied in the observer's onNext.
 */
package com.obnevio.discoveryinxiang;

import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.EverhubConfig;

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

import java.util.concurrent.TimeUnit;

public class EverhubConfigManager {
    /**
     * Never null: it starts as a new instance, and onNext assigns only non-null values.
     */
    private EverhubConfig config = new EverhubConfig();

    static class EverhubConfigManagerHolder {
        static EverhubConfigManager instance = new EverhubConfigManager();
    }

    public static EverhubConfigManager getInstance() {
        return EverhubConfigManagerHolder.instance;
    }

    EverhubConfigManager() {
    }

    public EverhubConfig getConfig() {
        return config;
    }

    public void fetchConfig() {
        Observable<EverhubConfig> observable = Observable.create(new ObservableOnSubscribe<EverhubConfig>() {
            @Override
            public void subscribe(ObservableEmitter<EverhubConfig> emitter) throws Exception {
                String serverUrl = androidx.appcompat.widget.a_2.serviceBaseUrl();
                RequestBuilder request = HttpClient.getInstance().newRequest();
                request.url(serverUrl + "/third/discovery/client/restful/public/v2/discovery/prehomepage");
                request.enqueue(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String message) {
                        emitter.onNext(new Gson().fromJson(message, EverhubConfig.class));
                        emitter.onComplete();
                    }

                    // Nothing is emitted on failure, so the stream ends only through the 60-second
                    // timeout; onError ignores that and the previous config stays.
                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .timeout(60 * 1000, TimeUnit.MILLISECONDS);

        // subscribeOn puts request setup on the IO scheduler wherever it sits in the chain, and
        // observeOn delivers onNext on the main thread.
        observable.subscribe(new Observer<EverhubConfig>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(EverhubConfig value) {
                if (value != null) {
                    config = value;
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
