/*
 * Stores per-message state (CardState, shown and dismiss counts, last-shown time, a producer's own
 * time) in one shared-preferences file, under keys made of the message's id plus a fixed suffix,
 * and decides what to show from it. Every write goes through one pending Editor; a write either
 * applies it in the background or commits it at once. refreshMessages lets producers update their
 * stored states. processLocalMessages posts notifications that may still show. showDialog and
 * showCard open a dialog only when its state and its producer allow it. Posted notifications send
 * taps and dismissals to MessageReceiver, which reports back through markShown and
 * notificationDismissed.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import logging.Logger2;

/**
 * Keeps the state of every message (cards, notifications and dialog categories): its CardState,
 * how often it was shown and dismissed, and when it was last shown. The state lives in shared
 * preferences under each message's id. On a trigger it asks the producers whether they want to
 * show and opens the first one that does.
 */
public class MessageManager {

    public static final Logger2 LOGGER = Logger2.forClass(MessageManager.class);

    /** Broadcast sent when the set or state of the cards changed, so card lists can reload. */
    public static final String ACTION_CARDS_CHANGED = "com.evernote.action.MESSAGE_CARDS_CHANGED";

    /**
     * Keys are the message's id followed by a suffix; for an id "x" the state is stored under
     * "x_state" and the shown count under "x_shown_count".
     */
    private static final String PREFS = "message_manager";
    private static final String KEY_STATE = "_state";
    private static final String KEY_SHOWN_COUNT = "_shown_count";
    private static final String KEY_DISMISS_COUNT = "_dismiss_count";
    private static final String KEY_TIME_LAST_SHOWN = "_time_last_shown";
    private static final String KEY_TIME = "_time";
    /**
     * Unlike the others, this key is global rather than per message; it reads as true until set.
     */
    private static final String KEY_CARDS_ENABLED = "cards_enabled";

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still build
     * only one instance.
     */
    private static MessageManager sInstance;

    private final Context mContext;
    /**
     * Created on the first write and then reused for every later write; apply and commit only push
     * out what has been put on it since.
     */
    private SharedPreferences.Editor mPendingEdits;

