/*
 * Handles XG push callbacks by logging each one, and keeps an app icon badge equal to the number
 * of shown notifications that have not been clicked. Shown results are stored in a static map
 * keyed by message id. A show adds an entry and records a tracking event, a click removes the
 * entry, and both then send the map size to the launcher. The badge is set either through a
 * launcher content provider or through a broadcast, depending on the device brand.
 */
package com.obnevio.xgpush.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.concurrent.ConcurrentHashMap;

import push.AppMarketHelper;

public class XgMessageReceiver extends XGPushBaseReceiver {

    protected static final Logger2 logger = Logger2.getLogger(XgMessageReceiver.class);
    /**
     * Static, so the count is shared by every instance of this receiver in the process; keyed by
     * message id, so showing the same id again replaces its entry and does not raise the count.
     */
    private static ConcurrentHashMap<Long, XGPushShowedResult> showedResults = new ConcurrentHashMap<>();

    /**
     * Sets the launcher badge to the given count. On devices whose brand matches the checked name
     * it calls that launcher's content provider; on any other device it sends a broadcast with the
     * package, launch activity and count.
     */
    private void updateBadge(int badge) {
        AppMarketHelper.getDeviceBrand();
        // The brand test ignores case; any other brand takes the broadcast path and returns early,
        // so the provider call is never tried there.
        if (!"HUAWEI".equalsIgnoreCase(Build.BRAND)) {
            Context context = Evernote.getAppContext();
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", AppMarketHelper.getLaunchActivityName(context));
            intent.putExtra("notificationNum", badge);
            context.sendBroadcast(intent);
            return;
        }

        Context context = Evernote.getAppContext();
        try {
            String launchActivity = AppMarketHelper.getLaunchActivityName(context);
            // Without a launch activity name no provider call is made, and the badge keeps its old
            // value.
            if (!TextUtils.isEmpty(launchActivity)) {
                Bundle bundle = new Bundle();
                bundle.putString("package", context.getPackageName());
                bundle.putString("class", launchActivity);
                bundle.putInt("badgenumber", badge);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", (String) null, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The account, attribute, tag and text-message callbacks only log; of all the result
     * callbacks, only registration and unregistration include errorCode in the log line.
     */
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String data) {
        logger.log("onDeleteAccountResult " + data, (Throwable) null);
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String data) {
        logger.log("onDeleteAttributeResult " + data, (Throwable) null);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String data) {
        logger.log("onDeleteTagResult " + data, (Throwable) null);
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult notifiShowedRlt) {
        logger.log("onNotifactionClickedResult " + notifiShowedRlt, (Throwable) null);
        // A null context or result is ignored, and the badge is left unchanged.
        if (context != null && notifiShowedRlt != null) {
            Long id = notifiShowedRlt.getMsgId();
            // Clicking an id that was never shown, or was already clicked, removes nothing, yet
            // the badge is still refreshed. For example, with three shown and one clicked the
            // badge becomes 2, and a second click on that same id keeps it at 2.
            if (showedResults.containsKey(id)) {
                showedResults.remove(id);
            }

            this.updateBadge(showedResults.size());
        }
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context != null && notifiShowedRlt != null) {
            logger.log("onNotifactionShowedResult " + notifiShowedRlt, (Throwable) null);
            Long id = notifiShowedRlt.getMsgId();
            // For an id already present, put replaces the stored result, so the size and the badge
            // stay the same.
            showedResults.put(id, notifiShowedRlt);
            // One tracking event is recorded for each show callback, with the message id given as
            // text.
            Tracker.trackEvent("push_notification", "get", String.valueOf(id), null);
            this.updateBadge(showedResults.size());
        }
    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String name) {
        logger.log("onQueryTagsResult " + data + "," + name, (Throwable) null);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        logger.log("onRegisterResult," + message + "i=" + errorCode, (Throwable) null);
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String data) {
        logger.log("onSetAccountResult " + data, (Throwable) null);
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String data) {
        logger.log("onSetAttributeResult " + data, (Throwable) null);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String data) {
        logger.log("onSetTagResult " + data, (Throwable) null);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        logger.log("onTextMessage " + message, (Throwable) null);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        logger.log("onUnregisterResult " + errorCode, (Throwable) null);
    }
}
