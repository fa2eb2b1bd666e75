/*
 * Adds options-bundle variants of the child-loaded and error callbacks.
 */
package android.support.v4.media;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

interface OptionsCallback extends ChildrenCallback {
    void onChildrenLoadedWithOptions(@NonNull String parentId, List<?> list, @NonNull Bundle bundle);

    void onErrorWithOptions(@NonNull String parentId, @NonNull Bundle bundle);
}