    protected MessageManager(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // Activity passed in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager(Evernote.getEvernoteApplicationContext());
        }
        return sInstance;
    }

    /** Blocks a message (BLOCKED) or lets it show again (NOT_SHOWN); states past showing stay. */
    public static void setEnabled(MessageTypes.CardIdentifier id, boolean enabled) {
        // Only two transitions happen: BLOCKED becomes NOT_SHOWN when enabling, and NOT_SHOWN
        // becomes BLOCKED when disabling. For example, a SHOWN message stays SHOWN when disabled.
        // The change is applied in the background.
        MessageManager manager = getInstance();
        MessageTypes.CardState state = manager.getCardState(id);
        if (enabled) {
            if (state == MessageTypes.CardState.BLOCKED) {
                manager.setCardState(id, MessageTypes.CardState.NOT_SHOWN, false);
            }
        } else if (state == MessageTypes.CardState.NOT_SHOWN) {
            manager.setCardState(id, MessageTypes.CardState.BLOCKED, false);
        }
    }

    /**
     * Same as setEnabled.
     */
    public static void setShouldShow(MessageTypes.CardIdentifier id, boolean shouldShow) {
        setEnabled(id, shouldShow);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized with write and saveState, so all callers put their edits on the same Editor.
     */
    private synchronized SharedPreferences.Editor editor() {
        if (mPendingEdits == null) {
            mPendingEdits = prefs().edit();
        }
        return mPendingEdits;
    }

    /**
     * commitNow writes to storage synchronously through saveState; otherwise apply writes in the
     * background. With no Editor yet, nothing is written.
     */
    private synchronized void write(boolean commitNow) {
        if (commitNow) {
            saveState();
        } else if (mPendingEdits != null) {
            mPendingEdits.apply();
        }
    }

    /** Writes the pending state to storage now. */
    public synchronized void saveState() {
        // Blocks until the write finishes; the result of commit is ignored.
        if (mPendingEdits != null) {
            mPendingEdits.commit();
        }
    }

    // ---- state ----

    public MessageTypes.CardState getCardState(MessageTypes.CardIdentifier id) {
        // A missing key reads as NOT_SHOWN. A stored name that CardState does not have is logged
        // and also reads as NOT_SHOWN.
        String name = prefs().getString(id.getId() + KEY_STATE, null);
        if (name != null) {
            try {
                return MessageTypes.CardState.valueOf(name);
            } catch (IllegalArgumentException e) {
                LOGGER.error("getCardState - unknown state " + name, e);
            }
        }
        return MessageTypes.CardState.NOT_SHOWN;
    }

    public MessageTypes.CardState getState(MessageTypes.CardIdentifier id) {
        return getCardState(id);
    }

    /**
     * A CardCategory is passed as a CardIdentifier, so dialogs share the same key scheme as cards
     * and notifications.
     */
    public MessageTypes.CardState getDialogState(MessageTypes.CardCategory category) {
        return getCardState(category);
    }

    /** Sets the state; commitNow writes it to storage at once. */
    public void setCardState(MessageTypes.CardIdentifier id, MessageTypes.CardState state, boolean commitNow) {
        editor().putString(id.getId() + KEY_STATE, state.name());
        // Only these two states stamp the last-shown time; the shown count is left alone, unlike
        // recordShown.
        if (state == MessageTypes.CardState.SHOWN || state == MessageTypes.CardState.FORCE_SHOWN) {
            editor().putLong(id.getId() + KEY_TIME_LAST_SHOWN, System.currentTimeMillis());
        }
        write(commitNow);
    }

    public void setState(MessageTypes.CardIdentifier id, MessageTypes.CardState state, boolean commitNow) {
        setCardState(id, state, commitNow);
    }

    public void setState(MessageTypes.CardIdentifier id, MessageTypes.CardState state) {
        setCardState(id, state, false);
    }

    public void updateCardState(MessageTypes.CardIdentifier id, MessageTypes.CardState state) {
        setCardState(id, state, false);
    }

    public void updateCardState(MessageTypes.CardIdentifier id, MessageTypes.CardState state, boolean commitNow) {
        setCardState(id, state, commitNow);
    }

    /** Sets state, shown count and time last shown together (a reset passes 0, 0). */
    public void updateCardState(MessageTypes.CardIdentifier id, MessageTypes.CardState state, int shownCount, long timeLastShown) {
        // Writes the given time as it is and does not stamp the clock, even for SHOWN; passing 0,
        // 0 clears count and time without removing the keys.
        editor().putString(id.getId() + KEY_STATE, state.name())
                .putInt(id.getId() + KEY_SHOWN_COUNT, shownCount)
                .putLong(id.getId() + KEY_TIME_LAST_SHOWN, timeLastShown);
        write(false);
    }

    public void updateState(MessageTypes.CardIdentifier id, MessageTypes.CardState state, boolean commitNow) {
        setCardState(id, state, commitNow);
    }

    public void updateStatus(MessageTypes.CardIdentifier id, MessageTypes.CardState state, boolean commitNow) {
        setCardState(id, state, commitNow);
    }

    public void updateCategoryState(MessageTypes.CardCategory category, MessageTypes.CardState state) {
        setCardState(category, state, false);
    }

    /** Records a state the user reached and writes it at once. */
    public void recordState(MessageTypes.CardIdentifier id, MessageTypes.CardState state) {
        setCardState(id, state, true);
    }

    // ---- counts and times ----

    public int getShownCount(MessageTypes.CardIdentifier id) {
        // Reads 0 for a message that was never counted or has been reset.
        return prefs().getInt(id.getId() + KEY_SHOWN_COUNT, 0);
    }

    public int getCardShownCount(MessageTypes.CardIdentifier id) {
        return getShownCount(id);
    }

    public void setShownCount(MessageTypes.CardIdentifier id, int count) {
        editor().putInt(id.getId() + KEY_SHOWN_COUNT, count);
        write(false);
    }

    public void setCardCount(MessageTypes.CardIdentifier id, int count) {
        setShownCount(id, count);
    }

    public int getDismissCount(MessageTypes.CardIdentifier id) {
        return prefs().getInt(id.getId() + KEY_DISMISS_COUNT, 0);
    }

    public long getTimeLastShown(MessageTypes.CardIdentifier id) {
        return prefs().getLong(id.getId() + KEY_TIME_LAST_SHOWN, 0L);
    }

    public long getLastShownTime(MessageTypes.CardIdentifier id) {
        return getTimeLastShown(id);
    }

    public long getCardTimeLastShown(MessageTypes.CardIdentifier id) {
        return getTimeLastShown(id);
    }

    public void setTimeLastShown(MessageTypes.CardIdentifier id, long time) {
        editor().putLong(id.getId() + KEY_TIME_LAST_SHOWN, time);
        write(false);
    }

    /** A time a producer keeps for its message (e.g. when it became eligible). */
    public long getTime(MessageTypes.CardIdentifier id) {
        return prefs().getLong(id.getId() + KEY_TIME, 0L);
    }

    public void setTime(MessageTypes.CardIdentifier id, long time) {
        editor().putLong(id.getId() + KEY_TIME, time);
        write(false);
    }

    /** Marks one showing: state SHOWN, count and time updated. */
    private void recordShown(MessageTypes.CardIdentifier id) {
        // The count is read from prefs and written back plus one, so a count of 2 becomes 3.
        // State, count and time go out in one synchronous commit.
        editor().putString(id.getId() + KEY_STATE, MessageTypes.CardState.SHOWN.name())
                .putInt(id.getId() + KEY_SHOWN_COUNT, getShownCount(id) + 1)
                .putLong(id.getId() + KEY_TIME_LAST_SHOWN, System.currentTimeMillis());
        write(true);
    }

    // ---- reset ----

    /** Forgets everything stored for one message. */
    public void reset(MessageTypes.CardIdentifier id) {
        // After this, reads give NOT_SHOWN, counts of 0 and times of 0L, as for a message never
        // seen.
        editor().remove(id.getId() + KEY_STATE)
                .remove(id.getId() + KEY_SHOWN_COUNT)
                .remove(id.getId() + KEY_DISMISS_COUNT)
                .remove(id.getId() + KEY_TIME_LAST_SHOWN)
                .remove(id.getId() + KEY_TIME);
        write(true);
    }

    /** Forgets the stored state of all cards and/or all notifications and dialogs. */
    public void reset(boolean cards, boolean others) {
        // Each identifier's reset commits on its own. The cards-enabled flag is not touched.
        if (cards) {
            for (MessageTypes.CardType type : MessageTypes.CardType.values()) {
                reset(type);
            }
        }
        if (others) {
            for (MessageTypes.NotificationType type : MessageTypes.NotificationType.values()) {
                reset(type);
            }
            for (MessageTypes.CardCategory category : MessageTypes.CardCategory.values()) {
                reset(category);
            }
        }
        // The broadcast goes out even when both flags are false.
        notifyCardsChanged();
    }

    public void setCardsEnabled(boolean enabled) {
        editor().putBoolean(KEY_CARDS_ENABLED, enabled);
        write(false);
    }

    public boolean areCardsEnabled() {
        return prefs().getBoolean(KEY_CARDS_ENABLED, true);
    }

    // ---- cards ----

    /** Lets a card show again (NOT_SHOWN) unless the user already finished it. */
    public void enableCard(MessageTypes.CardType card, BaseAccount account) {
        // COMPLETE and DISMISSED_FOREVER are final here. Every other state, BLOCKED and
        // USER_DISMISSED included, goes back to NOT_SHOWN.
        MessageTypes.CardState state = getCardState(card);
        if (state != MessageTypes.CardState.COMPLETE && state != MessageTypes.CardState.DISMISSED_FOREVER) {
            setCardState(card, MessageTypes.CardState.NOT_SHOWN, false);
            // Only broadcasts; the card and account are not used.
            notifyCardChanged(card, account);
        }
    }

    /**
     * Dismisses a card: USER_DISMISSED when the user did it, else DISMISSED; counts the dismissal
     * and tells the producer (silent: no tracking).
     */
    public void dismissCard(BaseAccount account, MessageTypes.CardType card, boolean byUser, boolean silent) {
        // A null card does nothing: nothing is written and nothing is broadcast.
        if (card == null) {
            return;
        }
        // State and dismiss count are committed together, so a second dismissal moves the count
        // from 1 to 2.
        editor().putString(card.getId() + KEY_STATE,
                        (byUser ? MessageTypes.CardState.USER_DISMISSED : MessageTypes.CardState.DISMISSED).name())
                .putInt(card.getId() + KEY_DISMISS_COUNT, getDismissCount(card) + 1);
        write(true);
        // The producer hears about the dismissal only when it exists and an account is given; the
        // broadcast goes out in any case.
        MessageCardProducer producer = card.getCardProducer();
        if (producer != null && account != null) {
            producer.dismissed(mContext, account, card, silent);
        }
        notifyCardsChanged();
    }

    public void dismissCard(BaseAccount account, MessageTypes.CardType card, boolean byUser) {
        dismissCard(account, card, byUser, false);
    }

    /**
     * The two-argument forms count as a user dismissal that is tracked.
     */
    public void dismissCard(MessageTypes.CardType card, BaseAccount account) {
        dismissCard(account, card, true, false);
    }

    public void markCardDismissed(MessageTypes.CardType card, BaseAccount account) {
        dismissCard(account, card, true, false);
    }

    public void dismiss(BaseAccount account, MessageTypes.CardType card, boolean byUser) {
        dismissCard(account, card, byUser, false);
    }

    public void setDismissed(BaseAccount account, MessageTypes.CardType card, boolean byUser) {
        dismissCard(account, card, byUser, false);
    }

    public void setCardDismissed(BaseAccount account, MessageTypes.CardType card, boolean byUser) {
        dismissCard(account, card, byUser, false);
    }

    /**
     * Despite its name, this dismisses the card exactly as dismissCard does.
     */
    public void updateCard(BaseAccount account, MessageTypes.CardType card, boolean byUser) {
        dismissCard(account, card, byUser, false);
    }

    /** Marks a card shown and tells its producer. */
    public void cardShown(Context context, BaseAccount account, MessageTypes.CardType card) {
        // The SHOWN state and the new count are committed before the producer is told. A null card
        // throws here.
        recordShown(card);
        MessageCardProducer producer = card.getCardProducer();
        if (producer != null) {
            producer.shown(context, account, card);
        }
    }

    public void notifyCardChanged(MessageTypes.CardType card, BaseAccount account) {
        notifyCardsChanged();
    }

    public void notifyCardsChanged() {
        // Limits delivery to receivers in this app's own package.
        mContext.sendBroadcast(new Intent(ACTION_CARDS_CHANGED).setPackage(mContext.getPackageName()));
    }

    public void refreshCards() {
        notifyCardsChanged();
    }

    // ---- producers' status ----

    /** Lets every producer update the state of its messages for the current account. */
    public void refresh() {
        refreshMessages(true, true);
    }

    public void refreshMessages(boolean cards, boolean others) {
        // Without an account, producers are not asked, nothing is saved and nothing is broadcast.
        BaseAccount account = currentAccount();
        if (account == null) {
            return;
        }
        if (cards) {
            for (MessageTypes.CardType type : MessageTypes.CardType.values()) {
                try {
                    // Each producer's exception, a NullPointerException from a missing producer
                    // included, is logged, and the loop goes on with the next type.
                    type.getCardProducer().updateStatus(this, account, type, mContext);
                } catch (Exception e) {
                    LOGGER.error("refreshMessages - card " + type.name(), e);
                }
            }
        }
        if (others) {
            for (MessageTypes.NotificationType type : MessageTypes.NotificationType.values()) {
                try {
                    type.getNotificationProducer().updateStatus(this, account, type, mContext);
                } catch (Exception e) {
                    LOGGER.error("refreshMessages - notification " + type.name(), e);
                }
            }
            for (MessageTypes.CardCategory category : MessageTypes.CardCategory.values()) {
                // Categories without a producer have no status to update.
                CardProducer producer = category.getProducer();
                if (producer == null) {
                    continue;
                }
                try {
                    producer.updateStatus(this, account, category, mContext);
                } catch (Exception e) {
                    LOGGER.error("refreshMessages - dialog " + category.name(), e);
                }
            }
        }
        // Commits whatever the producers put on the editor in one write, then lets card lists
        // reload.
        saveState();
        notifyCardsChanged();
    }

    /** Messages decided on this device (cards and notifications). */
    public void processLocalMessages(Context context) {
        refreshMessages(true, false);
        BaseAccount account = currentAccount();
        if (account == null) {
            return;
        }
        for (MessageTypes.NotificationType type : MessageTypes.NotificationType.values()) {
            // Only NOT_SHOWN and FORCE_SHOWN may post. A max of 0 or less means no cap; with a max
            // of 3 and a shown count of 3 the type is skipped.
            if (!waitsToShow(getCardState(type))) {
                continue;
            }
            int max = type.getMaxCount();
            if (max > 0 && getShownCount(type) >= max) {
                continue;
            }
            try {
                // The loop does not stop at the first post, so several notification types can be
                // posted in one pass.
                if (type.getNotificationProducer().wantToShow(context, account, type)) {
                    showNotification(account, type);
                }
            } catch (Exception e) {
                LOGGER.error("processLocalMessages - " + type.name(), e);
            }
        }
    }

    /** Messages whose state comes from the service (promotions, dialogs). */
    public void processServerMessages(Context context) {
        // Only producer statuses are updated here; nothing is shown.
        refreshMessages(false, true);
    }

    public void onBootCompleted() {
        processLocalMessages(mContext);
    }

    // ---- notifications ----

    /** Builds the notification with its producer and posts it; returns whether it was posted. */
    public boolean showNotification(BaseAccount account, MessageTypes.NotificationType type) {
        // A null notification or a missing NotificationManager returns false before anything is
        // recorded.
        Notification notification = type.getNotificationProducer().buildNotification(mContext, account, type);
        if (notification == null) {
            return false;
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }
        // Taps and dismissals come back through MessageReceiver ("content:<id>" carries the
        // original tap intent along, any other scheme is a dismissal).
        int id = type.getNotificationId();
        // The original tap intent travels as an extra. Both PendingIntents use the notification id
        // as their request code; their different data URIs keep them apart, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an earlier one.
        if (notification.contentIntent != null) {
            Intent tap = receiverIntent(account, "content:" + id).putExtra("CONTENT_TAP", notification.contentIntent);
            notification.contentIntent = PendingIntent.getBroadcast(mContext, id, tap,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        notification.deleteIntent = PendingIntent.getBroadcast(mContext, id, receiverIntent(account, "dismiss:" + id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posting with the type's id replaces an earlier post of the same type. recordShown then
        // sets SHOWN, so later passes skip the type until its state returns to NOT_SHOWN or
        // FORCE_SHOWN.
        nm.notify(id, notification);
        recordShown(type);
        return true;
    }

    private Intent receiverIntent(BaseAccount account, String data) {
        // The explicit class sends the intent to MessageReceiver alone; the account is attached
        // only when one is given.
        Intent intent = new Intent(MessageReceiver.ACTION_NOTIFICATION, Uri.parse(data)).setClass(mContext, MessageReceiver.class);
        if (account != null) {
            AppComponents.accountManager().putAccountExtra(intent, account);
        }
        return intent;
    }

    /** The shown notification has nothing left to show: take it down and let a later one show. */
    public void markShown(BaseAccount account, MessageTypes.NotificationType type) {
        // Going back to NOT_SHOWN makes the type eligible again, but the shown count is kept, so
        // getMaxCount still limits later posts.
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(type.getNotificationId());
        }
        setCardState(type, MessageTypes.CardState.NOT_SHOWN, true);
    }

    public void notificationDismissed(MessageTypes.NotificationType type) {
        // Unlike dismissCard, no producer is told and no broadcast is sent; state and count are
        // committed together.
        editor().putString(type.getId() + KEY_STATE, MessageTypes.CardState.DISMISSED.name())
                .putInt(type.getId() + KEY_DISMISS_COUNT, getDismissCount(type) + 1);
        write(true);
    }

    public void unknownNotificationDismissed() {
        LOGGER.debug("unknownNotificationDismissed - no message to update", null);
    }

    // ---- dialogs on triggers ----

    /** Opens the given dialog if its state allows and its producer wants to show it. */
    public boolean showDialog(Context context, BaseAccount account, MessageTypes.CardCategory category, CardProducer.CardTrigger trigger) {
        // Without a category, an account, a login or a producer, nothing is shown.
        if (category == null || account == null || !account.isLoggedIn()) {
            return false;
        }
        CardProducer producer = category.getProducer();
        if (producer == null) {
            return false;
        }
        MessageTypes.CardState state = getCardState(category);
        // SHOWING blocks a second open while one is up. SHOWN, DISMISSED and USER_DISMISSED pass
        // this check, so a directly requested dialog can open again after being closed.
        if (state == MessageTypes.CardState.COMPLETE || state == MessageTypes.CardState.BLOCKED
                || state == MessageTypes.CardState.DISMISSED_FOREVER || state == MessageTypes.CardState.SHOWING) {
            return false;
        }
        if (!producer.wantToShow(context, account, trigger)) {
            return false;
        }
        // The dialog counts as shown only when the producer reports that it opened it.
        if (producer.showDialog(context, account, category)) {
            recordShown(category);
            return true;
        }
        return false;
    }

    /** A card or notification in this state may still be shown by the automatic passes. */
    private static boolean waitsToShow(MessageTypes.CardState state) {
        return state == MessageTypes.CardState.NOT_SHOWN || state == MessageTypes.CardState.FORCE_SHOWN;
    }

    /** Opens the given dialog, or with none given the first dialog that wants to show. */
    public boolean showCard(Context context, BaseAccount account, MessageTypes.CardCategory category, CardProducer.CardTrigger trigger) {
        // A named category skips the cards-enabled flag and the waitsToShow check; only the checks
        // in showDialog apply.
        if (category != null) {
            return showDialog(context, account, category, trigger);
        }
        if (!areCardsEnabled()) {
            return false;
        }
        // Candidates are tried in CardCategory declaration order and the first that opens wins.
        // For example, if the first is SHOWN it is skipped, and if the second declines, the third
        // can still open. An exception is logged and the next candidate is tried.
        for (MessageTypes.CardCategory candidate : MessageTypes.CardCategory.values()) {
            if (!waitsToShow(getCardState(candidate))) {
                continue;
            }
            try {
                if (showDialog(context, account, candidate, trigger)) {
                    return true;
                }
            } catch (Exception e) {
                LOGGER.error("showCard - " + candidate.name(), e);
            }
        }
        return false;
    }

    public boolean showMessage(Activity activity, BaseAccount account, MessageTypes.CardCategory category, CardProducer.CardTrigger trigger) {
        return showCard(activity, account, category, trigger);
    }

    public boolean triggerCards(Context context, BaseAccount account, MessageTypes.CardCategory category, CardProducer.CardTrigger trigger) {
        return showCard(context, account, category, trigger);
    }

    public boolean checkCardTriggers(Context context, BaseAccount account, MessageTypes.CardCategory category, CardProducer.CardTrigger trigger) {
        return showCard(context, account, category, trigger);
    }

    /**
     * A null category makes showCard try every category.
     */
    public boolean triggerCard(Context context, BaseAccount account, CardProducer.CardTrigger trigger) {
        return showCard(context, account, null, trigger);
    }

    public boolean checkTrigger(Context context, BaseAccount account, CardProducer.CardTrigger trigger) {
        return showCard(context, account, null, trigger);
    }

    private static BaseAccount currentAccount() {
        try {
            // Any exception from the account manager becomes null, which callers handle as having
            // no account.
            return AppComponents.accountManager().currentAccount();
        } catch (Exception e) {
            LOGGER.error("currentAccount - no account", e);
            return null;
        }
    }
}
