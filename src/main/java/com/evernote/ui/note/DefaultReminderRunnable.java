/*
 * If the note already has a reminder, opens it and refreshes it; otherwise tracks the add and sets
 * a reminder one day ahead.
 */
package com.evernote.ui.note;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.evernote.client.tracker.Tracker;

public final class DefaultReminderRunnable implements Runnable {
    public DefaultReminderRunnable(SingleNoteFragment singlenotefragment) {
        fragment = singlenotefragment;
    }

    @Override
    public final void run() {
        SingleNoteFragment singlenotefragment = fragment;
        if (singlenotefragment.reminderState.hasReminder()) {
            singlenotefragment.openReminder();
            singlenotefragment.refreshReminder();
            return;
        }
        Tracker.trackEvent("reminder", "reminder_action", "add_reminder", 0L);
        SingleNoteFragment.LOG.debug("reminder: creating default reminder", null);
        // TimeUnit.DAYS.toMillis(1) is 86,400,000, so a run at time t sets the reminder to t +
        // 86,400,000 ms.
        long l = System.currentTimeMillis();
        singlenotefragment.onReminderSet(new Date(l + TimeUnit.DAYS.toMillis(1)));
    }

    public final SingleNoteFragment fragment;
}
