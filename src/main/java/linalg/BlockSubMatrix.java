package linalg;

/**
 * A window onto a {@link BlockedMatrix}: rows row0 (inclusive) to row1 (exclusive) and columns
 * col0 to col1 of the original matrix.
 */
public class BlockSubMatrix {

    public BlockedMatrix original;
    public int row0;
    public int col0;
    public int row1;
    public int col1;

    /** The whole matrix. */
    public BlockSubMatrix(BlockedMatrix original) {
        this(original, 0, original.numRows, 0, original.numCols);
    }

    public BlockSubMatrix(BlockedMatrix original, int row0, int row1, int col0, int col1) {
        this.original = original;
        this.row0 = row0;
        this.row1 = row1;
        this.col0 = col0;
        this.col1 = col1;
    }

    /** Same as {@link #original}. */
    public BlockedMatrix getMatrix() {
        return this.original;
    }

    public void setMatrix(BlockedMatrix matrix) {
        this.original = matrix;
    }

    public int getRows() {
        return this.row1 - this.row0;
    }

    public int getCols() {
        return this.col1 - this.col0;
    }

    /** Same as {@link #getRows()}. */
    public int rowCount() {
        return getRows();
    }

    /** Same as {@link #getCols()}. */
    public int colCount() {
        return getCols();
    }

    /** Same as {@link #getCols()}. */
    public int columnCount() {
        return getCols();
    }

    /** Same as row0. */
    public int getRowStart() {
        return this.row0;
    }

    /** Same as row1. */
    public int getRowEnd() {
        return this.row1;
    }

    /** Same as col0. */
    public int getColStart() {
        return this.col0;
    }

    /** Same as col1. */
    public int getColEnd() {
        return this.col1;
    }

    /** Element (row, col) of the window. */
    public float get(int row, int col) {
        return this.original.get(row + this.row0, col + this.col0);
    }

    public void set(int row, int col, float value) {
        this.original.set(row + this.row0, col + this.col0, value);
    }
}
