/*
 * Checks free storage against a 100 MB floor, frees cached account data when below it, and formats
 * byte counts for display. queryAvailableSpace supplies free space for these checks: it picks
 * internal or external storage, lets a test preference override it in non-release builds, and
 * returns -1 when the figure can't be read. clearCacheIfNeeded2 clears inactive accounts first and
 * the active one only if still needed, then raises the LowDeviceMemory preference read by
 * isLowDeviceMemory. enoughMemoryToContinue2 and enoughMemoryOrThrow2 build on it, rechecking
 * space afterwards and notifying or throwing when it is still short.
 */
package com.evernote.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.ProviderUtils;
import com.obnevio.evertask.R;

import logging.Logger2;
import buildinfo.BuildInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This is a class for interacting with the Android system
 */
public class MemoryUtils {

    /**
     * Minimum free space (100 MB)
     */
    static private final long MIN_FREE_SPACE = 100 * 1024 * 1024;
    protected static final Logger2 LOG = Logger2.forClass(MemoryUtils.class);
    /**
     * Unit labels indexed by the power of 1024 they stand for: 0 is bytes, 1 KB, 2 MB, 3 GB, 4 TB.
     * The format methods below rely on this order.
     */
    static final int[] SIZE_UNIT_STRINGS = {
            R.string.size_unit_bytes,
            R.string.size_unit_kb,
            R.string.size_unit_mb,
            R.string.size_unit_gb,
            R.string.size_unit_tb,
    };

    /**
     * Names searched for in the top output by dumpMemoryInfo; a line is logged only when its last
     * token equals one of these, ignoring case.
     */
    private static final String[] PROCESS_NAMES = new String[]{
            "com.evernote",
            "com.evernote:camera",
    };

    /**
     * clear cache data if the space is less than minimun
     */
    public static boolean clearCacheIfNeeded2(Context context) {
        // Without a signed-in account there are no account caches to clear, so the method reports
        // that it did nothing.
        if (!AppComponents.accountManager().isLoggedIn()) {
            return false;
        }

        long freeSpace = MemoryUtils.getAvailableSpace();
        // A negative value means free space could not be read; it is treated like enough space, so
        // nothing is cleared on an unknown reading.
        if (freeSpace < 0 || freeSpace >= MemoryUtils.MIN_FREE_SPACE) {
            return false;
        }

        // clean all db
        BaseAccount activeAccount = AppComponents.accountManager().getActiveAccount();
        // Becomes true once any inactive account has been visited, even if its clearCache call
        // threw, because those exceptions are swallowed.
        boolean clearResult = false;

        // clean all inactive account
        Iterator iterator = android.support.v4.media.b_2.accountsIterator();
        while (iterator.hasNext()) {
            BaseAccount account = (BaseAccount) iterator.next();
            // Only accounts whose user id differs from the active one are cleared in this loop, so
            // the active account's data survives if this alone frees enough room.
            if (activeAccount.getUserId() != account.getUserId()) {
                try {
                    ProviderUtils.clearCache(context, account, false, null);
                } catch (Exception ignored) {
                }
                clearResult = true;
            }
        }
        boolean cleanActive;
        // Space is rechecked only if other accounts were cleared. For example, 80 MB free rising
        // to 120 MB leaves the active account alone, while staying at 90 MB clears it too. With no
        // inactive accounts, the active one is cleared straight away.
        if (clearResult) {
            long spaceLeft = MemoryUtils.getAvailableSpace();
            cleanActive = spaceLeft >= 0 && spaceLeft < MIN_FREE_SPACE;
        } else {
            cleanActive = true;
        }
        if (cleanActive) {
            // clean active account
            final String message = "clearCacheIfNeeded()::cleaning activeAccInfo"
                    + activeAccount.getInfo().getUsername();
            LOG.debug(message, null);
            try {
                ProviderUtils.clearCache(context, activeAccount, false, null);
            } catch (Exception ignored) {
            }
            clearResult = true;
        }

        // The flag is written only when not already set, and nothing in this class sets it back to
        // false.
        if (clearResult) {
            // turn on the warning for low space
            SharedPreferences prefs = AppPreferences2.getDefaultPreferences();
            boolean LowMemory = prefs.getBoolean("LowDeviceMemory", false);
            if (!LowMemory) {
                androidx.appcompat.widget.b_2.saveBoolean(prefs, "LowDeviceMemory", true);
            }
        }

        // Returns true whenever space was found low, whether or not clearing freed enough; the
        // callers below recheck space themselves.
        return true;
    }

