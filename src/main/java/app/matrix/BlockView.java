package app.matrix;

import linalg.BlockMatrix;

/**
 * A window onto a block-stored {@link BlockMatrix} of doubles: rows {@link #rowOffset} (inclusive)
 * to {@link #limit} (exclusive) and columns {@link #start} to {@link #stride} of {@link #matrix}.
 * The row-wise block kernels of app.util2.Utils read these bounds.
 */
public class BlockView {

    public BlockMatrix matrix;
    /** First row of the window. */
    public int rowOffset;
    /** End row of the window (exclusive). */
    public int limit;
    /** First column of the window. */
    public int start;
    /** End column of the window (exclusive). */
    public int stride;

    /** The whole matrix. */
    public BlockView(BlockMatrix matrix) {
        this(matrix, 0, matrix.numRows, 0, matrix.numCols);
    }

    public BlockView(BlockMatrix matrix, int rowOffset, int limit, int start, int stride) {
        this.matrix = matrix;
        this.rowOffset = rowOffset;
        this.limit = limit;
        this.start = start;
        this.stride = stride;
    }
}
