package cleanup;

import com.bumptech.glide.Glide;
import com.evernote.Evernote;

/**
 * Frees what the launch screen held in memory once it closes: the decoded splash and ad images in
 * the image loader's memory cache.
 */
public final class ResourceCleaner {

    private static final ResourceCleaner INSTANCE = new ResourceCleaner();

    private ResourceCleaner() {
    }

    public static ResourceCleaner getInstance() {
        return INSTANCE;
    }

    /**
     * Must run on the main thread.
     */
    public void clear() {
        Glide.get(Evernote.getAppContext()).clearMemory();
    }
}
