package stamps;

import java.util.ArrayList;
import java.util.List;

/**
 * The stamp packs a loader read, as the renderers and the canvas model receive them.
 */
public class StampPackData {
    private final List<StampPack> packs = new ArrayList<>();

    public List<StampPack> getPacks() {
        return packs;
    }
}
