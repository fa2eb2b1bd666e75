/*
 * Receives a loaded child list, or an error, for one parent id.
 */
package android.support.v4.media;

import androidx.annotation.NonNull;

import java.util.List;

interface ChildrenCallback {
    void onChildrenLoaded(@NonNull String parentId, List<?> list);

    void onError(@NonNull String parentId);
}
