package stamps;

import android.content.res.Resources;

import java.util.List;

/**
 * Loads the built-in stamp pack (approved, rejected, perfect, question, exclaim). The packs are
 * built once and shared by the tools and the renderers.
 */
public class StampPackLoaderImpl implements StampPackLoader {

    public static final String DEFAULT_PACK = "com.evernote.daltetro.default";

    private final Resources mResources;
    private StampPackData mData;

    public StampPackLoaderImpl(Resources resources) {
        mResources = resources;
    }

    @Override
    public synchronized List<StampPack> loadPacks() {
        return getStampPackData().getPacks();
    }

    @Override
    public synchronized StampPackData getStampPackData() {
        if (mData == null) {
            StampPackData data = new StampPackData();
            StampPack pack = new StampPack(DEFAULT_PACK);
            pack.getStampsInPack().add(new ApprovedStamp());
            pack.getStampsInPack().add(new RejectedStamp());
            pack.getStampsInPack().add(new PerfectStamp());
            pack.getStampsInPack().add(new QuestionStamp());
            pack.getStampsInPack().add(new ExclaimStamp());
            data.getPacks().add(pack);
            mData = data;
        }
        return mData;
    }

    /** The stamp data the renderers draw stamps from. */
    public StampPackData getStampRenderer() {
        return getStampPackData();
    }

    public Resources getResources() {
        return mResources;
    }
}
