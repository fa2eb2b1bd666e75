package com.evernote.messages;

import android.content.Context;

import com.evernote.client.BaseAccount;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Producer of a dialog-style message (a MessageTypes.CardCategory): decides on a trigger whether
 * to show, opens it, and refreshes its state when MessageManager asks.
 */
public interface CardProducer {

    /** What caused the messages to be checked. */
    enum CardTrigger {
        BEFORE_FLE, AFTER_FLE, FROM_WIDGET, FROM_DEEP_LINK, FROM_NOTIFICATIONS, IN_NOTE, NOTE_DONE, ACTIVITY_RESULT,
        /** The main screen came up. */
        MAIN_ACTIVITY,
        OTHER
    }

    /** Triggers that come after the first-launch experience. */
    Set<CardTrigger> AFTER_TRIGGERS = Collections.unmodifiableSet(EnumSet.of(
            CardTrigger.AFTER_FLE, CardTrigger.FROM_WIDGET, CardTrigger.FROM_DEEP_LINK,
            CardTrigger.FROM_NOTIFICATIONS, CardTrigger.NOTE_DONE, CardTrigger.ACTIVITY_RESULT, CardTrigger.OTHER));

    /** Triggers on which a dialog may open over the current screen. */
    Set<CardTrigger> DIALOG_TRIGGERS = Collections.unmodifiableSet(EnumSet.of(
            CardTrigger.AFTER_FLE, CardTrigger.NOTE_DONE, CardTrigger.ACTIVITY_RESULT, CardTrigger.OTHER));

    /** The triggers the dialog producers (storage migration, subscription reminder) react to: those of {@link #DIALOG_TRIGGERS}. */
    Set<CardTrigger> TRIGGERS = DIALOG_TRIGGERS;

    /** Triggers on which a tutorial may be shown. */
    Set<CardTrigger> SHOW_TRIGGERS = Collections.unmodifiableSet(EnumSet.of(
            CardTrigger.AFTER_FLE, CardTrigger.IN_NOTE, CardTrigger.NOTE_DONE, CardTrigger.OTHER));

    boolean wantToShow(Context context, BaseAccount account, CardTrigger trigger);

    /** Opens the dialog; true when it was opened. */
    boolean showDialog(Context context, BaseAccount account, MessageTypes.CardCategory category);

    void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardId, Context context);
}
