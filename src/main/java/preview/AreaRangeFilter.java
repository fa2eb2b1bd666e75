/*
 * Keeps only the sizes whose area lies inside a fixed range, as the range's contains decides; the
 * result is a new list, so the caller's list is not changed.
 */
package preview;

import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AreaRangeFilter {
    private final RangeSupportInteger mRange;

    public AreaRangeFilter(int minArea, int maxArea) {
        this.mRange = new RangeSupportInteger(minArea, maxArea);
    }

    public List<SizeSupport> filter(List<SizeSupport> sizes) {
        // Null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if ((sizes == null) || (sizes.isEmpty())) {
            return null;
        }
        ArrayList filtered = new ArrayList(sizes);
        for (Iterator iterator = filtered.iterator(); iterator.hasNext(); ) {
            int area = ((SizeSupport) iterator.next()).getArea();
            if (!(this.mRange.contains(area))) {
                iterator.remove();
            }
        }
        return filtered;
    }
}
