package arrays;

/**
 * Index arithmetic for matrices stored row by row in one flat array.
 */
public final class IndexMath {

    private IndexMath() {
    }

    /**
     * Position of element (row, col) of a row-major matrix with numCols columns that starts at
     * index start of the array.
     */
    public static int offset(int row, int numCols, int start, int col) {
        return start + row * numCols + col;
    }
}
