/*
 * Keeps a process-wide, in-memory list of timestamped text entries about lifecycle callbacks,
 * activity launches, camera binding, messages and other events, so they can later be dumped as one
 * string. Each public log method builds a message and passes it to appendLogEntry, which adds the
 * time, may echo the entry to the logger, appends it, and drops the oldest entries once the list
 * grows past 220, leaving 200. dumpLog returns the entries newest first. Appending and dumping
 * both lock on the class, so a dump never sees an append half done.
 */
package app.debuglog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.util.AppComponents;
import com.evernote.util.DateFormatUtils;

import java.util.LinkedList;
import java.util.ListIterator;

public class ActivityLog {
    protected static final Logger2 LOG = Logger2.forClass(ActivityLog.class);
    /**
     * A trim starts only once an append pushes the size above this, at 221 entries. Because it
     * trims down to LOW_WATERMARK, the next trim comes 21 appends later rather than after every
     * append.
     */
    private static final int HIGH_WATERMARK = 220;
    private static final int LOW_WATERMARK = 200;
    /**
     * The oldest entry is at the head and the newest at the tail; it is only changed under the
     * class lock.
     */
    private static LinkedList<String> logEntries = new LinkedList<>();

    /**
     * Walks backwards from the tail so the newest entry comes first, and puts a newline after each
     * entry. An empty log gives "" and a non-empty one ends with a newline.
     */
    public static synchronized String dumpLog() {
        StringBuilder builder = new StringBuilder();
        ListIterator<String> listIterator = logEntries.listIterator(logEntries.size());
        while (listIterator.hasPrevious()) {
            builder.append(listIterator.previous());
            builder.append("\n");
        }
        return builder.toString();
    }

    public static void logCameraOnBind() {
        appendLogEntry("Camera - onBind");
    }

    public static void logCameraOnUnbind() {
        appendLogEntry("Camera - onUnbind");
    }

    /**
     * The shown flag is added as the text "true" or "false".
     */
    public static void logDrasaNexPost(@NonNull String str, boolean shown) {
        appendLogEntry("DrasaNex - post - " + str + " - shown = " + shown);
    }

    public static void logDrasaNexPre(@NonNull String str) {
        appendLogEntry("DrasaNex - pre - " + str);
    }

    public static void logAlert(@NonNull String str) {
        appendLogEntry("!!! - " + str);
    }

    public static void logEvent(@NonNull String str) {
        appendLogEntry("Event - " + str);
    }

    public static void logFinish(@NonNull String str) {
        appendLogEntry(str + " - finish");
    }

    public static void logCardShown(@NonNull String str) {
        appendLogEntry("MsgManager - card shown - " + str);
    }

    public static void logDialogShow(@NonNull String str) {
        appendLogEntry("MsgManager - dialog show - " + str);
    }

    public static void logNotificationShow(@NonNull String str) {
        appendLogEntry("MsgManager - notification show - " + str);
    }

    public static void logOemEngine(String str) {
        appendLogEntry("OEMEngine - " + str);
    }

    public static void logOnAttach(@NonNull String str) {
        appendLogEntry(str + " - onAttach");
    }

    /**
     * Records only whether the bundle was null, not its contents, for example "Main - onCreate -
     * null bundle = true".
     */
    public static void logOnCreate(@NonNull String str, Bundle bundle) {
        StringBuilder builder = new StringBuilder(str).append(" - onCreate - null bundle = ");
        builder.append(bundle == null);
        appendLogEntry(builder.toString());
    }

    public static void logOnDestroy(@NonNull String str) {
        appendLogEntry(str + " - onDestroy");
    }

    public static void logOnDetach(@NonNull String str) {
        appendLogEntry(str + " - onDetach");
    }

    public static void logOnNewIntent(@NonNull String str) {
        appendLogEntry(str + " - onNewIntent");
    }

    public static void logOnPause(@NonNull String str) {
        appendLogEntry(str + " - onPause");
    }

    public static void logOnResume(@NonNull String str) {
        appendLogEntry(str + " - onResume");
    }

    /**
     * The entry text reads "onSavedInstanceState", which differs from the method name; search
     * dumps for that text.
     */
    public static void logOnSaveInstanceState(@NonNull String str) {
        appendLogEntry(str + " - onSavedInstanceState");
    }

    public static void logOnStart(@NonNull String str) {
        appendLogEntry(str + " - onStart");
    }

    public static void logOnStop(@NonNull String str) {
        appendLogEntry(str + " - onStop");
    }

    /**
     * Builds one entry from the intent's component, action and data. Each part is replaced by an
     * "empty ..." marker when it is missing or empty, and a null intent adds only " - null
     * intent".
     */
    public static void logStartActivity(@NonNull String str, @Nullable Intent intent) {
        StringBuilder builder = new StringBuilder(str + " - startActivity");
        if (intent != null) {
            // The null check comes first so that toString is never called on a missing component.
            if (intent.getComponent() == null || TextUtils.isEmpty(intent.getComponent().toString())) {
                builder.append(" - empty component");
            } else {
                builder.append(" - component = ");
                builder.append(intent.getComponent());
            }
            if (TextUtils.isEmpty(intent.getAction())) {
                builder.append(" - empty action");
            } else {
                builder.append(" - action = ");
                builder.append(intent.getAction());
            }
            if (TextUtils.isEmpty(intent.getDataString())) {
                builder.append(" - empty data");
            } else {
                builder.append(" - data = ");
                builder.append(intent.getDataString());
            }
        } else {
            builder.append(" - null intent");
        }
        appendLogEntry(builder.toString());
    }

    /**
     * The timestamp follows the message, for example "Camera - onBind @ <stamp>". Holding the
     * class lock makes the append and any trim one step as far as dumpLog is concerned.
     */
    private static synchronized void appendLogEntry(@NonNull String str) {
        String entry = str + " @ " + DateFormatUtils.getDayTimeStamp();
        // The feature flag only controls the echo to the logger; the entry is kept in memory
        // either way.
        if (AppComponents.features().isDebugLoggingEnabled()) {
            LOG.log(entry, null);
        }
        logEntries.add(entry);
        // Once past the high watermark, drop the oldest entries down to the low watermark
        if (logEntries.size() > HIGH_WATERMARK) {
            trimToSize(LOW_WATERMARK);
        }
    }

    /**
     * Not synchronized itself; it is called from appendLogEntry, which already holds the class
     * lock. It removes size minus targetSize entries from the head, so 221 entries with a target
     * of 200 lose their 21 oldest, and it returns early when the list is already at or below the
     * target.
     */
    private static void trimToSize(int targetSize) {
        if (logEntries != null) {
            int size = logEntries.size() - targetSize;
            if (size <= 0) {
                return;
            }
            ListIterator<String> listIterator = logEntries.listIterator();
            for (int i = 0; i < size && listIterator.hasNext(); i++) {
                listIterator.next();
                listIterator.remove();
            }
        }
    }
}
