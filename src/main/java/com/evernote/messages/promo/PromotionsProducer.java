package com.evernote.messages.promo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.client.BaseAccount;
import com.evernote.messages.CardProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.messages.SubscriptionReminderDialogActivity;
import com.evernote.ui.NewTierCarouselActivity;

/**
 * Base of the producers whose dialog depends on promotions fetched from the service. updateStatus
 * asks the subclass to refresh at most once per time-to-live that the subclass returns.
 */
public abstract class PromotionsProducer implements CardProducer {

    private static final String PREFS = "promotions_producer";

    protected final String mName;
    /**
     * Set by a producer's check: the screen to open instead of the default one for the category
     * (null: the default), and what to tell once it was opened; both are used once by showDialog.
     */
    protected Intent mIntent;
    protected app.promotion.PromotionManager.PromotionCallback mCallback;

    protected PromotionsProducer(String name) {
        mName = name;
    }

    /**
     * Refreshes the promotion data. Returns the time in milliseconds until the next refresh, or a
     * negative value when none is known.
     */
    protected abstract long updateStatus(Context context, BaseAccount account);

    public abstract boolean wantToShowInternal(Context context, BaseAccount account, CardTrigger trigger, boolean forced);

    /** Whether the background task may call updateStatus. */
    public boolean shouldUpdateFromBackgroundTask() {
        return true;
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount account, CardTrigger trigger) {
        return wantToShowInternal(context, account, trigger, false);
    }

    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = mName + "_next_update";
        long now = System.currentTimeMillis();
        if (now < prefs.getLong(key, 0L)) {
            return;
        }
        long ttl = updateStatus(context, account);
        prefs.edit().putLong(key, ttl > 0 ? now + ttl : 0L).apply();
    }

    @Override
    public boolean showDialog(Context context, BaseAccount account, MessageTypes.CardCategory category) {
        Class<?> activity;
        if (category == MessageTypes.CardCategory.TIER_SELECTION_DIALOG) {
            activity = NewTierCarouselActivity.class;
        } else if (category == MessageTypes.CardCategory.SUBSCRIPTION_REMINDER_DIALOG) {
            activity = SubscriptionReminderDialogActivity.class;
        } else {
            return false;
        }
        Intent intent = mIntent != null ? mIntent : new Intent(context, activity);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.promotion.PromotionManager.PromotionCallback callback = mCallback;
        mIntent = null;
        mCallback = null;
        if (callback != null) {
            callback.onComplete();
        }
        return true;
    }
}
