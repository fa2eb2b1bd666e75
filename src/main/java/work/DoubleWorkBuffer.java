package work;

/** Reusable scratch array of doubles for the solvers; grows on demand and keeps its storage. */
public class DoubleWorkBuffer {

    public double[] data = new double[0];

    /** Makes room for at least length values. */
    public double[] ensureLength(int length) {
        if (this.data.length < length) {
            this.data = new double[length];
        }
        return this.data;
    }
}
