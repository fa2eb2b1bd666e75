package stamps;

import java.util.List;

/**
 * Supplies the stamp packs the markup tools offer.
 */
public interface StampPackLoader {

    List<StampPack> loadPacks();

    StampPackData getStampPackData();
}
