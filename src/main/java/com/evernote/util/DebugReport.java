/*
 * Writes the facts that go with a user's log or problem report, and wraps debug logging.
 * buildDebugInfo writes one "Name: value" line each for date, app version, device, OS, locale,
 * every entry put with putMetadata, and optionally the accounts; buildReport and the zip builders
 * reuse it or the text made from it. buildLogZip writes the report text first and then the app's
 * log files into a zip in the cache folder, and collectEnmlFile adds a note title to the text
 * before handing it on. The metadata map is shared static state, read and written under the class
 * lock. Because DEBUG is false, logIfDebug never logs and logDetails depends only on the
 * content-logging feature.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.evernote.client.BaseAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.tsd.ReportRequest;
import logging.Logger2;

/**
 * Builds the debug information users send with logs and data-loss reports, and small logging
 * helpers that only write in debug mode.
 */
public final class DebugReport {
    private static final String TAG = "DebugReport";

    /**
     * A compile-time false, so code guarded by it alone never runs.
     */
    public static final boolean DEBUG = false;
    public static final boolean ENABLED = DEBUG;
    /**
     * Falls back to "\n" when the system property is absent.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * Insertion order is kept so report lines appear in the order they were put; putting a key
     * again replaces its value in the same place.
     */
    private static final Map<String, String> METADATA = new LinkedHashMap<>();

    private DebugReport() {
    }

    // ----------------------------- logging -----------------------------

    public static void debugLog(Logger2 logger, String message) {
        // Always logs at debug level without a throwable; logDebug and log only forward here.
        logger.debug(message, null);
    }

    public static void logDebug(Logger2 logger, String message) {
        debugLog(logger, message);
    }

    public static void log(Logger2 logger, String message) {
        debugLog(logger, message);
    }

    /** Logs only in debug mode (the message may hold user content). */
    public static void logIfDebug(Logger2 logger, String message) {
        if (DEBUG) {
            debugLog(logger, message);
        }
    }

    /** Logs the method, and its details only when content logging is allowed. */
    public static void logDetails(Logger2 logger, String method, String details) {
        // For method "save" and details "title=x" the line is "save title=x" when content logging
        // is allowed, otherwise just "save".
        if (DEBUG || AppComponents.features().allowsContentLogging()) {
            logger.debug(method + " " + details, null);
        } else {
            logger.debug(method, null);
        }
    }

    public static void logWithDetail(Logger2 logger, String method, String details) {
        logDetails(logger, method, details);
    }

    /**
     * Warn level, so the stack trace is written with the message.
     */
    public static void printDebugTrace(Throwable t) {
        Log.w(TAG, "printDebugTrace", t);
    }

    // ----------------------------- intents -----------------------------

    public static String intentToString(Intent intent) {
        // Gives the text "null" instead of throwing.
        if (intent == null) {
            return "null";
        }
        // Flags are shown in hex, e.g. FLAG_ACTIVITY_NEW_TASK as "0x10000000".
        StringBuilder sb = new StringBuilder("Intent{action=").append(intent.getAction())
                .append(", data=").append(intent.getData())
                .append(", type=").append(intent.getType())
                .append(", component=").append(intent.getComponent())
                .append(", flags=0x").append(Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(", extras={");
            boolean first = true;
            // Extras come out as key=value pairs, comma-separated, each value through its
            // toString.
            for (String key : extras.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(extras.get(key));
            }
            sb.append('}');
        }
        // Closes the brace opened by "Intent{".
        return sb.append('}').toString();
    }

    public static String describeIntent(Intent intent) {
        return intentToString(intent);
    }

    // ----------------------------- report -----------------------------

    /** Extra facts (e.g. the WebView version) that go into every debug report. */
    public static synchronized void putMetadata(String key, String value) {
        // A static synchronized method locks the class, the same lock buildDebugInfo takes while
        // reading the map.
        METADATA.put(key, value);
    }

