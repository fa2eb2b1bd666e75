/*
 * Strategies for choosing one camera size from a list of supported sizes. The three nested
 * selectors filter the list by a dimension or area range and pick by area with
 * SizeSupport.COMPARE_SIZES_BY_AREA. When nothing passes, they fall back to the smallest size
 * overall. None of them reads the width and height arguments. Collections.min throws
 * NoSuchElementException on an empty list, so callers must pass at least one size.
 */
package com.evernote.android.camera;

import com.evernote.android.camera.util.SizeSupport;

import preview.AnySizeFilter;
import preview.AreaRangeFilter;
import filter.SizeRangeFilter;

import java.util.Collections;
import java.util.List;

public interface SizeSelector {

    SizeSupport select(List<SizeSupport> preferredList, int width, int height);

    /**
     * With no real bound every size passes, so this picks the largest by area.
     */
    SizeSelector UNBOUNDED_SELECTOR = new MaxDimensionSelector(Integer.MAX_VALUE);
    SizeSelector DEFAULT_SELECTOR = new AnySizeFilter();

    public static class MaxDimensionSelector implements SizeSelector {

        private final int maxDimension;

        public MaxDimensionSelector(int maxDimension) {
            this.maxDimension = maxDimension;
        }

        @Override
        public SizeSupport select(List<SizeSupport> supportedSizes, int preferredWidth, int prferredHeight) {
            // Keeps sizes whose sides fit within 0..maxDimension and takes the largest area among
            // them.
            List<SizeSupport> selection = new SizeRangeFilter(0, maxDimension, 0, maxDimension).filter(supportedSizes);
            if (selection.isEmpty()) {
                return Collections.min(supportedSizes, SizeSupport.COMPARE_SIZES_BY_AREA);
            }
            return Collections.max(selection, SizeSupport.COMPARE_SIZES_BY_AREA);
        }
    }

    public static class MaxAreaSelector implements SizeSelector {

        private final int maxArea;

        /**
         * The area bound is the smaller of the argument and the fixed bound below.
         */
        public MaxAreaSelector(int maxArea) {
            this.maxArea = maxArea;
        }

        @Override
        public SizeSupport select(List<SizeSupport> supportedSizes, int preferredWidth, int prferredHeight) {
            // Keeps the largest size by area within maxArea and the fixed bound, falling back to the smallest
            // size overall.
            List<SizeSupport> selection = new AreaRangeFilter(0, Math.min(maxArea, 8_100_000)).filter(supportedSizes);
            if (selection.isEmpty()) {
                return Collections.min(supportedSizes, SizeSupport.COMPARE_SIZES_BY_AREA);
            }
            return Collections.max(selection, SizeSupport.COMPARE_SIZES_BY_AREA);
        }
    }

    public static class MinResolutionSelector implements SizeSelector {

        @Override
        public SizeSupport select(List<SizeSupport> supportedSizes, int preferredWidth, int prferredHeight) {
            // Example: of 320x240, 640x480 and 1280x720, only the last two pass, and 640x480, the
            // smaller area, is returned.
            List<SizeSupport> selection = new SizeRangeFilter(640, Integer.MAX_VALUE, 480, Integer.MAX_VALUE).filter(supportedSizes);
            if (selection.isEmpty()) {
                return Collections.min(supportedSizes, SizeSupport.COMPARE_SIZES_BY_AREA);
            }
            // Both branches take the smallest area, so the filter only decides which pool it comes
            // from.
            return Collections.min(selection, SizeSupport.COMPARE_SIZES_BY_AREA);
        }
    }
}
