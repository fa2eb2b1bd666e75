package databuffer;

import com.google.android.gms.common.api.Releasable;

public interface DataBuffer<T> extends Releasable, Iterable<T> {

    /**
     * Returns the data at the specified row from the {@link DataBuffer}.
     *
     * @param position the position to read from.
     * @return the data at the given position.
     */
    T get(int position);

    /**
     * Returns the number of rows in this {@link DataBuffer}.
     */
    int getCount();
}
