package linalg;

/** Dense matrix of doubles stored row by row in {@link #data}. */
public class DenseMatrix extends Vector {

    public DenseMatrix(int numRows, int numCols) {
        this.numRows = numRows;
        this.numCols = numCols;
        this.data = new double[numRows * numCols];
    }

    public double get(int row, int col) {
        return this.data[row * this.numCols + col];
    }

    public void set(int row, int col, double value) {
        this.data[row * this.numCols + col] = value;
    }

    /** Changes the shape; the array grows when needed and keeps its values otherwise. */
    public void reshape(int numRows, int numCols) {
        if (this.data.length < numRows * numCols) {
            this.data = new double[numRows * numCols];
        }
        this.numRows = numRows;
        this.numCols = numCols;
    }
}
