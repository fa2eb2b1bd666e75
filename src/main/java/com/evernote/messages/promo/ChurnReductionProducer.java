/*
 * Decides when to offer renewal for subscriptions that are about to lapse or have lapsed, both as
 * system notifications and as a one-time screen launch. Both wantToShow overloads and updateStatus
 * rely on the static date helpers, which read account info, the clock and tester preferences. The
 * trigger-based wantToShow stores a launch intent in mIntent, and showDialog must be called
 * afterwards to start it, log its offer code and clear it. A static flag shared by every instance
 * can turn the launch path off until it is reset.
 */
package com.evernote.messages.promo;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.auth.ServiceLevel;

import logging.Logger2;

import com.evernote.AppPreferences;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageNotificationProducer;
import com.evernote.messages.MessageTypes;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;

public class ChurnReductionProducer implements CardProducer, MessageNotificationProducer {
    private static final int EXPIRED_DAYS_LIMIT = 7;
    private static final int EXPIRING_DAYS_LIMIT = 8;
    protected static final Logger2 LOGGER = Logger2.getLogger(ChurnReductionProducer.class);
    /**
     * This is a process-wide switch read only by the trigger-based wantToShow. Passing true to
     * dontShowChurnReductionForThisSession stops the launch path for all instances until false is
     * passed back.
     */
    private static boolean sDontShowChurnReduction = false;
    /**
     * Holds the pending launch intent. Only the trigger-based wantToShow sets it, and showDialog
     * consumes and clears it, so a second showDialog without a fresh wantToShow returns false.
     */
    private Intent mIntent = null;

    public static boolean shouldShowChurnReductionForThisSession() {
        return !sDontShowChurnReduction;
    }

    public static void dontShowChurnReductionForThisSession(boolean dontShow) {
        sDontShowChurnReduction = dontShow;
    }

    /**
     * True only for a valid active account whose synced level equals the given level, whose
     * subscription does not renew by itself (isActiveRecurring() is false), and which has 0 to 8 days left.
     */
    public static boolean subscriptionAboutToExpire(ServiceLevel serviceLevel) {
        // Reads the account manager's active account, not a caller's account, so the result always
        // reflects the active account's info.
        BaseAccount syncAccount = AppComponents.accountManager().getActiveAccount();
        if (!syncAccount.isValid() || syncAccount.getInfo().getSyncedUser() != serviceLevel || syncAccount.getInfo().isActiveRecurring()) {
            return false;
        }
        int daysLeftOfSubscription = daysLeftOfSubscription(syncAccount);
        String fakePremiumExpiring = AppPreferences.TestPreferences.fakePremiumExpiring.get();
        // The tester preference lets a non-paying account pass. The day window is inclusive at
        // both ends: 8 days left passes, 9 fails, and -1 (expiration already past) fails.
        return (syncAccount.getInfo().isPayingUser() || !TextUtils.isEmpty(fakePremiumExpiring)) && daysLeftOfSubscription <= 8 && daysLeftOfSubscription >= 0;
    }

