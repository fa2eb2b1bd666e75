/*
 * Reminds users who lack the offline notebook feature about an upgrade when connectivity changes.
 * setWantToShowNotifications stores the opt-in preference and registers or unregisters one shared
 * receiver instance for connectivity broadcasts on the app context. On a connectivity broadcast,
 * onReceive asks the producer of the OFFLINE_NOTEBOOK_UPSELL_REMINDER type whether to show, and if
 * so has MessageManager post it. wantToShow needs a reachable network, the opt-in set and the
 * offline notebook feature missing for the account. buildNotification turns the opt-in off and
 * unregisters, so at most one notification is built for each time the reminder is turned on.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.auth.ServiceLevel;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageTypes.NotificationType;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.obnevio.evertask.R;

import logging.Logger2;

public class OfflineNotebooksUpsellNotificationProducer extends BroadcastReceiver implements MessageNotificationProducer {
    /**
     * Created lazily and shared; the same instance has to be given to both registerReceiver and
     * unregisterReceiver.
     */
    private static OfflineNotebooksUpsellNotificationProducer sReceiverInstance;
    protected static final Logger2 LOGGER = Logger2.of(OfflineNotebooksUpsellNotificationProducer.class);
    /**
     * In-memory record of whether the shared receiver is registered. It stops a second
     * registration and stops unregistering a receiver that is not registered, which Android
     * rejects with IllegalArgumentException.
     */
    private static boolean sRegistered = false;

    private static synchronized OfflineNotebooksUpsellNotificationProducer getReceiverInstance() {
        if (sReceiverInstance == null) {
            sReceiverInstance = new OfflineNotebooksUpsellNotificationProducer();
        }
        return sReceiverInstance;
    }

    public static void setWantToShowNotifications(boolean wantToShow) {
        // The preference is written before registration and is checked again in wantToShow.
        AppPreferences.offlineNotebooksUpsellNotificationsReminderSet.set(wantToShow);

        IntentFilter filter = new IntentFilter();
        // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which onReceive
        // checks for.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (wantToShow) {
            if (!sRegistered) {
                Evernote.getAppContext().registerReceiver(getReceiverInstance(), filter);
            }
            sRegistered = true;
        } else {
            if (sRegistered) {
                Evernote.getAppContext().unregisterReceiver(getReceiverInstance());
            }
            sRegistered = false;
        }
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount account, NotificationType notification) {
        // All three conditions must hold; the network check runs first, so an unreachable network
        // ends the check early.
        return !DisplayUtils.isNetworkUnreachable(context) &&
                AppPreferences.offlineNotebooksUpsellNotificationsReminderSet.get() &&
                !AppComponents.features().isFeatureAvailable(FeatureFlags.Feature.OFFLINE_NOTEBOOK, account);
    }

    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardIdentifier, Context context) {
    }

    @Override
    public Notification buildNotification(Context context, BaseAccount account, NotificationType notification) {
        // The intent opens the tier carousel at PLUS with the offline feature highlighted, tagged
        // with the offline reminder context.
        final Intent intent = TierCarouselActivity.createLaunchIntent(account, context, true, ServiceLevel.PLUS, "ctxt_offline_notification_reminder");
        TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
        // Building turns the reminder off and unregisters the receiver, so later connectivity
        // changes post nothing until the reminder is turned on again.
        OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(false);
        // The title is a fixed string chosen by region.
        String title = Evernote.isChinaRegion() ? "印象时间" : "Evernote";
        String body = context.getResources().getString(R.string.offline_notebook_notification_body);
        Tracker.trackEvent(Tracker.getUpsellCategory(), "saw_upsell", "ctxt_offline_notification_reminder");
        final ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.withActivityIntent(intent);

        return builder.setContentTitle(title).setContentText(body).build();
    }

    @Override
    public void contentTapped(Context context, BaseAccount account, NotificationType notification) {
        // Tracks acceptance under the same upsell context that buildNotification used for the
        // "saw_upsell" event.
        Tracker.trackEvent(Tracker.getUpsellCategory(), "accepted_upsell", "ctxt_offline_notification_reminder");

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        androidx.appcompat.app.a_2.logInfo("onReceive() action=", action, LOGGER, null);
        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            try {
                BaseAccount account = AppComponents.accountManager().getActiveAccountOrDefault();
                // The decision goes through the producer registered for the notification type,
                // using the active or default account.
                if (NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER.getNotificationProducer().wantToShow(context, account, NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER)) {
                    MessageManager.getInstance().showNotification(account, NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER);
                }
            } catch (Exception e) {
                LOGGER.info("Failed to show notification:"
                        + NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER.name() + "-"
                        + e.toString(), null);
            }
        }

    }
}
