/*
 * Collects timestamped text breadcrumbs in memory, grouped by a key, and appends them to numbered
 * text files named key_NNN.txt in a crumbs folder under the app's files directory. record() and
 * the recordX helpers add entries and trigger flushes. flushAll() walks every key and picks the
 * file suffix to continue from. writeBreadcrumbFile() moves on to the next suffix once a file
 * passes 50 KB, then prunes the folder to ten files. All shared state is static and most methods
 * synchronize on the class, so recording and flushing run one at a time, and once the first
 * breadcrumb is recorded a background flush also runs every 10 seconds.
 */
package app.debuglog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.util.AppComponents;
import com.evernote.util.DateFormatUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ThreadUtils;

import io.reactivex.disposables.Disposable;
import logging.Logger2;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import functionutils.RxDefaults;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Keeps breadcrumbs in memory per key and flushes them to size-limited text files
 * in the "crumbs" folder of the app's files directory.
 */
public class Breadcrumbs {

    public static final int INITIAL_SUFFIX = 0;

    protected static final Logger2 log = Logger2.forClass(Breadcrumbs.class);
    /**
     * In-memory breadcrumbs per key, iterated in insertion order by flushAll(); a key's list is
     * emptied after each write but stays in the map.
     */
    protected static LinkedHashMap<String, LinkedList> breadcrumbsByKey = new LinkedHashMap<>();
    /**
     * Last file suffix written for each key, so later flushes skip the directory scan and continue
     * in the same file.
     */
    protected static LinkedHashMap<String, Integer> suffixByKey = new LinkedHashMap<>();
    /**
     * Set while a flush started through prepareFlushToDisk() is running; flushNow() does not look
     * at it.
     */
    protected static AtomicBoolean flushInProgress = new AtomicBoolean(false);
    /**
     * Cached crumbs folder path with a trailing separator, resolved once and reused afterwards.
     */
    protected static String directoryPath;
    /**
     * Periodic flush subscription, created by the first record() call and kept afterwards.
     */
    private static Disposable flushTimer;

    /**
     * Builds "filename/mime" from a resource JSON object for delete and data breadcrumbs. A null
     * resource or a missing key throws inside the try and is logged, and the placeholder stays for
     * any part not read: a resource with only a filename "a.png" gives "a.png/MIME", and one with
     * no filename gives "FILENAME/MIME".
     */
    private static synchronized String describeResource(@Nullable JSONObject resource) {
        String filename = "FILENAME";
        String mime = "MIME";
        try {
            filename = resource.getString("filename");
            mime = resource.getString("mime");
        } catch (Exception ex) {
            log.error("recordResourceDelete - exception thrown: ", ex);
        }
        return filename + "/" + mime;
    }

    /**
     * Starts a flush on a background thread unless a flush started through prepareFlushToDisk() is
     * still running.
     */
    public static synchronized void flushAsync() {
        prepareFlushToDisk(false);
    }

    /**
     * Flushes on the calling thread without checking or setting flushInProgress, waiting for the
     * class lock if another flush holds it.
     */
    public static void flushNow() {
        flushAll();
    }

