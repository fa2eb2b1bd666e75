/*
 * Keeps at most one open thumbnail DataStore per user id in a static SparseArray. getOrOpenStore
 * opens a store lazily, and closeStore, compactStore and renameStoreDir close it and remove it
 * from the map. All four take the same class lock: compactStore as a static synchronized method,
 * the others through synchronized blocks on the class. The THUMBNAIL_ON_INTERNAL_STORAGE
 * preference sets the store directory, the storage type and the map-count limit for compaction.
 */
package app.data;

import android.content.Context;
import android.util.SparseArray;

import logging.Logger2;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;

import store.DataStore;
import store.DataStoreImpl;
import store.StoreStats;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ThumbnailStores {
  protected static final Logger2 log = Logger2.forClass(ThumbnailStores.class);
  /**
   * Keyed by user id; a missing entry means the store is not open. Read or change it only while
   * holding the ThumbnailStores class lock.
   */
  private static SparseArray<DataStore> stores = new SparseArray<>();

  public static void closeStore(BaseAccount account) {
    synchronized (ThumbnailStores.class) {
      DataStore store = stores.get(account.getUserId());
      if (store != null) {
        try {
          store.close();
        } catch (Throwable e) {
          log.error("calling closeDataStores", e);
          CrashReporter.reportException(e);
        }
        // The entry is removed even when close throws, so the next getOrOpenStore opens a fresh
        // store.
        stores.remove(account.getUserId());
      }
    }
  }

  /**
   * Compacts an open store when either threshold is met. More maps than the limit (1 on internal
   * storage, 10 otherwise) takes the first branch; otherwise a deleted-to-alive ratio of at least
   * 0.4 with more than one map takes the second. For example, 10 alive and 5 deleted keys give a
   * ratio of 0.5: with 3 maps this takes the first branch on internal storage and the second
   * otherwise.
   */
  public synchronized static void compactStore(BaseAccount account) {
    DataStore store = stores.get(account.getUserId());
    boolean compacted = false;
    try {
      log.debug("compactDataStore", null);
      if (store != null) {
        boolean useInternalStorage = AppPreferences2.getAppPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
        // get stats from the store
        StoreStats stats = store.getStats();
        final int nKeysAlive = stats.getKeysAlive();
        final int nKeysDelete = stats.getKeysDeleted();
        final int nTotalMaps = stats.getTotalMaps();
        // When there are no live keys the ratio is 0, which avoids dividing by zero; such a store
        // can then be compacted only through the map-count branch.
        float ratio = nKeysAlive > 0 ? ((float) (nKeysDelete) / nKeysAlive) : 0.0f;

        int maxMaps = useInternalStorage ? 1 : 10;
        if (nTotalMaps > maxMaps) {
          log.debug("compactDataStore-lru case: compacting threshold met nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDelete + " nTotalMaps = " + nTotalMaps + " ratio = " + ratio, null);
          long time = System.nanoTime();
          compacted = store.compact(1, 1.5f);
          time = System.nanoTime() - time;
          log.debug("compactDataStore: compact lru time = " + time / 1000000 + " compacted = " + compacted, null);
        } else if (ratio >= 0.4f && nTotalMaps > 1) {
          log.debug("compactDataStore-delete case:compacting threshold met nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDelete + " nTotalMaps = " + nTotalMaps + " ratio = " + ratio, null);
          long time = System.nanoTime();
          compacted = store.compact(2, 0.0f);
          time = System.nanoTime() - time;
          log.debug("compactDataStore: compact delete time = " + time / 1000000 + " compacted = " + compacted, null);
        } else {
          log.debug("compactDataStore:Not compacting threshold not met nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDelete + " nTotalMaps = " + nTotalMaps + " ratio = " + ratio, null);
        }
      }
    } catch (Throwable e) {
      log.error("compactDataStore:compact", e);
      CrashReporter.reportException(e);
    }
    // A compacted store is closed and removed from the map so that the next getOrOpenStore reopens
    // it; when no store was open, compacted stays false and close is never reached.
    if (compacted) {
      try {
        store.close();
      } catch (Throwable e) {
        log.error("compactDataStore:close", e);
        CrashReporter.reportException(e);
      }
      stores.remove(account.getUserId());
    } else {
      log.debug("compactDataStore: not closing since not compacted", null);
    }
  }

  /**
   * Returns false only when getStoreDir or mkdirs throws. The boolean result of mkdirs is ignored,
   * so true does not prove that the directory exists.
   */
  private static boolean ensureStoreDir(int userId) {
    // ensure the image cache's directories exist
    File dir = null;
    boolean success = true;
    try {
      dir = getStoreDir(userId);
      if (!dir.isDirectory()) {
        log.info("Making thumbnail directory " + dir, null);
        dir.mkdirs();
      }
    } catch (Throwable e) {
      log.error("Exception wile creating dir=" + dir, e);
      success = false;
    }
    return success;
  }

  /**
   * Reads the preference on every call and builds either files-dir/user-<id>/mapthumbdb on
   * internal storage or mapthumbdb under the per-user directory from AppComponents.file().
   */
  public static File getStoreDir(int userId) throws FileNotFoundException {
    Context context = Evernote.getAppContext();
    if (AppPreferences2.getAppPreferences(context).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
      String dbPath = context.getFilesDir() + "/user-" + userId + "/mapthumbdb";
      return new File(dbPath);
    } else {
      return new File(AppComponents.file().getUserDirectory(userId, false) + "/mapthumbdb");
    }
  }

  public static DataStore getOrOpenStore(int userId) throws Exception {
    synchronized (ThumbnailStores.class) {

      // When the directory cannot be prepared, nothing is put in the map and the method returns
      // null, so callers must handle a null store.
      if (stores.get(userId) == null) {
        // check if thumbnail dir is present, if not create it
        if (ensureStoreDir(userId)) {
          DataStoreImpl.StoreOptions options = new DataStoreImpl.StoreOptions();
          options.storageType = 3;
          options.directory = getStoreDir(userId).getAbsolutePath();
          options.sizeThreshold = 1048576;
          options.compactThreshold = 20971520;
          options.name = "thumbnails";

          // The storage type, 3 by default, is switched to 2 when thumbnails live on internal
          // storage.
          if (AppPreferences2.getAppPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
            options.storageType = 2;
          }

          long time = System.nanoTime();
          log.debug("opening thumbstore", null);
          stores.put(userId, new DataStoreImpl(options));
          time = System.nanoTime() - time;
          log.debug("opened thumbstore time = " + time / 1000000, null);
        }
      }
      return stores.get(userId);
    }
  }

  /**
   * Closes and forgets the open store before moving its directory with
   * ProviderUtils.moveFileToTrash, which also receives filesToTrash. Returns false when the
   * directory does not exist or any step throws.
   */
  public static boolean renameStoreDir(int userId, List<File> filesToTrash) {
    synchronized (ThumbnailStores.class) {
      try {
        DataStore store = stores.get(userId);
        if (store != null) {
          store.close();
          stores.remove(userId);
        }
        File dir = getStoreDir(userId);
        if (dir.exists()) {
          log.debug("directory=" + dir + " exists", null);
          boolean ret = ProviderUtils.moveFileToTrash(dir, filesToTrash);
          log.debug("Rename thumbs dir: " + ret, null);
          return ret;
        } else {
          return false;
        }
      } catch (Throwable e) {
        log.debug("calling deleteDataStore", e);
        CrashReporter.reportException(e);
      }
    }
    return false;
  }

}
