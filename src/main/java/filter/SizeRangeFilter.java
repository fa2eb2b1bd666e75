/*
 * Narrows a list of sizes to those inside a width and height box fixed at construction; filter
 * reads the input only and returns a new list in the input's order.
 */
package filter;

import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sizes whose width and height lie within the given bounds (inclusive).
 */
public class SizeRangeFilter {
    private final int minWidth;
    private final int maxWidth;
    private final int minHeight;
    private final int maxHeight;

    public SizeRangeFilter(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    public List<SizeSupport> filter(List<SizeSupport> sizes) {
        List<SizeSupport> result = new ArrayList<>();
        for (SizeSupport size : sizes) {
            // All four bounds must hold, so with 640..1920 by 480..1080 a 1920x1080 size is kept
            // and 2560x1440 dropped; a min above its max keeps nothing.
            if (size.getWidth() >= minWidth && size.getWidth() <= maxWidth
                    && size.getHeight() >= minHeight && size.getHeight() <= maxHeight) {
                result.add(size);
            }
        }
        // An empty input gives an empty list, not null.
        return result;
    }
}