    /**
     * Appends all pending breadcrumbs of one key to the file for the given suffix and then empties
     * the list. If that file already exceeds 50 KB, the method calls itself with the next suffix,
     * so a key moves from key_003.txt to key_004.txt and so on until it finds a file under the
     * limit.
     */
    private static void writeBreadcrumbFile(final String key, int bestSuffix, final LinkedList<String> breadcrumbsForDay) {


        // Suffix 7 becomes "007" and 42 becomes "042"; from 100 on the number is used as is, so
        // 1000 gives "1000".
        String filePath;
        // zero-pad the suffix to three digits
        if (bestSuffix < 10) {
            filePath = getFilePath(key, "00" + bestSuffix);
        } else if (bestSuffix < 100) {
            filePath = getFilePath(key, "0" + bestSuffix);
        } else {
            filePath = getFilePath(key, "" + bestSuffix);
        }

        if (FileUtils2.getFileSize(filePath) > 50*1024) {
            //50Kb
            //increment the suffix if the file is too big
            log.debug("flushBreadcrumbsToDisk - for filePath at " + filePath + " file is too big; bumping overflowSuffix and trying again", null);
            writeBreadcrumbFile(key, bestSuffix + 1, breadcrumbsForDay);
            return;
        } else {
            // Remembering the suffix here lets the next flush of this key start at the file that
            // was actually used.
            suffixByKey.put(key, bestSuffix);
            StringBuilder breadcrumbText = new StringBuilder();
            for (final String breadcrumb : breadcrumbsForDay) {
                breadcrumbText.append(breadcrumb).append("\n");
            }
            log.debug("flushBreadcrumbsToDisk - breadcrumbsForDay size = " + breadcrumbsForDay.size(), null);
            try {
                // Each breadcrumb is written on its own line; a failed append is only logged, and
                // the list is cleared below either way.
                FileUtils2.appendToFile(filePath, breadcrumbText.toString());
            } catch (Exception ex) {
                log.error("flushBreadcrumbsToDisk - exception thrown: ", ex);
            }
            breadcrumbsForDay.clear();
            log.debug("flushBreadcrumbsToDisk - file size = " + MemoryUtils.formatBytes(FileUtils2.getFileSize(filePath)), null);
            // Pruning after each write keeps the folder within its file limit as new suffixes
            // create new files.
            pruneStaleBreadcrumbFiles();
        }
    }

    /**
     * Returns whatever FileUtils2 lists in the crumbs folder, or an empty list when listing yields
     * null or throws, so callers never receive null.
     */
    public static synchronized List<File> getCriticalBreadcrumbFiles() {
        try {
            List<File> filesInDirectory = FileUtils2.listFiles(getDirectoryPath(), true);
            if (filesInDirectory == null) {
                filesInDirectory = new ArrayList<>();
            }
            return filesInDirectory;
        } catch (Exception ex) {
            log.error("getCriticalBreadcrumbFiles - exception thrown: ", ex);
        }
        return new ArrayList<>();
    }

    private static synchronized String getDirectoryPath() {
        return resolveDirectoryPath(null);
    }

    /**
     * The first call decides the path: the given context's files directory, or the application
     * context when none is passed. Once the path is set, later contexts are ignored. With a files
     * directory D the result is D followed by the separator, "crumbs" and another separator.
     */
    private static synchronized String resolveDirectoryPath(@Nullable Context context) {
        if (directoryPath == null) {
            if (context == null) {
                log.warn("getDirectoryPathForBreadcrumbFiles - sDirectoryForBreadcrumbFiles and passed context was null; falling back to getApplicationContext()", null);
                context = Evernote.getAppContext();
            }
            directoryPath = String.valueOf(context.getFilesDir()) + File.separator + "crumbs" + File.separator;
        }
        return directoryPath;
    }

    /**
     * For key "k" and suffix "007" this yields the crumbs folder path followed by "k_007.txt".
     */
    private static synchronized String getFilePath(final String key, final String suffix) {
        return getDirectoryPath() + key + "_" + suffix + ".txt";
    }

    /**
     * Calling this early ties the crumbs folder to the given context, before any path lookup falls
     * back to the application context.
     */
    public static synchronized void initialize(final Context context) {
        resolveDirectoryPath(context);
    }

    /**
     * Runs under the class lock, so record() cannot add to these lists while they are being
     * iterated and written.
     */
    protected static synchronized void flushAll() {
        // Keys with no pending breadcrumbs are skipped, so only keys recorded since their last
        // write touch the disk.
        for (final Map.Entry<String, LinkedList> mapEntry : breadcrumbsByKey.entrySet()) {
            String key = mapEntry.getKey();
            LinkedList breadcrumbsForDay = mapEntry.getValue();
            if (breadcrumbsForDay == null || breadcrumbsForDay.isEmpty()) {
                continue;
            }
            int bestSuffix = 0;
            synchronized (Breadcrumbs.class) {
                if (suffixByKey.containsKey(key)) {
                    bestSuffix = suffixByKey.get(key);
                } else {
                    //before flushing for this key for the first time, get the best suffix (if it exists at all)
                    try {
                        // The last file returned for the key prefix is taken as the most recent.
                        // Its suffix is the text after the last underscore, so "k_007.txt" becomes
                        // "k_007", splits into "k" and "007", and parses to 7. If no file matches
                        // or parsing throws, the key starts at suffix 0.
                        List<File> files = FileUtils2.listFilesWithPrefix(getDirectoryPath(), key, true);
                        if (files.size() > 0) {
                            File mostRecentFile = files.get(files.size() - 1);
                            log.debug("getBestFileSuffix - most recent file = " + mostRecentFile.getName(), null);
                            //remove file type, split by "_" and take last as suffix
                            String[] splitFilename = mostRecentFile.getName().replace(".txt", "").split("_");
                            bestSuffix = Integer.parseInt(splitFilename[splitFilename.length - 1]);
                            log.debug("getBestFileSuffix - after calculation, best overflowSuffix = " + bestSuffix, null);
                        }
                    } catch (Exception ex) {
                        log.error("getBestFileSuffix - exception thrown determining filename suffix: ", ex);
                    }
                }
            }
            writeBreadcrumbFile(key, bestSuffix, breadcrumbsForDay);
        }
    }

