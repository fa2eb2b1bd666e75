/*
 * Passes option-carrying subscription results on to an OptionsCallback target. Each bundle has its
 * class loader set before the target gets it.
 */
package android.support.v4.media;

import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;

import java.util.List;

class OptionsSubscriptionCallbackBridge<T extends OptionsCallback> extends SubscriptionCallbackBridge<T> {
    OptionsSubscriptionCallbackBridge(T target) {
        super(target);
    }

    @Override
    public void onChildrenLoaded(@NonNull String parentId, List<MediaBrowser.MediaItem> children, @NonNull Bundle options) {
        // The class loader is set before the target reads the options bundle.
        MediaSessionCompat.ensureClassLoader(options);
        this.target.onChildrenLoadedWithOptions(parentId, children, options);
    }

    @Override
    public void onError(@NonNull String parentId, @NonNull Bundle options) {
        MediaSessionCompat.ensureClassLoader(options);
        this.target.onErrorWithOptions(parentId, options);
    }
}