    /**
     * Simple method to log Process name/size memory information.
     */
    static public void dumpMemoryInfo() {
        try {
            // Runs only on debug or internal builds. Any error, including failure to start top, is
            // caught at the end and logged instead of thrown.
            if (BuildInfo.getInstance(Evernote.getAppContext()).isDebugBuild()
                    || BuildInfo.getInstance(Evernote.getAppContext()).isInternalBuild()) {
                // Asks top for a single snapshot of up to 100 processes sorted by resident set
                // size, read from its standard output.
                Process p = Runtime.getRuntime().exec("top -m 100 -n 1 -d 0 -s rss");
                BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                try {
                // skip the first three non-empty lines; in each following line the first token
                // is the pid and the last token is the process name
                int processNumber = PROCESS_NAMES.length;
                int skipLines = 0;
                String line;
                // One-element array reused for each lookup, because getProcessMemoryInfo takes an
                // array of pids.
                int[] pids = new int[1];
                int logCount = 0;
                // Reading stops at end of output or once as many lines have been logged as there
                // are entries in PROCESS_NAMES.
                while (((line = br.readLine()) != null) && logCount != processNumber) {
                    if (line.length() == 0) {
                        continue;
                    }

                    if (skipLines < 3) {
                        skipLines++;
                        continue;
                    }

                    for (String processName : PROCESS_NAMES) {
                        // A substring test comes first. The camera process line also contains the
                        // plain app name, so the exact last-token comparison below decides which
                        // name really matches.
                        if (line.indexOf(processName) == -1) {
                            continue;
                        }
                        StringTokenizer tokenizer = new StringTokenizer(line, " ");
                        String strPid = tokenizer.nextToken();
                        String currentToken = "";
                        while (tokenizer.hasMoreTokens()) {
                            currentToken = tokenizer.nextToken();
                        }
                        if (processName.equalsIgnoreCase(currentToken)) {
                            pids[0] = Integer.parseInt(strPid);
                            ActivityManager am = (ActivityManager) Evernote.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                            if (am != null) {
                                Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
                                if (memoryInfoArray.length > 0) {
                                    LOG.info("Process [ " + processName + " ] " +
                                            "******************\n" +
                                            "  Dalvik Private Memory  = " +
                                            memoryInfoArray[0].dalvikPrivateDirty + " KB" + "\n" +
                                            "  Dalvik PSS(Proportional)  Memory     = " +
                                            memoryInfoArray[0].dalvikPss + " KB" + "\n" +
                                            "  Native Private  Memory = " +
                                            memoryInfoArray[0].nativePrivateDirty + " KB" + "\n" +
                                            "  Native PSS(Proportional)  Memory     = " +
                                            memoryInfoArray[0].nativePss + " KB" + "\n" +
                                            "  Total Private  Memory  = " +
                                            memoryInfoArray[0].getTotalPrivateDirty() +
                                            " KB" + "\n" +
                                            "  Total PSS(Proportional)  Memory      = " +
                                            memoryInfoArray[0].getTotalPss() +
                                            " KB" + "\n", null);

                                }
                            }
                            logCount++;
                            // Leaves the name loop so a single output line is logged at most once,
                            // even if several names pass the substring test.
                            break;
                        }
                    }
                }
                } finally {
                    // Closing the reader and destroying the top process in finally releases them
                    // even when parsing throws.
                    br.close();
                    p.destroy();
                }
            }
        } catch (Throwable e) {
            LOG.error("SystemUtils:dumpMemoryInfo", e);
        }
    }

