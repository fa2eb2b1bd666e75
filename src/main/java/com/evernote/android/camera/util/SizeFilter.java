package com.evernote.android.camera.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Filter out picture sizes whose aspect ratio is too far from a target ratio
 *
 */
public class SizeFilter {

    final protected double targetRatio;
    final protected double tolerance;

    public SizeFilter(SizeSupport idealSize) {
        this.targetRatio = idealSize.getAspectRatio();
        // Fixed allowance on the absolute ratio difference; with a 4:3 target (1.333) a 16:9 size
        // (1.778) differs by 0.444 and is dropped.
        tolerance = 0.05;
    }

    /**
     * Remove sizes that are outside of the given tolerance for ratio size.
     * If no sizes remain after the filter, the size with the closest ratio is returned.
     * @param sizeList to filter
     * @return sizes that meet the ratio criteria, or null if the list is null or empty
     */
    public List<SizeSupport> filterSizes(List<SizeSupport> sizeList) {
        if (sizeList == null || sizeList.isEmpty()) {
            return null;
        }

        // Filters a copy, so the caller's list is never modified.
        List<SizeSupport> filteredSizes = new ArrayList<>(sizeList);

        // Remove sizes that are outside the ratio tolerance
        Iterator<SizeSupport> iterator = filteredSizes.iterator();
        while (iterator.hasNext()) {
            SizeSupport size = iterator.next();
            double ratioDiff = targetRatio - size.getAspectRatio();

            // A difference of exactly the tolerance is kept, only strictly larger differences are
            // removed.
            if (Math.abs(ratioDiff) > tolerance) {
                // Bigger than allowed, remove it
                iterator.remove();
            }
        }

        // Fall back to the size with the closest ratio if we didn't find any matching sizes
        if (filteredSizes.isEmpty()) {
            // Picks from the unfiltered input, which is non-empty here, so the result always holds
            // at least one size.
            filteredSizes.add(Collections.min(sizeList, new SizeSupport.RatioComparator(targetRatio)));
        }

        return filteredSizes;
    }
}
