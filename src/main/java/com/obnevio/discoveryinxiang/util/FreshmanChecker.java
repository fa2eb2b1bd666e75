/*
 * Asks the server whether the signed-in user counts as new and reports the answer through
 * FreshmanCallback. A preferences file per user caches the flag. Once that flag is false, later
 * calls answer onNotFreshman at once without any request. While it is true or unset, each call
 * sends the request, and the reply is passed with the same file and key to b_2.saveBoolean. The
 * prefs field holds that file so the asynchronous callback can reach it after checkFreshman
 * returns.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.AppPreferences2;
import com.evernote.util.AppComponents;

import org.json.JSONException;
import org.json.JSONObject;

import httpcallback.JsonCallback;
import httpclient.HttpClient;
import httprequest.RequestBuilder;

public class FreshmanChecker {

  private SharedPreferences prefs;

  public void checkFreshman(FreshmanCallback callback) {
    // Stays empty if reading the token throws, and the request is still sent with an empty auth
    // header.
    String authToken = "";
    try {
      authToken = AppComponents.accountManager().getAccount().info().getAuthToken();
    } catch (Exception ex) {
    }

    // The file name ends in the user id, so each account on the device keeps its own flag.
    prefs = AppPreferences2.getPreferencesByName("pref_freshman_checker" + AppComponents.accountManager().getAccount().info().getUserId());
    // An unset flag defaults to true, so a first check never takes this shortcut.
    if (!prefs.getBoolean("pref_key_is_freshman", true)) {
      callback.onNotFreshman(false);
      return;
    }

    String baseUrl = androidx.appcompat.widget.a_2.serviceBaseUrl();
    if (TextUtils.isEmpty(baseUrl)) {
      return;
    }
    RequestBuilder requestBuilder = HttpClient.getInstance().newRequestBuilder();
    requestBuilder.setUrl(baseUrl + "/third/discovery/client/restful/public/blog-user/freshman");
    requestBuilder.addHeader("auth", authToken);
    requestBuilder.execute(new JsonCallback() {
      @Override
      public void onFailure(int reason, String errorMsg) {
        if (callback != null) {
          callback.onCheckFailed();
        }
      }

      @Override
      public void onSuccess(int responseCode, String responseBody) {
        JSONObject jsonObject = null;
        try {
          jsonObject = new JSONObject(responseBody);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (jsonObject == null) {
          return;
        }
        // optBoolean yields false when the key is missing or is not a boolean, so a reply without
        // isFreshman counts as not new.
        boolean isFreshman = jsonObject.optBoolean("isFreshman");
        androidx.appcompat.widget.b_2.saveBoolean(prefs, "pref_key_is_freshman", isFreshman);
        if (callback != null) {
          callback.onFreshmanResult(isFreshman);
        }
      }
    });
  }

  public interface FreshmanCallback {

    void onFreshmanResult(boolean isFreshman);

    void onNotFreshman(boolean isFreshman);

    void onCheckFailed();
  }
}
