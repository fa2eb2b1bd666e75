/*
 * Handles the Play Store install-referrer broadcast. After the base campaign receiver runs, it
 * URL-decodes the referrer extra, splits it into key=value pairs and stores only the whitelisted
 * keys in the private "referral" preferences, replacing whatever was stored before. It then
 * reports the referrer to Tracker and, when no account is logged in, rebroadcasts it under another
 * action. getReferralParams reads the same preferences back later, and resolveDevice is a separate
 * lookup of a model key for the device.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.broadcast.ContextDeviceKt;
import buildinfo.BuildInfo;
import logging.Logger2;
public class ReferralTrackingReceiver extends CampaignTrackingReceiver {

    static protected final Logger2 LOG = Logger2.forClass(ReferralTrackingReceiver.class);

    /**
     * Whitelist of referrer keys: handleReferral saves only these and getReferralParams reads back
     * only these, so a key added here is both stored and returned.
     */
    public static final String[] REFERRAL_PARAMS = {
        "utm_source", 
        "utm_medium", 
        "utm_term", 
        "utm_content", 
        "utm_campaign",
        "message",
        "service",
        "tid"
    };
    /**
     * Keys are device codes (Build.DEVICE or the debug test model); HashMap lookups are exact and
     * case-sensitive, so "LG-H990DS" would not match "LG-H990ds".
     */
    private static final Map<String, String> DEVICE_MODEL_MAP;
    static {
        final Map<String, String> map = new HashMap<String, String>() {{
            put("LG-F800K", "lg-g4");
            put("LG-F800L", "lg-g4");
            put("LG-F800S", "lg-g4");
            put("LG-US996", "lg-g4");
            put("LG-H918TN", "lg-g4");
            put("LG-H915", "lg-g4");
            put("LG-H990N", "lg-g4");
            put("LG-H990TR", "lg-g4");
            put("LG-H990ds", "lg-g4");
            put("LG-H990", "lg-g4");
        }};
        DEVICE_MODEL_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * In debug mode a stored test model replaces Build.DEVICE. When billing is available the
     * result comes only from the map, so an unlisted device gives null; defaultValue is returned
     * only when billing is unavailable, whatever the device.
     */
    public static String resolveDevice(String defaultValue) {
        String device = Build.DEVICE;
        if (AppComponents.features().isDebugMode()) {
            String testDevice = AppPreferences.TestPreferences.testModel.value();
            if (testDevice != null) {
                device = testDevice;
            }
        }
        return Evernote.isBillingAvailable() ? DEVICE_MODEL_MAP.get(device) : defaultValue;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The base receiver runs first and outside the try, so a failure in handleReferral cannot
        // skip it; anything handleReferral throws is logged and swallowed.
        super.onReceive(context, intent);
        try {
            handleReferral(context, intent);
        } catch (Exception e) {
            LOG.error("Receiver crashed", e);
        }
    }

    private void handleReferral(final Context context, final Intent intent) {

        LOG.info("ReferralTrackingReceiver: receiver called", null);
        BuildInfo.init(context.getApplicationContext());

        // Android security check: reading the extras may throw
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // containsKey forces the extras to be read, so a bundle that cannot be read fails
                // here and the referral is dropped before any preference is touched.
                bundle.containsKey(null);
            }
        } catch (Exception ex) {
            LOG.error("ReferralTrackingReceiver: Android security issue", null);
            return;
        }

        HashMap<String, String> referralParameters = new HashMap<>();

        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            LOG.error("ReferralTrackingReceiver: Intent not correct:" + intent.getAction(), null);
            return;
        }

        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            LOG.error("ReferralTrackingReceiver: No referral specified", null);
            return;
        }

        try {
            // The whole string is decoded before splitting, so encoded separators become real
            // ones: "utm_source%3Dads%26utm_term%3Dx" becomes "utm_source=ads&utm_term=x", two
            // pairs.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            LOG.error("ReferralTrackingReceiver: Invalid referral encoding: " + referrer, null);
            return;
        }

        // Save <key=value> pairs if existed
        String[] paramStringList = referrer.split("&");
        for (String paramString : paramStringList) {
            // Only the first two pieces count: "m=a=b" stores m as "a", "m=" splits to one piece
            // and is skipped, and a key seen twice keeps its last value.
            String[] keyValue = paramString.split("=");
            if (keyValue != null && keyValue.length > 1) {
                referralParameters.put(keyValue[0], keyValue[1]);
            }
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        // clear() discards every key from an earlier referral, so after commit the file holds only
        // keys found in this one; commit writes synchronously.
        SharedPreferences.Editor editor = sharedPrefs.edit().clear();

        for (String key : REFERRAL_PARAMS) {
            String value = referralParameters.get(key);
            if (value != null) {
                LOG.info("ReferralTrackingReceiver: referral params "+key+" = "+value, null);
                editor.putString(key, value);
            }
        }
        editor.commit();
        LOG.info("ReferralTrackingReceiver: referral params saved in preference", null);

        Tracker.trackInstallReferrer(context, true, referrer);
        /*
         * When logged out, forward the referrer as a broadcast;
         * otherwise look at the invite message parameters directly.
         */
        if(!AppComponents.accountManager().isLoggedIn()){
            LOG.debug("Logged out", null);
            Intent sendIntent = new Intent("com.obnevio.action.INSTALL_REFERRER");
            sendIntent.putExtra("referrer", referrer);
            ContextDeviceKt.sendEvernoteBroadcast(context, sendIntent);
            LOG.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast sent", null);
        } else { // logged in already
            LOG.debug("Logged in", null);
            String message = referralParameters.get("message");
            String service = referralParameters.get("service");
            // The invite intent is built but not started
            if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(service)) {
                String inviteUri = String.format("evernotemsg://invite/?s=%s&m=%s", service, message);
                new Intent(Intent.ACTION_VIEW, Uri.parse(inviteUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    @Nullable
    public static Map<String, String> getReferralParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        SharedPreferences prefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        for (String key : REFERRAL_PARAMS) {
            String value = prefs.getString(key, null);
            if (value != null) {
                params.put(key, value);
            }
        }
        // Returns null rather than an empty map when no whitelisted key was saved, so callers must
        // check for null.
        return params.size() == 0 ? null : params;
    }
}
