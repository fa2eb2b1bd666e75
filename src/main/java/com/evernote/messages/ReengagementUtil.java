/*
 * Decides when the day-7 re-engagement notification should appear, then builds it and handles taps
 * on it. wantToShow checks that the account is valid and the user is new, then checks the time
 * since login and since the last launch, adding a phased-rollout check for older logins.
 * buildNotification and contentTapped both branch on whether the account has unused promo codes:
 * they offer a promo screen when it does and the camera otherwise. Only DAY_7_REENGAGEMENT is
 * handled; other types get null, no action or false.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evernote.AppPreferences;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.landing.PromoEducationActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DebugReport;
import com.evernote.util.PhasedRollout;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.TimeUtils;
import com.obnevio.evertask.R;
import com.evernote.engine.oem.OemEngine;
import logging.Logger2;

import java.util.List;

public class ReengagementUtil implements MessageNotificationProducer {

    protected static final Logger2 LOGGER = Logger2.getLogger(ReengagementUtil.class);
    /**
     * Minimum time since login (7 days in milliseconds) before wantToShow can return true. The
     * comparison is strict, so exactly 7 days is not enough.
     */
    public static final long DAYS_AFTER_REGISTRATION = TimeUtils.daysToMillis(7);
    /**
     * Read once when the class loads; it gates the verbose debug logging in wantToShow.
     */
    private static final boolean DEBUG = AppComponents.features().isDebugBuild();

    @Override
    public Notification buildNotification(Context context, BaseAccount account, MessageTypes.NotificationType notification) {
        if (notification == null) {
            LOGGER.error("buildNotification - notification is null; returning null", null);
            return null;
        }

        LOGGER.debug("buildNotification - called for notification = " + notification.name(), null);

        ENNotificationsBuilder builder;
        if (notification == MessageTypes.NotificationType.DAY_7_REENGAGEMENT) {
            final List<PromoCodeManager.Promo> promoList = PromoCodeManager.getInstance(context).getUnusedPromos(account);

            Intent intent;
            String contentTitle;
            String contentText;

            if (!CollectionUtils.isNullOrEmpty(promoList)) {
                // Only the first unused promo decides between the plus wording and the premium
                // wording.
                if (promoList.get(0).isPlus()) {
                    // plus promo
                    contentTitle = context.getString(R.string.reengage_notification_promotion_plus_title);
                    contentText = context.getString(R.string.reengage_notification_promotion_plus_message);
                } else {
                    // premium promo
                    contentTitle = context.getString(R.string.reengage_notification_promotion_title);
                    contentText = context.getString(R.string.reengage_notification_promotion_message);
                }
                Tracker.trackEvent("notification", "notification_premium", "scheduled");
                // The promo branch builds no tap intent here; contentTapped handles the promo case
                // by opening PromoEducationActivity.
                intent = null;

            } else {
                contentTitle = context.getString(R.string.reengage_notification_camera_title);
                contentText = context.getString(R.string.reengage_notification_camera_message);

                // Camera intent for a new note. Location permission is requested only when the GPS
                // or network preference is enabled, and the account is attached to the intent.
                intent = new MagicIntent.Builder()
                    .setAskForLocationPermission(AppPreferences.gpsAndOrNetworkUseEnabled.getValue())
                    .setForceStartNewNoteIntent(true)
                    .build()
                    .createIntent(context);

                AppComponents.accountManager().addAccountToIntent(intent, account);
                Tracker.trackEvent("notification", "notification_camera", "scheduled");
            }

            if (intent != null) {
                // NEW_TASK is added only to the camera intent, since the promo branch leaves the
                // intent null.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            builder = new ENNotificationsBuilder(context);
            builder.setTapIntent(intent);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);

            return builder.build();
        } else {
            LOGGER.warn("buildNotification - returning null for notification = " + notification.name(), null);
            return null;
        }
    }

    @Override
    public void contentTapped(final Context context, BaseAccount account, MessageTypes.NotificationType notification) {
        if (notification == MessageTypes.NotificationType.DAY_7_REENGAGEMENT) {
            // Runs the same promo check as buildNotification, but at tap time, so the tap follows
            // whatever promos exist then.
            final List<PromoCodeManager.Promo> promoList = PromoCodeManager.getInstance(context).getUnusedPromos(account);
            if (!CollectionUtils.isNullOrEmpty(promoList)) {
                Tracker.trackEvent("notification", "notification_premium", "opened");
                // present them with the promo
                final Intent intent = new Intent(context, PromoEducationActivity.class);
                // NEW_TASK is needed because the given context is a plain Context and need not be
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Tracker.trackEvent("notification", "notification_camera", "opened");
                // start the new view with a bit delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // take them to replace note view with camera
                        Intent intent = new Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, 300);
            }
        }
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount account, MessageTypes.NotificationType notification) {

        // Stays false unless one of the two time windows below matches.
        boolean eligibleToShow = false;

        if (notification == MessageTypes.NotificationType.DAY_7_REENGAGEMENT) {
            //if the account is null or the info is not valid, don't allow this player.
            if (account == null || !account.isValid()) {
                if (DEBUG) {
                    LOGGER.debug("wantToShow - not logged in; returning false", null);
                }
                return false;
            }

            // return false early if the user is an existing user
            if (account.getInfo().isExistingUser()) {
                DebugReport.debugLog(LOGGER, "User is an existing user, skip notifications");
                return false;
            }

            final long now = System.currentTimeMillis();
            final long lastLaunch = AppPreferences.lastLaunchTime.getValue();
            // Elapsed time since login drives both windows; for example, a login 8 days ago gives
            // 8 days in milliseconds.
            final long timeSinceLogin = now - account.getInfo().getLoginDate();

            if (DEBUG) {
                LOGGER.debug("wantToShow - now = " + now + "; lastLaunch = " + lastLaunch + "; timeSinceLogin = " + timeSinceLogin, null);
            }

            // There are two windows. More than 7 and under 10 days since login requires a last
            // launch more than 3 days ago. 10 days or more requires the phased rollout to allow it
            // and a last launch more than 14 days ago. Example: login 8 days ago with last launch
            // 4 days ago gives true; login 12 days ago with last launch 5 days ago gives false.
            if (timeSinceLogin > DAYS_AFTER_REGISTRATION) {
                if (timeSinceLogin < TimeUtils.daysToMillis(10)) {
                    // logged in more than DAYS_AFTER_REGISTRATION but less than 10 days ago:
                    // the last launch has to be more than 3 days ago
                    if (lastLaunch < (now - TimeUtils.daysToMillis(3))) {
                        // seems legit
                        eligibleToShow = true;
                        if (DEBUG) {
                            LOGGER.debug("wantToShow - launched within the past 3 days; setting eligibleToShow to true", null);
                        }

                    } else {
                        if (DEBUG) {
                            LOGGER.debug("wantToShow - last launch greater than 3 days ago", null);
                        }
                    }
                } else {
                    // if we are eligible to proceed past the phased rollout, allow it
                    if (PhasedRollout.DAY_7_REENGAGEMENT.eligibleToProceed(context, account)) {

                        // the last launch has to be more than 14 days ago
                        if (lastLaunch < (now - TimeUtils.daysToMillis(14))) {
                            eligibleToShow = true;
                            if (DEBUG) {
                                LOGGER.debug("wantToShow - launched within the past 14 days; setting eligibleToShow to true", null);
                            }
                        } else {
                            if (DEBUG) {
                                LOGGER.debug("wantToShow - was eligible to proeed past phased rollout, but last launch more than 14 days ago", null);
                            }
                        }
                    } else {
                        if (DEBUG) {
                            LOGGER.debug("wantToShow - no matches on either if branches within DAYS_AFTER_REGISTRATION if block", null);
                        }
                    }
                }
            } else {
                if (DEBUG) {
                    LOGGER.debug("wantToShow - timeSinceLogin is not greater than DAYS_AFTER_REGISTRATION", null);
                }
            }

            // Even when eligible, the notification is suppressed if unused promos exist and the
            // OEM engine blocks native promos. With no promos, the camera version can still show.
            if (eligibleToShow && !CollectionUtils.isNullOrEmpty(PromoCodeManager.getInstance(context).getUnusedPromos(account))
                    && OemEngine.getInstance().isNativePromoBlocked()) {
                if (DEBUG) {
                    LOGGER.debug("wantToShow - OEMEngine is blocking native; setting eligibleToShow to false", null);
                }
                eligibleToShow = false;
            }
        }

        if (DEBUG) {
            LOGGER.debug("wantToShow - eligibleToShow = " + eligibleToShow, null);
        }
        return eligibleToShow;
    }

    /**
     * No status bookkeeping is done for this notification.
     */
    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardIdentifier, Context context) {

    }

}