    /**
     * Guards flushes with flushInProgress: a call made while the flag is set returns without
     * flushing. The flag is cleared in finally on both paths, so an exception in flushAll() does
     * not block later flushes.
     */
    private static void prepareFlushToDisk(final boolean synchronous) {
        if (flushInProgress.get()) {
            log.warn("prepareFlushToDisk - flush already in progress; aborting", null);
            return;
        }
        flushInProgress.set(true);
        if (synchronous) {
            try {
                flushAll();
            } catch (Exception ex) {
                log.error("prepareFlushToDisk - exception thrown: ", ex);
            } finally {
                flushInProgress.set(false);
            }
        } else {
            // The background task still has to take the class lock inside flushAll(), so it waits
            // for any running record() or synchronous flush.
            ThreadUtils.runInBackground(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                flushAll();
                            } catch (Exception ex) {
                                log.error("prepareFlushToDisk - exception thrown: ", ex);
                            } finally {
                                flushInProgress.set(false);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Keeps at most ten files in the crumbs folder by deleting from the start of the listed order.
     * With 13 files, filesToRemove is 3 and the first three listed files are deleted; with ten or
     * fewer, nothing is deleted.
     */
    private static synchronized void pruneStaleBreadcrumbFiles() {
        try {
            List<File> filesInDirectory = FileUtils2.listFiles(getDirectoryPath(), true);
            if (filesInDirectory == null) {
                log.warn("pruneStaleBreadcrumbFiles - filesInDirectory is null; aborting", null);
                return;
            }

            //TODO:  Either eliminate the breadcrumb file linked list, or figure out a way to use
            //it here for pruning

            //TODO:  Make this less static, somehow
            final int maxBreadcrumbFilesInDirectory = 10;
            if (filesInDirectory.size() > maxBreadcrumbFilesInDirectory) {
                if (AppComponents.features().isDebugLoggingEnabled()) {
                    StringBuilder filenames = new StringBuilder("pruneStaleBreadcrumbFiles - file names in directory = ");
                    for (final File file : filesInDirectory) {
                        filenames.append(file.getName()).append(", ");
                    }
                    // The substring drops the trailing ", " after the last name.
                    log.debug(filenames.toString().substring(0, filenames.length() - 2), null);
                }

                int filesToRemove = filesInDirectory.size() - maxBreadcrumbFilesInDirectory;
                int filesRemoved = 0;
                for (int ii = 0; filesRemoved < filesToRemove && ii < filesInDirectory.size(); ii++) {
                    File file = filesInDirectory.get(ii);
                    log.debug("pruneStaleBreadcrumbFiles - removing file at path = " + file.getAbsolutePath(), null);
                    FileUtils2.deleteFile(file.getPath());
                    filesRemoved++;
                }
                log.debug("pruneStaleBreadcrumbFiles - filesToRemove = " + filesToRemove + "; filesRemoved = " + filesRemoved, null);
            }
        } catch (Exception ex) {
            log.error("pruneStaleBreadcrumbFiles - exception thrown on pruning: ", ex);
        }
    }

    private static synchronized void recordDelete(@Nullable String objectType, @Nullable String context, @Nullable String extra) {
        recordObjectAction("DELETE - ", objectType, context, extra);
    }

    /**
     * Records "DELETE - trash - emptying trash" under today's key and flushes it right away.
     */
    public static synchronized void recordTrashEmptied() {
        recordDelete("trash", "emptying trash", null);
    }

    /**
     * Appends "crumb @ <current time>" to the list for the key. Non-sensitive crumbs are also
     * passed to BreadcrumbReporter, while sensitive ones go only to the local files. An
     * asynchronous flush starts when flushNow is set or when the list length reaches a multiple of
     * 100. Because a write empties the list, this means the 100th entry since the last write.
     */
    public static synchronized void record(@NonNull String crumb, String key, boolean flushNow, boolean sensitive) {
        if (flushTimer == null) {
            // flush the collected breadcrumbs every 10 seconds
            flushTimer = Observable.interval(10L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long tick) throws Exception {
                    flushAsync();
                }
            }, RxDefaults.DEFAULT_ERROR_HANDLER, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer());
        }
        if (!sensitive) {
            BreadcrumbReporter.report(crumb);
        }
        String timestampedCrumb = crumb + " @ " + DateFormatUtils.formatNow();
        if (AppComponents.features().isDebugLoggingEnabled()) {
            log.debug("record -  key = " + key + "; critical breadcrumb = " + timestampedCrumb + "; sensitiveCrumb = " + sensitive, null);
        }
        LinkedList breadcrumbs = breadcrumbsByKey.get(key);
        // A new key also prunes old files, since writing this key may add another file to the
        // folder.
        if (breadcrumbs == null) {
            breadcrumbs = new LinkedList<>();
            breadcrumbsByKey.put(key, breadcrumbs);
            pruneStaleBreadcrumbFiles();
        }
        breadcrumbs.add(timestampedCrumb);
        if (flushNow || breadcrumbs.size() % 100 == 0) {
            prepareFlushToDisk(false);
        }
    }

    public static synchronized void recordNoteDelete(@NonNull String context, @Nullable String extra) {
        recordDelete("note", context, extra);
    }

    public static synchronized void recordNotebookDelete(@NonNull String context, @Nullable String extra) {
        recordDelete("notebook", context, extra);
    }

    /**
     * Records "DATA - resource - text composer" with the resource's filename/mime appended;
     * describeResource() always returns at least "/", so this entry is always treated as
     * sensitive.
     */
    public static synchronized void recordResourceData(@Nullable JSONObject resource) {
        recordObjectAction("DATA - ", "resource", "text composer", describeResource(resource));
    }

    /**
     * Formats "prefix + type - context[ - extra]" and records it under today's date key with an
     * immediate flush, replacing an empty type or context with a placeholder. When extra is given,
     * only the text without it is reported here, and the full entry is marked sensitive so
     * record() does not report it again. For example, recordNoteDelete("sync", "x") reports
     * "DELETE - note - sync" and stores "DELETE - note - sync - x".
     */
    private static synchronized void recordObjectAction(@NonNull String prefix, @Nullable String objectType, @Nullable String context, @Nullable String extra) {
        if (TextUtils.isEmpty(objectType)) {
            objectType = "EMPTY_OBJECT_TYPE";
        }
        if (TextUtils.isEmpty(context)) {
            context = "EMPTY_CONTEXT";
        }
        String extraText;
        boolean sensitive;
        if (TextUtils.isEmpty(extra)) {
            extraText = "";
            sensitive = false;
        } else {
            extraText = " - " + extra;
            // only the part without the extra details is reported
            BreadcrumbReporter.report(prefix + objectType + " - " + context);
            sensitive = true;
        }
        record(prefix + objectType + " - " + context + extraText, DateFormatUtils.formatToday(), true, sensitive);
    }

    /**
     * Like recordResourceData(), the filename/mime extra makes this delete entry sensitive, so
     * only "DELETE - resource - text composer" is reported.
     */
    public static synchronized void recordResourceDelete(@Nullable JSONObject resource) {
        recordDelete("resource", "text composer", describeResource(resource));
    }

    /**
     * Flushes on the calling thread, unless a flush started through prepareFlushToDisk() is
     * already running, in which case it returns at once.
     */
    public static synchronized void flushSync() {
        prepareFlushToDisk(true);
    }
}