    /** Device, app and account facts, one per line. */
    public static String buildDebugInfo(Context context, boolean includeAccounts) {
        StringBuilder sb = new StringBuilder();
        // The zone offset is included, e.g. "+0100", so times from different devices can be
        // compared.
        sb.append("Date: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date())).append(LINE_SEPARATOR);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("App: ").append(context.getPackageName()).append(' ').append(info.versionName)
                    .append(" (").append(info.getLongVersionCode()).append(')').append(LINE_SEPARATOR);
        } catch (Exception e) {
            sb.append("App: ").append(context.getPackageName()).append(LINE_SEPARATOR);
        }
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" (").append(Build.DEVICE).append(')').append(LINE_SEPARATOR);
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(')').append(LINE_SEPARATOR);
        sb.append("Locale: ").append(Locale.getDefault()).append(LINE_SEPARATOR);
        // Holding the class lock keeps a concurrent putMetadata from changing the map while it is
        // read.
        synchronized (DebugReport.class) {
            for (Map.Entry<String, String> e : METADATA.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append(LINE_SEPARATOR);
            }
        }
        if (includeAccounts) {
            try {
                // One line per account with its user ID; any failure becomes a single "Accounts:
                // unavailable" line so the rest of the report is still returned.
                for (BaseAccount account : AppComponents.accountManager().getAccounts(true)) {
                    sb.append("Account: ").append(account.getUserId()).append(LINE_SEPARATOR);
                }
            } catch (Exception e) {
                sb.append("Accounts: unavailable (").append(e).append(')').append(LINE_SEPARATOR);
            }
        }
        return sb.toString();
    }

    /** Zips the report text and the app's log files into the cache folder; null on failure. */
    public static File buildLogZip(Context context, CharSequence report) {
        // The millisecond in the name keeps successive zips apart unless two calls fall in the
        // same millisecond.
        File zip = new File(context.getCacheDir(), "logs_" + System.currentTimeMillis() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The report is the first entry, ahead of the log files.
            addText(out, "report.txt", report.toString());
            File logDir = new File(context.getFilesDir(), "logs");
            // listFiles gives null when the log folder is missing; the zip then holds only the
            // report.
            File[] logs = logDir.listFiles();
            if (logs != null) {
                for (File log : logs) {
                    // Subfolders are skipped; each file is stored as "logs/" plus its name.
                    if (log.isFile()) {
                        out.putNextEntry(new ZipEntry("logs/" + log.getName()));
                        out.write(FileUtils2.readBytes(log));
                        out.closeEntry();
                    }
                }
            }
            return zip;
        } catch (IOException e) {
            Log.w(TAG, "buildLogZip failed", e);
            // A half-written zip is removed so no broken file is left in the cache.
            zip.delete();
            return null;
        }
    }

    /** Zips the report for a note problem; the note's title is named when asked. Null on failure. */
    public static File collectEnmlFile(BaseAccount account, Context context, String report, String noteTitle, boolean includeNote) {
        StringBuilder text = new StringBuilder(report);
        // The title goes after the report text and only when asked for and present.
        if (includeNote && noteTitle != null) {
            text.append("Note: ").append(noteTitle).append(LINE_SEPARATOR);
        }
        return buildLogZip(context, text);
    }

    /** A support report for a note of the account, carrying the debug information. */
    public static ReportRequest buildReport(BaseAccount account, Context context, String noteGuid, boolean isLinked) {
        ReportRequest request = new ReportRequest();
        try {
            request.setApplicationVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            // Without package info the version stays unset, but the request is still returned.
            Log.w(TAG, "buildReport: no package info", e);
        }
        request.setOsInfo(Build.VERSION.RELEASE);
        request.setDeviceInfo(Build.DEVICE);
        // The debug info without accounts, then "Note: " and the guid, with " (linked)" for a
        // linked note.
        request.setIssueDescription(buildDebugInfo(context, false) + "Note: " + noteGuid + (isLinked ? " (linked)" : ""));
        return request;
    }

    private static void addText(ZipOutputStream out, String name, String text) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        // Text entries are written as UTF-8.
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
