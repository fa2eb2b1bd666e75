package preview;

import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the sizes whose longer side and shorter side both lie in their ranges (ends included).
 */
public class SizeRangeFilter {
    private final RangeSupportInteger mLongerRange;
    private final RangeSupportInteger mShorterRange;

    public SizeRangeFilter(int minLonger, int maxLonger, int minShorter, int maxShorter) {
        this(new RangeSupportInteger(minLonger, maxLonger), new RangeSupportInteger(minShorter, maxShorter));
    }

    public SizeRangeFilter(RangeSupportInteger longerRange, RangeSupportInteger shorterRange) {
        this.mLongerRange = longerRange;
        this.mShorterRange = shorterRange;
    }

    /**
     * Returns a new list holding only the sizes in range. Null or empty input gives null, as in
     * {@link AreaRangeFilter}.
     */
    public List<SizeSupport> filter(List<SizeSupport> sizes) {
        if ((sizes == null) || (sizes.isEmpty())) {
            return null;
        }
        List<SizeSupport> filtered = new ArrayList<>(sizes);
        for (Iterator<SizeSupport> iterator = filtered.iterator(); iterator.hasNext(); ) {
            SizeSupport size = iterator.next();
            int longer = Math.max(size.getWidth(), size.getHeight());
            int shorter = Math.min(size.getWidth(), size.getHeight());
            if (!mLongerRange.contains(longer) || !mShorterRange.contains(shorter)) {
                iterator.remove();
            }
        }
        return filtered;
    }
}
