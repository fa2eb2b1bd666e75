package imagecache;

/**
 * The process-wide thumbnail bitmap cache: an eighth of the memory the VM may use.
 */
public final class BitmapCache extends BitmapCacheBase {

    private static BitmapCache instance;

    private BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }
}
