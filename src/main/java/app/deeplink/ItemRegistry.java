package app.deeplink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.util.FileUtils2;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Base class for registries that keep named items in insertion order.
 * </p>
 */
public abstract class ItemRegistry<T extends ItemRegistry.RegistryItem> {
    /**
     * Marker type for registry entries; it declares no methods.
     */
    public interface RegistryItem {}

    // base path of the asset files on the device
    public static String assetBasePath = "file:///android_asset/";
    private static final Logger2 log = Logger2.forClass(ItemRegistry.class);
    protected static final boolean isTestBuild = !Evernote.isBillingEnabled();
    /**
     * LinkedHashMap keeps insertion order, which getItems returns; no synchronization, so access
     * belongs on one thread.
     */
    private LinkedHashMap<String, T> items = new LinkedHashMap<String, T>();

    protected boolean initialized;
    public boolean loading;
    public boolean shuttingDown;
    public AtomicBoolean initInProgress = new AtomicBoolean(false);
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract Logger2 getLogger();

    /**
     * <p>
     * Reads the given asset file as text; returns null if it cannot be read.
     * </p>
     */
    public static String loadTestHtml(String filePath) {
        final String path = filePath;
        try {
            Context context = Evernote.getAppContext();
            // Returns null rather than throwing on any read failure, including a missing asset, so
            // callers check for null.
            int defaultFlags = FileUtils2.DEFAULT_FLAGS;
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(path));
            StringBuilder sb = FileUtils2.readFully(inputStreamReader, path, 0);
            return sb.toString();
        } catch (Exception e) {
            log.error("loadTestHtml - error reading test HTML; returning null", null);
        }

        return null;
    }

    protected void setItem(String name, T item) {
        // A null item removes the name instead of storing null, which is how removeItem works.
        if (item == null) {
            items.remove(name);
            return;
        }

        // in the case of the item already existing, remove and re-add it
        // so that it will be at the end of the list
        if (items.containsKey(name)) {
            items.remove(name);
        }
        items.put(name, item);
    }

    protected final List<T> getItems() {
        // Returns a copy, so callers can change the list without touching the registry.
        return new ArrayList<T>(items.values());
    }

    protected boolean isInitialized() {
        return this.initialized;
    }

    protected boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    protected void removeItem(String name) {
        setItem(name, null);
    }

    /**
     * Only checks the state; returns true when shutdown may go ahead and changes nothing itself.
     */
    protected boolean canShutdown() {
        getLogger().info("shutdown - called", null);

        // if we've never been initialized, exit
        if (!this.initialized) {
            getLogger().warn("shutdown - mInitialized is false already; aborting!", null);
            return false;
        }

        // if initialization is in progress, exit
        if (this.initInProgress != null && this.initInProgress.get()) {
            getLogger().error("shutdown - mInitializationInProgress is true; aborting!", null);
            return false;
        }

        return true;
    }
}
