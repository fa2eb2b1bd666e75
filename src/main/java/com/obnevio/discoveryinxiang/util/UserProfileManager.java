/*
 * Holds the signed-in user's public profile in a process-wide singleton and mirrors it in the
 * default preferences. fetchProfile requests the profile, maps its userProfile object with Gson
 * and passes it to saveProfile. saveProfile keeps the object in memory and writes each field that
 * has a value. fetchProfile then notifies the avatar listener and sends a local broadcast. Until a
 * fetch succeeds in this process, every getter reads the stored preferences, so values from an
 * earlier run are still served.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import httpcallback.JsonCallback;
import httpclient.HttpClient;
import httprequest.RequestBuilder;
import util.ApiHelpers;

public class UserProfileManager {

  private CommonUserInfo userInfo;
  private AvatarListener avatarListener;

  private UserProfileManager() {
  }

  public static UserProfileManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * True only when the current account is enabled and not deactivated; the second check runs only
   * if the first passes.
   */
  public static boolean isLoggedIn() {
    return ApiHelpers.isCurrentAccountEnabled()
        && !AppComponents.accountManager().getAccount().isDeactivated();
  }

  /**
   * Once a profile is held, its value is returned even when null or empty, because saveProfile
   * replaces the object but skips writing empty fields.
   */
  public String getAvatarUrl() {
    if (userInfo == null) {
      return AppPreferences2.getDefaultPreferences().getString(
          "pref_key_profile_avatar_url", "");
    } else {
      return userInfo.avatarUrl;
    }
  }

  public String getBackgroundImageUrl() {
    if (userInfo == null) {
      return AppPreferences2.getDefaultPreferences().getString(
          "pref_key_profile_bg_url", "");
    } else {
      return userInfo.backgroundImageUrl;
    }
  }

  /**
   * Builds a new object on each call, so changing it does not touch the held profile. userId and
   * registerTime have no getters and fall back to 0 inline.
   */
  public CommonUserInfo getUserInfo() {
    CommonUserInfo userInfo = new CommonUserInfo();
    userInfo.avatarUrl = getAvatarUrl();
    userInfo.nickname = getNickname();
    userInfo.userId = this.userInfo == null
        ? AppPreferences2.getDefaultPreferences().getInt("pref_key_profile_uid", 0) : this.userInfo.userId;
    userInfo.backgroundImageUrl = getBackgroundImageUrl();
    userInfo.introduction = getIntroduction();
    userInfo.registerTime = this.userInfo == null ? AppPreferences2.getDefaultPreferences()
        .getLong("pref_key_profile_register_time", 0) : this.userInfo.registerTime;
    return userInfo;
  }

  public String getEncryptedUserId() {
    if (userInfo == null) {
      return AppPreferences2.getDefaultPreferences().getString(
          "pref_key_profile_encrypted_user_id", "");
    } else {
      return userInfo.encryptedUserId;
    }
  }

  public String getIntroduction() {
    if (userInfo == null) {
      return AppPreferences2.getDefaultPreferences().getString(
          "pref_key_profile_intro", "");
    } else {
      return userInfo.introduction;
    }
  }

  public String getNickname() {
    if (userInfo == null) {
      return AppPreferences2.getDefaultPreferences().getString(
          "pref_key_profile_nickname", "");
    } else {
      return userInfo.nickname;
    }
  }

  public void fetchProfile() {
    String authToken = "";
    try {
      authToken = AppComponents.accountManager().getAccount().info().getAuthToken();
    } catch (Exception ex) {
    }

    RequestBuilder requestBuilder = HttpClient.getInstance()
        .newRequestBuilder();
    requestBuilder.addHeader("auth", authToken);
    requestBuilder.setUrl(AppComponents.accountManager().getAccount().info().getServiceUrl() + "/third/profile/public/restful/public-user-profile");
    requestBuilder.execute(new JsonCallback() {
      @Override
      public void onFailure(int reason, String errorMsg) {
        // A failure only logs; the stored profile, the listener and the broadcast are all left
        // untouched.
        Log.d("requestPersonalInfo", errorMsg);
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
        // A response without a "userProfile" object leaves the stored profile as it is.
        JSONObject userProfile = jsonObject.optJSONObject("userProfile");
        if (userProfile == null) {
          return;
        }
        // Saving happens before the listener and the broadcast, so receivers that read the getters
        // already see the new values.
        CommonUserInfo fetchUserInfo = new Gson().fromJson(userProfile.toString(), CommonUserInfo.class);
        saveProfile(fetchUserInfo);
        if (avatarListener != null) {
          avatarListener.onAvatarUrlReady(fetchUserInfo.avatarUrl);
        }
        LocalBroadcastManager.getInstance(Evernote.getAppContext())
            .sendBroadcast(new Intent("action_request_profile_complete"));
      }
    });
  }

  /**
   * Synchronized so that concurrent saves do not interleave. A 0 id or time and an empty string
   * are skipped, keeping the earlier stored value. introduction is written whenever it is
   * non-null, so an empty one clears the stored text. A null argument changes nothing.
   */
  public synchronized void saveProfile(CommonUserInfo userInfo) {
    if (userInfo == null) {
      return;
    }
    this.userInfo = userInfo;
    SharedPreferences prefs = AppPreferences2.getDefaultPreferences();
    if (userInfo.userId != 0) {
      prefs.edit().putInt("pref_key_profile_uid", userInfo.userId).apply();
    }
    if (!TextUtils.isEmpty(userInfo.nickname)) {
      prefs.edit().putString("pref_key_profile_nickname", userInfo.nickname)
          .apply();
    }
    if (userInfo.introduction != null) {
      prefs.edit().putString("pref_key_profile_intro", userInfo.introduction).apply();
    }
    if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
      prefs.edit().putString("pref_key_profile_avatar_url", userInfo.avatarUrl)
          .apply();
    }
    if (!TextUtils.isEmpty(userInfo.backgroundImageUrl)) {
      prefs.edit().putString("pref_key_profile_bg_url", userInfo.backgroundImageUrl).apply();
    }
    if (userInfo.registerTime != 0) {
      prefs.edit().putLong("pref_key_profile_register_time", userInfo.registerTime).apply();
    }
    if (!TextUtils.isEmpty(userInfo.encryptedUserId)) {
      prefs.edit().putString("pref_key_profile_encrypted_user_id", userInfo.encryptedUserId)
          .apply();
    }
  }

  /**
   * Replaces any earlier listener; passing null stops the notifications.
   */
  public void setAvatarListener(AvatarListener listener) {
    this.avatarListener = listener;
  }

  public interface AvatarListener {

    void onAvatarUrlReady(String avatarUrl);
  }

  /**
   * The instance is created when the holder class is first used, and JVM class initialization
   * makes that happen once.
   */
  public static class InstanceHolder {

    private static UserProfileManager instance = new UserProfileManager();
  }
}