    static public boolean enoughMemoryToContinue2(Context context) {
        // clearCacheIfNeeded2 returns false when nobody is signed in or space is ample or
        // unreadable, and each of those counts as enough.
        if (clearCacheIfNeeded2(context)) {
            final long freeSpace = MemoryUtils.getAvailableSpace();
            // After clearing, at least 100 MB free, or an unreadable figure, lets work go on;
            // otherwise the user is notified and false is returned.
            if (freeSpace < 0 || freeSpace >= MemoryUtils.MIN_FREE_SPACE) {
                return true;
            }
            NotificationUtil.notifyInsufficientStorage2(context.getApplicationContext());
            LOG.error("enoughMemoryToContinue()::false", null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Carries the free-space figure in bytes, as measured after a cache clear that still left too
     * little room.
     */
    public static class LowMemoryException extends Exception {

        private long mSpaceLeft = 0L;

        public LowMemoryException(long spaceLeft) {
            this.mSpaceLeft = spaceLeft;
        }

        public long getSpaceLeft() {
            return this.mSpaceLeft;
        }

        @Override
        public String toString() {
            return super.toString() + "free Memory=" + this.mSpaceLeft;
        }

    }

    /**
     * Same check as enoughMemoryToContinue2, but a shortage is also tracked as an event and
     * surfaces as LowMemoryException holding the bytes left. Returning normally means there is
     * enough space or the reading is unknown.
     */
    static public void enoughMemoryOrThrow2(Context context) throws LowMemoryException {
        if (clearCacheIfNeeded2(context)) {
            final long freeSpace = MemoryUtils.getAvailableSpace();
            if (freeSpace < 0 || freeSpace >= MemoryUtils.MIN_FREE_SPACE) {
                return;
            }
            NotificationUtil.notifyInsufficientStorage2(context.getApplicationContext());
            LOG.error("enoughMemoryOrThrow()::false", null);
            Tracker.trackEvent("internal_android_exception", "MemmoryStatus", "LowCacheMemory", 0L);
            throw new MemoryUtils.LowMemoryException(freeSpace);
        }
    }

    /**
     * @return whether or not external storage is ready to be written to
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Divides by 1024 with truncation while the value is at least 1024, raising the unit index
     * each time. For example, 1,536 from power 0 becomes 1 at power 1, giving "1 KB" with the unit
     * text from resources.
     */
    private static String formatSize(int sizePower, long size) {
        while (sizePower < SIZE_UNIT_STRINGS.length && size >= 1024) {
            sizePower++;
            size /= 1024;
        }

        // %,d adds the default locale's grouping separators, so 1023 bytes reads as "1,023" in an
        // English locale.
        return new Formatter().format("%,d %s", size, Evernote.getAppContext().getString(SIZE_UNIT_STRINGS[sizePower])).toString();
    }

    public static String formatBytes(long lengthInBytes) {
        return formatSize(0, lengthInBytes);
    }

    /**
     * Unlike formatBytes, keeps up to two decimals, rounded down. For example, 1,536 bytes divides
     * once to 1.5 and gives "1.5 KB", while 2,047 bytes gives "1.99 KB" rather than 2.
     */
    public static String formatSizeDecimal(long bytes) {
        int sizePower = 0;
        int res = SIZE_UNIT_STRINGS[sizePower];
        float sizeDisplay = bytes;
        // res is assigned before the size test, so when the loop breaks it names the unit in which
        // sizeDisplay first drops below 1024.
        for (int SIZE_UNIT_STRING : SIZE_UNIT_STRINGS) {
            res = SIZE_UNIT_STRING;

            if (sizeDisplay < 1024.0F) {
                break;
            }
            sizeDisplay /= 1024.0F;
        }

        DecimalFormat pFormat = new DecimalFormat();
        pFormat.setMaximumFractionDigits(2);
        pFormat.setRoundingMode(RoundingMode.DOWN);
        String value = pFormat.format(sizeDisplay);
        return new Formatter().format("%s %s", value, Evernote.getAppContext().getString(res)).toString();
    }

    /**
     * Takes kilobytes. A negative value gives an empty string, and zero gives "0 KB" directly,
     * because the MB path would turn 0 into 1 MB. Other values are shown in whole megabytes or
     * larger, truncated but never below 1: 500 KB shows as "1 MB", and 2,097,152 KB becomes 2,048
     * MB and then "2 GB".
     */
    public static String formatKb(long lengthInKb) {
        // Return empty string for uninitialized values
        if (lengthInKb < 0) {
            return "";
        } else if (0 == lengthInKb) {
            return new Formatter().format("%,d %s", lengthInKb, Evernote.getAppContext().getString(SIZE_UNIT_STRINGS[1])).toString();
        }

        // Otherwise, start at MB as the initial unit
        return formatSize(2, Math.max(1, lengthInKb / 1024));
    }

    /**
     * Free bytes on the storage the app writes to, with the debug override applied; -1 when
     * unknown.
     */
    public static long getAvailableSpace() {
        return queryAvailableSpace(false);
    }

    /**
     * query avaliable space of SD or ROM
     *
     * @param isRealSpace true means query real space
     */
    public static long queryAvailableSpace(boolean isRealSpace) {
        try {
            // With isRealSpace false, on builds that are neither release nor pre-release, a
            // positive number in the availableDataSize test preference replaces the real figure.
            // Zero, negative or unparsable values fall through to the real measurement.
            if (!isRealSpace && !AppComponents.features().isReleaseBuild()
                    && !AppComponents.features().isPreReleaseBuild()) {
                //modify for debug: get Memory from Preference
                String availableDataSize = AppPreferences.TestPreferences.availableDataSize.value();
                if (availableDataSize != null) {
                    try {
                        long dataSize = Long.parseLong(availableDataSize);
                        if (dataSize > 0) {
                            return dataSize;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            // Internal or external storage is chosen by the file component's useInternalStorage
            // setting, and any exception from either measurement becomes -1 below.
            return AppComponents.file().useInternalStorage()
                    ? getInternalAvailableSpace()
                    : getExternalAvailableSpace();
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * @return the number of free bytes available on the external storage
     */
    public static long getExternalAvailableSpace() {
        // Returns -1 when external storage is not mounted or StatFs fails, the same unknown value
        // callers test for.
        try {
            long size = -1L;
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stats = new StatFs(path.getPath());
                // Block size and count are widened to long before multiplying, so large volumes
                // don't overflow int arithmetic.
                final long blockSizeInBytes = stats.getBlockSize();
                final long availableBlocks = stats.getAvailableBlocks();
                size = availableBlocks * blockSizeInBytes;
            }
            return size;
        } catch (Exception e) {
            // give -1 as optional file size
            return -1;
        }
    }


    /**
     * @return the number of free bytes available on the internal storage
     */
    public static long getInternalAvailableSpace() {
        // Has no try block of its own, so a StatFs failure propagates; queryAvailableSpace and
        // getTotalSpace turn it into -1.
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSizeInBytes = stats.getBlockSize();
        final long availableBlocks = stats.getAvailableBlocks();
        return availableBlocks * blockSizeInBytes;
    }

    /**
     * Size of one block on external storage in bytes, or -1 when storage is unmounted or
     * unreadable.
     */
    public static long getExternalBlockSize() {
        try {
            long size = -1L;
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stats = new StatFs(path.getPath());
                size = stats.getBlockSize();
            }
            return size;
        } catch (Exception e) {
            return -1;
        }
    }

    static public String getInsufficientStorageTitle(Context context) {
        String title;
        // Removable external storage gets the general title; otherwise the phone-specific one is
        // used.
        if (Environment.isExternalStorageRemovable()) {
            title = context.getString(R.string.notification_insufficient_storage_title);
        } else {
            title = context.getString(R.string.notification_insufficient_storage_phone_title);
        }
        return title;
    }

    /**
     * query TotalSpace of SD or ROM
     */
    public static long getTotalSpace() {
        // Total capacity rather than free space, choosing internal or external storage the same
        // way as queryAvailableSpace but without the test override; -1 on failure.
        try {
            return AppComponents.file().useInternalStorage()
                    ? getInternalTotalSpace()
                    : getExternalTotalSpace();
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * @return the total number of bytes on the external storage
     */
    public static long getExternalTotalSpace() {
        try {
            long size = -1L;
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stats = new StatFs(path.getPath());
                final long blockSizeInBytes = stats.getBlockSize();
                // getBlockCount gives every block on the volume, so the product is total capacity,
                // not free space.
                final long availableBlocks = stats.getBlockCount();
                size = (availableBlocks * blockSizeInBytes);
            }
            return size;
        } catch (Exception e) {
            // give -1 as optional file size
            return -1;
        }
    }


    /**
     * @return the total number of bytes on the internal storage
     */
    public static long getInternalTotalSpace() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSizeInBytes = stats.getBlockSize();
        final long availableBlocks = stats.getBlockCount();
        return (availableBlocks * blockSizeInBytes);
    }

    /**
     * Reads the LowDeviceMemory flag that clearCacheIfNeeded2 sets after clearing; false until
     * that has happened.
     */
    public static boolean isLowDeviceMemory() {
        return AppPreferences2.getDefaultPreferences().getBoolean("LowDeviceMemory", false);
    }

}
