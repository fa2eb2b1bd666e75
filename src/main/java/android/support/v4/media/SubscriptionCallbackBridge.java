/*
 * Relays framework subscription results, without options, to a ChildrenCallback target, passing
 * the parent id and list as they are.
 */
package android.support.v4.media;

import android.media.browse.MediaBrowser;

import androidx.annotation.NonNull;

import java.util.List;

class SubscriptionCallbackBridge<T extends ChildrenCallback> extends MediaBrowser.SubscriptionCallback {
    protected final T target;

    public SubscriptionCallbackBridge(T target) {
        this.target = target;
    }

    @Override
    public void onChildrenLoaded(@NonNull String parentId, List<MediaBrowser.MediaItem> children) {
        this.target.onChildrenLoaded(parentId, children);
    }

    @Override
    public void onError(@NonNull String parentId) {
        this.target.onError(parentId);
    }
}
