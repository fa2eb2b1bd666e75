/*
 * Builds a cart-abandon reminder notification that opens the tier carousel. It uses Plus when the
 * stored promotion key is a Plus promotion and Premium for any other key, including an empty one.
 * The impression is tracked when the notification is built and the acceptance when it is tapped,
 * each with the matching plan label. wantToShow needs a valid, non-paying account whose reminder
 * dialog has been shown exactly once, more than a day ago.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.TimeUtils;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;
import logging.Logger2;
import app.promotion.PromotionManager;

/**
 * Shows notification if it has been 1 day since the subscription reminder dialog was last shown
 * and user has not upgraded
 */
public class SubscriptionReminderNotificationProducer implements MessageNotificationProducer {
    protected static final Logger2 LOGGER =
            Logger2.forClass(SubscriptionReminderNotificationProducer.class);

    @Override
    public Notification buildNotification(Context context, BaseAccount account, MessageTypes.NotificationType notificationType) {
        Intent intent;
        // The title is shared by both plans; only the text, intent and tracking label depend on
        // the plan.
        String title = context.getResources().getString(R.string.subscription_reminder_notification_title);
        String text;
        String selectedPlanKey = AppPreferences2.getStringValue("latest_selected_promotion_id", "");

        if (PromotionManager.isPlusPromotion(selectedPlanKey)) {
            ServiceLevel serviceLevel = ServiceLevel.PLUS;
            intent = TierCarouselActivity.createLaunchIntent(account, context, true,
                    serviceLevel, "ctxt_cartabandon_notification_plus");
            text = context.getResources()
                    .getString(R.string.subscription_reminder_notification_msg_plus,
                            AppPreferences2.AccountLimits.formatUploadLimit(serviceLevel));
            // This impression is counted each time a notification is built, not when the user sees
            // it.
            Tracker.trackEvent("upgrade_basic", "saw_upsell", "ctxt_cartabandon_notification_plus");
        } else {
            ServiceLevel serviceLevel = ServiceLevel.PREMIUM;
            intent = TierCarouselActivity.createLaunchIntent(account, context, true,
                    serviceLevel, "ctxt_cartabandon_notification_premium");
            text = context.getResources()
                    .getString(R.string.subscription_reminder_notification_msg_premium,
                            AppPreferences2.AccountLimits.formatUploadLimit(serviceLevel));
            Tracker.trackEvent("upgrade_basic", "saw_upsell", "ctxt_cartabandon_notification_premium");
        }
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        // Tapping the notification launches the carousel intent chosen above.
        builder.withActivityIntent(intent);
        Notification n = builder
                .setContentTitle(title)
                .setContentText(text)
                .build();
        return n;
    }

    @Override
    public void updateStatus(MessageManager mgr, BaseAccount account,
                             MessageTypes.CardIdentifier id, Context context) {
    }

    @Override
    public void contentTapped(Context context, BaseAccount account, MessageTypes.NotificationType notificationType) {
        String selectedPlanKey = AppPreferences2.getStringValue("latest_selected_promotion_id", "");

        // This uses the same Plus test as buildNotification, so the accept label matches the
        // impression label unless the preference changed between build and tap.
        if (PromotionManager.isPlusPromotion(selectedPlanKey)) {
            Tracker.trackEvent("upgrade_basic", "accepted_upsell", "ctxt_cartabandon_notification_plus");
        } else {
            Tracker.trackEvent("upgrade_basic", "accepted_upsell", "ctxt_cartabandon_notification_premium");
        }
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount account, MessageTypes.NotificationType notificationType) {
        boolean result = false;
        // A null or invalid account never qualifies.
        if (account != null && account.isValid()) {
            final MessageManager mgr = MessageManager.getInstance();
            final MessageTypes.CardCategory subscriptionReminderDialog = MessageTypes.CardCategory.SUBSCRIPTION_REMINDER_DIALOG;
            // These log lines appear only in debug builds and do not affect the result.
            if (AppComponents.features().isDebug()) {
                LOGGER.info("SUBSCRIPTION_REMINDER_DIALOG shown count:" + mgr.getCardShownCount(subscriptionReminderDialog), null);
                LOGGER.info("Time in millisec since SUBSCRIPTION_REMINDER_DIALOG was shown:" + (System.currentTimeMillis() - mgr.getCardTimeLastShown(subscriptionReminderDialog)), null);
            }
            // Example: count 1 and last shown 25 hours ago gives 25h > 24h, so the result is true.
            // Exactly 24 hours fails the strict check. A count of 2 fails whatever the time, so
            // the notification follows only the first showing of the dialog.
            if (!account.getInfo().isPayingUser() &&
                    mgr.getCardShownCount(subscriptionReminderDialog) == 1 &&
                    (System.currentTimeMillis() - mgr.getCardTimeLastShown(subscriptionReminderDialog)) > TimeUtils.daysToMillis(1)) {
                result = true;
            }
        }
        return result;
    }
}
