package linalg;

/**
 * Matrix of doubles stored in square blocks of {@link #blockLength} (smaller at the right and
 * bottom edges). The blocks are laid out block row by block row; inside a block the elements run
 * row by row.
 */
public class BlockMatrix extends MatrixDims {

    /** Block size used when none is given. */
    public static final int DEFAULT_BLOCK_LENGTH = 60;

    public double[] data;
    public int blockLength;

    public BlockMatrix(int numRows, int numCols, int blockLength) {
        this.numRows = numRows;
        this.numCols = numCols;
        this.blockLength = blockLength;
        this.data = new double[numRows * numCols];
    }

    public BlockMatrix(int numRows, int numCols) {
        this(numRows, numCols, DEFAULT_BLOCK_LENGTH);
    }

    /** Index in {@link #data} of the element at (row, col). */
    public int getIndex(int row, int col) {
        int blockRow = row / this.blockLength;
        int blockCol = col / this.blockLength;
        int localHeight = Math.min(this.numRows - blockRow * this.blockLength, this.blockLength);
        int index = blockRow * this.blockLength * this.numCols + blockCol * localHeight * this.blockLength;
        int localLength = Math.min(this.numCols - this.blockLength * blockCol, this.blockLength);
        return index + localLength * (row % this.blockLength) + (col % this.blockLength);
    }

    public double get(int row, int col) {
        return this.data[getIndex(row, col)];
    }

    public void set(int row, int col, double value) {
        this.data[getIndex(row, col)] = value;
    }
}