    /**
     * A premium stop time of -1 (never stopped), or one in the future, counts as the period being
     * over.
     */
    public static boolean isExpiredTimePeriodOver(BaseAccount baseAccount) {
        long lastSyncTime = baseAccount.getInfo().getPremiumStop();
        if (lastSyncTime == -1) {
            return true;
        }
        // Seven-day grace window. With a stop time 3 days ago this returns false, so
        // getExpiredSubscriptionLevel can still report the previous level; at 7 or more days it
        // returns true.
        long millis = TimeUtils.daysToMillis(7);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis < lastSyncTime) {
            return true;
        }
        return currentTimeMillis - lastSyncTime >= millis;
    }

    public static ServiceLevel getExpiredSubscriptionLevel(@NonNull BaseAccount baseAccount) {
        if (baseAccount.getInfo().isNotLoggedIn()) {
            return null;
        }
        // Test preference: 0 forces PLUS, 1 forces PREMIUM
        int parseInt = Integer.parseInt(AppPreferences.TestPreferences.setSubscriptionExpired.get());
        // The preference must hold an integer string, since parseInt throws NumberFormatException
        // otherwise. Any value other than 0 or 1, such as 2, falls through to the real check.
        if (parseInt != 0) {
            if (parseInt != 1) {
                // The real check needs a sync timestamp other than -1 and a stop time inside the
                // seven-day window. Only then is the account's previous service level returned;
                // otherwise the result is null.
                if (DisplayUtils.getSyncSetting(baseAccount.getInfo()).timestamp != -1 && !isExpiredTimePeriodOver(baseAccount)) {
                    ServiceLevel ownerUser = baseAccount.getInfo().getPreviousServiceLevel();
                    Logger2 logger2 = LOGGER;
                    logger2.debug("subscription has expired. Previous service level = " + ownerUser.name(), null);
                    return ownerUser;
                }
                return null;
            }
            return ServiceLevel.PREMIUM;
        }
        return ServiceLevel.PLUS;
    }

    public static int daysLeftOfSubscription(BaseAccount baseAccount) {
        String fakePremiumExpiring = AppPreferences.TestPreferences.fakePremiumExpiring.get();
        if (!TextUtils.isEmpty(fakePremiumExpiring)) {
            try {
                // Non-digits are stripped before parsing, so "5 days" gives 5 and "-3" gives 3. A
                // value with no digits fails to parse, shows the toast, and the real expiration
                // date is used instead.
                return Integer.parseInt(fakePremiumExpiring.replaceAll("[^0-9]", ""));
            } catch (Throwable unused) {
                ToastUtils.showText("Tester didn't input a valid number", 0);
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        // This is the number of milliseconds until premium expiration. Zero or less means it has
        // passed, and -1 is returned, which falls outside the 0 to 8 window in
        // subscriptionAboutToExpire.
        long yearValue = baseAccount.getInfo().getPremiumExpiration() - currentTimeMillis;
        if (yearValue > 0) {
            return (int) TimeUtils.millisToDays(yearValue);
        }
        return -1;
    }

    @Override
    public Notification buildNotification(Context context, BaseAccount baseAccount, MessageTypes.NotificationType notificationType) {
        // Expiring types get an expiring notice and expired types a downgrade notice for the
        // matching level; any other type yields null.
        switch (notificationType) {
            case PRO_EXPIRING:
                return NotificationUtil.buildExpiringNotification(baseAccount, context, ServiceLevel.PRO);
            case PREMIUM_EXPIRING:
                return NotificationUtil.buildExpiringNotification(baseAccount, context, ServiceLevel.PREMIUM);
            case PLUS_EXPIRING:
                return NotificationUtil.buildExpiringNotification(baseAccount, context, ServiceLevel.PLUS);
            case PRO_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(baseAccount, context, ServiceLevel.PRO);
            case PREMIUM_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(baseAccount, context, ServiceLevel.PREMIUM);
            case PLUS_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(baseAccount, context, ServiceLevel.PLUS);
            default:
                return null;
        }
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount baseAccount, MessageTypes.NotificationType notificationType) {
        // Nothing is shown while the device is locked, or when the account is null or invalid.
        if (!DisplayUtils.isLocked(context) && baseAccount != null && baseAccount.isValid()) {
            switch (notificationType) {
                case PRO_EXPIRING:
                    // The expiring cases check the active account inside
                    // subscriptionAboutToExpire, while the expired cases below check the account
                    // passed in.
                    return subscriptionAboutToExpire(ServiceLevel.PRO);
                case PREMIUM_EXPIRING:
                    return subscriptionAboutToExpire(ServiceLevel.PREMIUM);
                case PLUS_EXPIRING:
                    return subscriptionAboutToExpire(ServiceLevel.PLUS);
                case PRO_EXPIRED:
                    // Each expired case matches only its own lapsed level. For example, a lapsed
                    // PLUS account makes PLUS_EXPIRED true and PRO_EXPIRED false.
                    return ServiceLevel.PRO == getExpiredSubscriptionLevel(baseAccount);
                case PREMIUM_EXPIRED:
                    return ServiceLevel.PREMIUM == getExpiredSubscriptionLevel(baseAccount);
                case PLUS_EXPIRED:
                    return ServiceLevel.PLUS == getExpiredSubscriptionLevel(baseAccount);
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount baseAccount, MessageTypes.CardIdentifier cardIdentifier, Context context) {
        if (baseAccount == null) {
            return;
        }
        // Only notification identifiers are handled; any other card identifier leaves the state
        // unchanged.
        if (cardIdentifier instanceof MessageTypes.NotificationType) {
            switch ((MessageTypes.NotificationType) cardIdentifier) {
                case PRO_EXPIRING:
                case PREMIUM_EXPIRING:
                case PLUS_EXPIRING:
                    // Expiring notices are set to NOT_SHOWN for non-yearly accounts, or when the
                    // account is not about to expire at its synced level. Otherwise the state is
                    // left as it is.
                    if (!baseAccount.getInfo().isYearly() || !subscriptionAboutToExpire(baseAccount.getInfo().getSyncedUser())) {
                        messageManager.setCardState(cardIdentifier, MessageTypes.CardState.NOT_SHOWN, false);
                        return;
                    }
                    return;
                case PRO_EXPIRED:
                case PREMIUM_EXPIRED:
                case PLUS_EXPIRED:
                    // Expired notices are set to NOT_SHOWN only for yearly accounts.
                    if (!baseAccount.getInfo().isYearly()) {
                        return;
                    }
                    messageManager.setCardState(cardIdentifier, MessageTypes.CardState.NOT_SHOWN, false);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void contentTapped(Context context, BaseAccount baseAccount, MessageTypes.NotificationType notificationType) {
        String label;
        switch (notificationType) {
            case PRO_EXPIRING:
                label = "ctxt_professionalChurn_notification_expiring";
                break;
            case PRO_EXPIRED:
                label = "ctxt_professionalChurn_notification_expired";
                break;
            case PREMIUM_EXPIRING:
                label = "ctxt_premiumChurn_notification_expiring";
                break;
            case PREMIUM_EXPIRED:
                label = "ctxt_premiumChurn_notification_expired";
                break;
            case PLUS_EXPIRING:
                label = "ctxt_plusChurn_notification_expiring";
                break;
            case PLUS_EXPIRED:
                label = "ctxt_plusChurn_notification_expired";
                break;
            // Unknown types still send the accepted_upsell event, with a null label.
            default:
                label = null;
                break;
        }
        Tracker.trackEvent(Tracker.getInstance(), "accepted_upsell", label);
    }

    @Override
    public boolean showDialog(Context context, BaseAccount baseAccount, MessageTypes.CardCategory kind) {
        String offerCode;
        String renewOfferCode;
        if (baseAccount == null) {
            LOGGER.debug("showDialog(): accountInfo is null", null);
            return false;
        }
        // Returns true only when the trigger-based wantToShow left a pending intent. The activity
        // is started before its offer code is worked out.
        Intent intent = this.mIntent;
        if (intent != null) {
            context.startActivity(intent);
            if (this.mIntent.getComponent() != null) {
                if (this.mIntent.hasExtra("EXTRA_SERVICE_LEVEL") || this.mIntent.hasExtra("EXTRA_SERVICE_LEVEL")) {
                    // The offer code comes from the target activity class and its
                    // EXTRA_SERVICE_LEVEL, read with PREMIUM's value as the default. A target of
                    // any other class gives no code and no saw_upsell event.
                    String className = this.mIntent.getComponent().getClassName();
                    if (className != null && className.endsWith(RenewExpiredActivity.class.getName())) {
                        renewOfferCode = RenewExpiredActivity.getOfferCode(ServiceLevel.findByValue(this.mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
                    } else {
                        renewOfferCode = (className == null || !className.endsWith(RenewExpiringActivity.class.getName())) ? null : RenewExpiringActivity.getOfferCode(ServiceLevel.findByValue(this.mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
                    }
                } else {
                    renewOfferCode = null;
                }
                offerCode = renewOfferCode;
            } else {
                offerCode = null;
            }
            if (offerCode != null) {
                Tracker.trackEvent(Tracker.getInstance(baseAccount.getInfo()), "saw_upsell", offerCode);
            }
            this.mIntent = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount baseAccount, CardProducer.CardTrigger cardTrigger) {
        if (baseAccount == null) {
            LOGGER.debug("launchChurnReductionCarouselIfNeeded(): accountInfo is null", null);
            return false;
        } else if (!CardProducer.CardTrigger.ACTIVITY_RESULT.equals(cardTrigger)) {
            return false;
        } else {
            if (DisplayUtils.isLocked(context)) {
                return false;
            }
            if (!shouldShowChurnReductionForThisSession()) {
                return false;
            }
            // Non-yearly accounts take the expired path and yearly accounts take the expiring
            // path. Each path needs its renewal screen not yet shown and a non-null launch intent.
            if (!baseAccount.getInfo().isYearly()) {
                ServiceLevel expiredSubscriptionLevel = getExpiredSubscriptionLevel(baseAccount);
                if (expiredSubscriptionLevel == null) {
                    LOGGER.debug("launchChurnReductionCarouselIfNeeded(): is a free user, returning false", null);
                    return false;
                } else if (RenewExpiredActivity.alreadyShown()) {
                    LOGGER.debug("launchChurnReductionCarouselIfNeeded(): RenewExpiredActivity already shown", null);
                    return false;
                } else {
                    Intent launchIntent = RenewExpiredActivity.getLaunchIntent(expiredSubscriptionLevel, baseAccount);
                    if (launchIntent != null) {
                        this.mIntent = launchIntent;
                        // Whenever a launch is queued, the CHURN_REDUCTION card category is also
                        // marked NOT_SHOWN.
                        MessageManager.getInstance().setCardState(MessageTypes.CardCategory.CHURN_REDUCTION, MessageTypes.CardState.NOT_SHOWN, false);
                        LOGGER.debug("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiredActivity", null);
                        return true;
                    }
                }
            } else if (subscriptionAboutToExpire(baseAccount.getInfo().getSyncedUser())) {
                if (RenewExpiringActivity.alreadyShown()) {
                    LOGGER.debug("launchChurnReductionCarouselIfNeeded(): RenewExpiringActivity already shown", null);
                    return false;
                }
                Intent launchIntent2 = RenewExpiringActivity.getLaunchIntent(baseAccount.getInfo().getSyncedUser(), baseAccount);
                if (launchIntent2 != null) {
                    LOGGER.debug("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiringActivity", null);
                    this.mIntent = launchIntent2;
                    MessageManager.getInstance().setCardState(MessageTypes.CardCategory.CHURN_REDUCTION, MessageTypes.CardState.NOT_SHOWN, false);
                    return true;
                }
            }
            // Reached when the launch intent is null or a yearly account is not about to expire.
            return false;
        }
    }
}
