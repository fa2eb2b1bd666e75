/*
 * RxJava observer for the home page background request. Each emitted JSONObject has its
 * backgroundImageUrl array copied into a list of strings, which replaces the wallpapers in the
 * activity's wallpaperAdapter. Subscription and completion need no handling, and errors are only
 * logged as a warning.
 */
package com.evernote.ui;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

class HomePageBackgroundSubscriber implements Observer {
    final HomePageActivity activity;

    HomePageBackgroundSubscriber(HomePageActivity homePageActivity) {
        this.activity = homePageActivity;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable th) {
        // On failure the adapter keeps whatever wallpapers it already had.
        EvernoteActivity.LOGGER.warn("feeds_homepage_bg 请求结束 onError ：" + th.getMessage(), null);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        if (TextUtils.isEmpty(jSONObject.toString())) {
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        JSONArray optJSONArray = jSONObject.optJSONArray("backgroundImageUrl");
        for (int i = 0; i < optJSONArray.length(); i++) {
            // Each element is cast to String, so every entry must be a JSON string; list order
            // follows the array order.
            arrayList.add((String) optJSONArray.opt(i));
        }
        // setWallpapers replaces the list, and notifyDataSetChanged is needed so the adapter
        // redraws with it.
        this.activity.wallpaperAdapter.setWallpapers(arrayList);
        this.activity.wallpaperAdapter.notifyDataSetChanged();
    }
}
