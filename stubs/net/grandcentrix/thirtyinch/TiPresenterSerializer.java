// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch): stores a presenter's saved state.
package net.grandcentrix.thirtyinch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Keeps the bytes of a presenter's state under the presenter's id. */
public interface TiPresenterSerializer {

    /** The stored state, or null when none is stored. */
    @Nullable
    byte[] deserialize(@NonNull TiPresenter presenter);

    /** Drops the stored state. */
    void free(@NonNull TiPresenter presenter);

    void serialize(@NonNull TiPresenter presenter, byte[] data);
}
