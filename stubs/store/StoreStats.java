// Stand-in for the vendor's thumbnail key-value store: counts of a store.
package store;

public class StoreStats {
    private final int keysAlive;
    private final int keysDeleted;
    private final int totalMaps;

    public StoreStats(int keysAlive, int keysDeleted, int totalMaps) {
        this.keysAlive = keysAlive;
        this.keysDeleted = keysDeleted;
        this.totalMaps = totalMaps;
    }

    public int getKeysAlive() {
        return keysAlive;
    }

    public int getKeysDeleted() {
        return keysDeleted;
    }

    public int getTotalMaps() {
        return totalMaps;
    }
}
