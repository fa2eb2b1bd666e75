package linalg;

/** Shape of a matrix: number of rows and columns. */
public abstract class MatrixDims {

    public int numRows;
    public int numCols;

    public int getNumElements() {
        return this.numRows * this.numCols;
    }
}
