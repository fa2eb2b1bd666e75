package linalg;

/** A matrix of doubles kept in one array, read and written by element index. */
public abstract class Vector extends MatrixDims {

    public double[] data;

    public double get(int index) {
        return this.data[index];
    }

    public void set(int index, double value) {
        this.data[index] = value;
    }
}
