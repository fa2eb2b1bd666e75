/*
 * Returns the preferred size when the offered list contains an equal size, otherwise the first
 * entry; the requested width and height are ignored, and an empty list makes get(0) throw.
 */
package preview;

import com.evernote.android.camera.SizeSelector;
import com.evernote.android.camera.util.SizeSupport;

import java.util.List;

public class FixedSizeSelector implements SizeSelector {
    private final SizeSupport preferredSize;

    public FixedSizeSelector(SizeSupport preferredSize) {
        this.preferredSize = preferredSize;
    }

    public SizeSupport select(List<SizeSupport> sizes, int width, int height) {
        if (sizes.contains(this.preferredSize)) {
            return this.preferredSize;
        }
        return (SizeSupport) sizes.get(0);
    }
}
