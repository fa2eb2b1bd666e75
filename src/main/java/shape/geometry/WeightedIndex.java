/*
 * Pairs an index with a float weight, though only the index has a getter.
 */
package shape.geometry;

public class WeightedIndex {
    private int index;
    private float weight;

    public WeightedIndex(int index, float weight) {
        this.index = index;
        this.weight = weight;
    }

    public int getIndex() {
        return this.index;
    }
}
