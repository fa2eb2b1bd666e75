/*
 * Fetches the official public background image URLs from the current account's service URL and
 * hands the parsed JSON to an RxJava emitter. Each subscription makes the blocking HTTP call on
 * the subscribing thread. On success it emits one JSON object and then completes. On any exception
 * it emits a single error and nothing else.
 */
package com.evernote.ui;

import org.json.JSONObject;

import com.evernote.util.HttpJsonClient;

import util.ApiHelpers;

class FeedsBackgroundSubscriber implements io.reactivex.ObservableOnSubscribe<JSONObject> {
    FeedsBackgroundSubscriber(HomePageActivity a) {
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<JSONObject> emitter) throws Exception {
        okhttp3.Request.Builder builder;
        String serverUrl = com.evernote.util.AppComponents.accountManager().getAccount().getInfo().getServiceUrl();
        EvernoteActivity.LOGGER.info("serverUrl is " + serverUrl, null);
        // The fixed REST path is appended directly to the service URL, so the service URL must not
        // end with a slash, or the request gets a doubled one.
        builder = HttpJsonClient.newRequestBuilder(serverUrl + "/third/profile/public/restful/official-public-background-image-urls");
        try {
            JSONObject json = HttpJsonClient.executeForJson(builder.build());
            EvernoteActivity.LOGGER.info("feeds_homepage_bg 请求结束：" + json.toString(), null);
            // onNext must come before onComplete, because an emitter ignores items after
            // completion.
            emitter.onNext(json);
            emitter.onComplete();
        } catch (Exception e) {
            // Failures are logged with their message, and the emitter receives the caught
            // exception's cause, or the exception itself when it has none.
            EvernoteActivity.LOGGER.info(
                    ApiHelpers.newBuilderWith("feeds_homepage_bg 请求异常：").append(e.getMessage()).toString(), null
            );
            emitter.onError(e.getCause() != null ? e.getCause() : e);
        }
    }
}
