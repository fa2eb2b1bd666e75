package calendarevent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Adds an event (with a reminder) to the user's first writable system calendar. Needs the
 * READ_CALENDAR and WRITE_CALENDAR permissions.
 */
public final class CalendarEventInserter {

    private CalendarEventInserter() {
    }

    /**
     * Inserts the event; times are epoch milliseconds (values below 10^12 are taken as seconds).
     * reminderMinutes is how long before the start the reminder fires (0 = at the start, negative =
     * no reminder).
     *
     * @return the new event's id, or -1 when no writable calendar exists or the insert failed
     */
    public static long insertEvent(Context context, String title, String description, long startTime, long endTime,
                                   int reminderMinutes) {
        long calendarId = findWritableCalendar(context.getContentResolver());
        if (calendarId < 0) {
            return -1;
        }
        long start = toMillis(startTime);
        long end = toMillis(endTime);
        if (end < start) {
            end = start;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, reminderMinutes >= 0 ? 1 : 0);
        Uri uri;
        try {
            uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        } catch (SecurityException | IllegalArgumentException e) {
            return -1;
        }
        if (uri == null) {
            return -1;
        }
        long eventId = Long.parseLong(uri.getLastPathSegment());
        if (reminderMinutes >= 0) {
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            try {
                context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            } catch (SecurityException | IllegalArgumentException ignored) {
                // the event itself was added
            }
        }
        return eventId;
    }

    private static long toMillis(long time) {
        return time < 1_000_000_000_000L ? time * 1000L : time;
    }

    /** The primary (else first) calendar the user can write to, or -1. */
    private static long findWritableCalendar(ContentResolver resolver) {
        String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY};
        String selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=" + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR
                + " AND " + CalendarContract.Calendars.VISIBLE + "=1";
        long first = -1;
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, projection, selection, null, null)) {
            if (cursor == null) {
                return -1;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (first < 0) {
                    first = id;
                }
                if (!cursor.isNull(1) && cursor.getInt(1) == 1) {
                    return id;
                }
            }
        } catch (SecurityException e) {
            return -1;
        }
        return first;
    }
}
