/*
 * Walks a DataBuffer forward by index, calling get for positions 0 through getCount() minus 1.
 * Removal is rejected.
 */
package databuffer;

import app.util.CommonUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class DataBufferIterator<T> implements Iterator<T> {
    protected final DataBuffer<T> buffer;

    /**
     * Read position.
     */
    protected int position;

    public DataBufferIterator(DataBuffer<T> buffer) {
        this.buffer = buffer;
        // Starts one before the first row so the first next() pre-increments to 0.
        this.position = -1;
    }

    @Override
    public boolean hasNext() {
        // The count is re-read on every call, so a buffer with count 0 compares -1 < -1 and ends
        // at once.
        return position < buffer.getCount() - 1;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException(CommonUtils.concatWithInt(46, "Cannot advance the iterator beyond ", position));
        }

        return buffer.get(++position);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove elements from a DataBufferIterator");
    }
}
