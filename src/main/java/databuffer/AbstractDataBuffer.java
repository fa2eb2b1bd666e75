/*
 * Base for buffers backed by a DataHolder. It counts rows through the holder, iterates with
 * DataBufferIterator and closes the holder on release. Subclasses supply get.
 */
package databuffer;

import com.google.android.gms.common.data.DataHolder;

import java.util.Iterator;

public abstract class AbstractDataBuffer<T> implements DataBuffer<T> {

    protected final DataHolder dataHolder;

    protected AbstractDataBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    @Override
    public int getCount() {
        // A null holder reads as an empty buffer, so iteration yields nothing.
        return dataHolder == null ? 0 : dataHolder.getCount();
    }

    @Override
    public Iterator<T> iterator() {
        return new DataBufferIterator<T>(this);
    }


    @Override
    public void release() {
        if (dataHolder != null) {
            dataHolder.close();
        }
    }
}
