/*
 * Float matrix kept in one row-major array, which can be read by flat index or by row and column.
 */
package linalg;

/** Dense matrix of floats stored row by row in {@link #data}. */
public class DenseMatrix2 extends MatrixDims {

    public float[] data;

    public DenseMatrix2(int numRows, int numCols) {
        this.numRows = numRows;
        this.numCols = numCols;
        this.data = new float[numRows * numCols];
    }

    public float get(int index) {
        return this.data[index];
    }

    public void set(int index, float value) {
        this.data[index] = value;
    }

    public float get(int row, int col) {
        // Row-major index: with 3 columns, (1, 2) is element 1*3+2 = 5.
        return this.data[row * this.numCols + col];
    }

    public void set(int row, int col, float value) {
        this.data[row * this.numCols + col] = value;
    }
}
