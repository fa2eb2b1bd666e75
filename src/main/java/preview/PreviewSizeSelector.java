/*
 * Chooses a camera preview size. Candidates are first bounded to 400..8192, then filtered by
 * aspect ratio near the target picture size and by size relative to the requested view, with
 * limits relaxed when nothing fits. Among the survivors, sizes near the display are preferred and
 * the middle one in list order is returned.
 */
package preview;

import com.evernote.android.camera.SizeSelector;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import logging.Logger2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewSizeSelector implements SizeSelector {
    protected final double maxScale;
    protected final double minScale;
    protected final double targetAspect;
    protected final double aspectTolerance;
    protected boolean logEnabled;
    protected SizeSupport displaySize;

    public PreviewSizeSelector(double minScale, double maxScale, SizeSupport targetSize) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.targetAspect = targetSize.getAspectRatio();
        // A target ratio of 1.333 accepts ratios from 1.283 to 1.383.
        this.aspectTolerance = 0.05;
        this.logEnabled = true;
    }

    public SizeSupport select(List<SizeSupport> sizes, int width, int height) {
        List<SizeSupport> boundedSizes = new SizeRangeFilter(400, 8192, 400, 8192).filter(sizes);
        // Read once on first use; ScreenSizeHelper needs a stored context by then, and
        // selectClosestSize depends on this value.
        if (this.displaySize == null) {
            this.displaySize = ScreenSizeHelper.getDefaultDisplaySize(true);
        }
        return selectSize(boundedSizes, width, height, true, true, true);
    }

    protected final SizeSupport selectMiddleSize(List<SizeSupport> sizes) {
        if (sizes.isEmpty()) {
            return null;
        }
        int count = sizes.size();
        // Picks by position without sorting, so for four entries index 2 is returned; an empty
        // list gives null.
        return sizes.get(count / 2);
    }

    protected SizeSupport selectClosestSize(List<SizeSupport> sizes) {
        // A 2340x1080 display gives longer sides 780 to 3120 and shorter sides 360 to 1440; if no
        // size lies in that band, the middle of the whole list is used.
        int minLonger = this.displaySize.getLongerSide() / 3;
        int maxLonger = 4 * this.displaySize.getLongerSide() / 3;
        int minShorter = this.displaySize.getShorterSide() / 3;
        int maxShorter = 4 * this.displaySize.getShorterSide() / 3;
        RangeSupportInteger longerRange = new RangeSupportInteger(minLonger, maxLonger);
        RangeSupportInteger shorterRange = new RangeSupportInteger(minShorter, maxShorter);
        SizeRangeFilter rangeFilter = new SizeRangeFilter(longerRange, shorterRange);
        List<SizeSupport> nearDisplay = rangeFilter.filter(sizes);
        if (nearDisplay.isEmpty()) {
            return selectMiddleSize(sizes);
        }
        return selectMiddleSize(nearDisplay);
    }

    protected SizeSupport selectSize(List<SizeSupport> sizes, int width, int height,
                                     boolean checkAspect, boolean checkMin, boolean checkMax) {
        if ((sizes == null) || (sizes.isEmpty())) {
            return null;
        }
        SizeSupport first = sizes.get(0);
        // Landscape sizes with a portrait request swap width and height so both compare in one
        // orientation; 1080x1920 becomes 1920x1080.
        if ((first.getWidth() > first.getHeight()) && (width < height)) {
            int swap = width;
            width = height;
            height = swap;
        }
        // With scales 0.275 and 0.84 and a 1920x1080 request, a size must be at least 528x297 and
        // at most 1612.8x907.2, so 1280x720 passes.
        double minWidth = width * this.minScale;
        double minHeight = height * this.minScale;
        double maxWidth = width * this.maxScale;
        double maxHeight = height * this.maxScale;
        ArrayList options = new ArrayList();
        for (SizeSupport option : sizes) {
            double aspect = option.getAspectRatio();
            boolean tooSkinny = checkAspect && Math.abs(aspect - this.targetAspect) > this.aspectTolerance;
            boolean tooSmall = checkMin && (option.getWidth() < minWidth || option.getHeight() < minHeight);
            boolean tooFat = checkMax && option.getWidth() > maxWidth;
            boolean tooTall = checkMax && option.getHeight() > maxHeight;
            if (!tooSkinny && !tooSmall && !(tooFat) && !(tooTall)) options.add(option);
        }
        if (options.isEmpty()) {
            // relax the limits step by step: first the minimum, then the maximum
            if ((checkMin) && (checkMax)) {
                // The aspect check stays on in every retry.
                return selectSize(sizes, width, height, true, false, true);
            }
            if (checkMax) {
                return selectSize(sizes, width, height, true, false, false);
            }
            if (logEnabled) {
                Logger2.logWarning("Couldn't find any suitable preview size");
            }
            // Nothing matched even on aspect alone; the display size is returned if offered,
            // otherwise the choice is made from all sizes.
            if (sizes.contains(this.displaySize)) {
                if (logEnabled) {
                    Logger2.log("Return display size");
                }
                return this.displaySize;
            }
            return selectClosestSize(sizes);
        }
        if (logEnabled) {
            Logger2.log("Found preview size options, aspect = %b, min = %b, max = %b, options = %s",
                    checkAspect, checkMin, checkMax, Arrays.toString(options.toArray()));
        }
        return selectClosestSize(options);
    }
}
