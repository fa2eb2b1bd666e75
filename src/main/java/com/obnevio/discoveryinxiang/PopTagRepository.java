/*
 * Keeps one process-wide cached hot tag list and loads it from the discovery service. getInstance
 * returns a singleton that the nested holder class creates on first use. getPopTagList returns the
 * cached list; when none is cached yet it starts fetchPopTags and returns null, so callers get the
 * data through the callback. fetchPopTags asks for page 0 with 50 tags, parses a successful JSON
 * body into PopTagList, caches it and hands it to the callback, or hands it null on failure. Both
 * paths cast the callback to EverHubFragment.HotTagCallback.
 */
package com.obnevio.discoveryinxiang;

import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.PopTagList;
import httpcallback.JsonCallback;
import httpclient.HttpClient;

public class PopTagRepository {

    protected static final logging.Logger2 logger = logging.Logger2.forClass(PopTagRepository.class);

    private PopTagList popTagList;

    private PopTagRepository() {}

    static class SingletonHolder {
        static PopTagRepository INSTANCE = new PopTagRepository();
    }

    public static PopTagRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public PopTagList getPopTagList(TagListCallback callback) {
        if (popTagList == null) {
            fetchPopTags(callback);
        }
        return popTagList;
    }

    public void fetchPopTags(TagListCallback callback) {
        String baseUrl = androidx.appcompat.widget.a_2.serviceBaseUrl();
        httprequest.HttpRequestBuilder requestBuilder = HttpClient.getInstance().newRequest();
        requestBuilder.url(  baseUrl + "/third/discovery/client/restful/public/tag/hot");
        requestBuilder.addParam("pageSize", "50");
        requestBuilder.addParam("pageNum", "0");
        requestBuilder.execute(new JsonCallback() {
            @Override
            public void onFailure(int code, String message) {
                androidx.appcompat.app.a_2.s("everhub_list_data 请求异常：", message, logger, null);
                // an empty result hides the hot tag bar
                ((EverHubFragment.HotTagCallback) callback).fillData(null);
            }

            @Override
            public void onSuccess(int code, String message) {
                androidx.appcompat.app.a_2.s("everhub_list_data 请求结束：", message, logger, null);
                // Only a successful response replaces the cache, so a later failure leaves an
                // earlier list in place for getPopTagList.
                popTagList = new Gson().fromJson(message, PopTagList.class);
                EverHubFragment.HotTagCallback listenerCallback = (EverHubFragment.HotTagCallback) callback;
                listenerCallback.fillData(popTagList);
            }
        });
    }

    public interface TagListCallback {
    }
}
