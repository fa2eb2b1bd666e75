package work;

/** Reusable scratch array of floats for the solvers; grows on demand and keeps its storage. */
public class FloatWorkBuffer {

    public float[] data = new float[0];

    /** Makes room for at least length values. */
    public float[] ensureLength(int length) {
        if (this.data.length < length) {
            this.data = new float[length];
        }
        return this.data;
    }
}
