/*
 * Finds the promotion the user saw most recently and saves its id under
 * "latest_selected_promotion_id", the key the reminder dialog and notification read. updateStatus
 * runs that refresh. wantToShowInternal accepts a listed trigger for a non-paying account whose
 * stored id is one of the known promotion ids.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.util.CollectionUtils;
import com.evernote.util.TimeUtils;

import logging.Logger2;
import app.promotion.PromotionManager;
import model.PromotionStatus;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionReminderProducer extends PromotionsProducer {

    protected static final Logger2 LOGGER =
            Logger2.forClass(SubscriptionReminderProducer.class);

    public SubscriptionReminderProducer() {
        super("SubscriptionReminderProducer");
    }

    /**
     * Returns -2 when no promotion statuses are available and one hour in milliseconds otherwise;
     * updateStatus passes the value through unchanged.
     */
    public static long updatePromotionStatus(BaseAccount account) {
        List<PromotionStatus> promotionStatusList =
                PromotionManager.getPromotionStatus2(account,
                        PromotionManager.getAllPromotionIds());
        if (CollectionUtils.isNullOrEmpty(promotionStatusList)) {
            LOGGER.warn("updatePromotionStatus - promotionStatusList is empty", null);
            return -2;
        }
        // get promotion that was shown most recently
        long latest = 0;
        PromotionStatus latestStatus = null;
        for (PromotionStatus status : promotionStatusList) {
            // Only promotions shown at least once count, and the strictly greater test keeps the
            // first one on a tie. Example: A shown twice at time 100 and B never shown at time 200
            // selects A.
            if (status.getShownCount() > 0 && status.getTimeLastShown() > latest) {
                latest = status.getTimeLastShown();
                latestStatus = status;
            }
        }
        // If no promotion was ever shown, the preference is not written and any earlier id stays
        // in place.
        if (latestStatus != null) {
            AppPreferences2.writeString("latest_selected_promotion_id", latestStatus.getPromotionId());
        }
        return TimeUtils.hoursToMillis(1);
    }

    @Override
    protected long updateStatus(Context context, BaseAccount account) {
        return updatePromotionStatus(account);
    }

    @Override
    public boolean wantToShowInternal(Context context, BaseAccount account, CardProducer.CardTrigger trigger, boolean forced) {
        boolean result = false;
        if (!CardProducer.TRIGGERS.contains(trigger)) {
            return result;
        }

        if (account == null) {
            return result;
        }

        String selectedPlanKey = AppPreferences2.getStringValue("latest_selected_promotion_id", "");
        mIntent = null;
        // The stored id must be one of the known promotion ids, so an empty or outdated value does
        // not show the reminder unless it is listed.
        if (!account.getInfo().isPayingUser() &&
                ((ArrayList) PromotionManager.getAllPromotionIds()).contains(selectedPlanKey)) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean shouldUpdateFromBackgroundTask() {
        return false;
    }
}
