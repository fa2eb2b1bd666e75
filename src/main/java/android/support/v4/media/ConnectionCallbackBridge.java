/*
 * Relays framework MediaBrowser connection events to a MediaBrowserCompat.ConnectionCallback,
 * reached through the target's this$0 field. For connect and suspend, any internal callback that
 * is set is told first, then the outer callback.
 */
package android.support.v4.media;

import android.media.browse.MediaBrowser;

class ConnectionCallbackBridge<T extends BrowserConnectionCallback> extends MediaBrowser.ConnectionCallback {
    protected final T target;

    public ConnectionCallbackBridge(T target) {
        this.target = target;
    }

    @Override
    public void onConnected() {
        // target must really be a StubApi21, or this cast throws ClassCastException. The internal
        // callback is called only when it is non-null.
        MediaBrowserCompat.ConnectionCallback.ConnectionCallbackInternal internalCallback = ((MediaBrowserCompat.ConnectionCallback.StubApi21) this.target).this$0.mConnectionCallbackInternal;
        if (internalCallback != null) {
            ((MediaBrowserCompat.MediaBrowserImplApi21) internalCallback).onConnected();
        }
        ((MediaBrowserCompat.ConnectionCallback.StubApi21) this.target).this$0.onConnected();
    }

    @Override
    public void onConnectionFailed() {
        MediaBrowserCompat.ConnectionCallback callback = ((MediaBrowserCompat.ConnectionCallback.StubApi21) this.target).this$0;
        MediaBrowserCompat.ConnectionCallback.ConnectionCallbackInternal internalCallback = callback.mConnectionCallbackInternal;
        // Failure is passed only to the outer callback; the internal callback is not called here.
        callback.onConnectionFailed();
    }

    @Override
    public void onConnectionSuspended() {
        MediaBrowserCompat.ConnectionCallback.ConnectionCallbackInternal internalCallback = ((MediaBrowserCompat.ConnectionCallback.StubApi21) this.target).this$0.mConnectionCallbackInternal;
        if (internalCallback != null) {
            ((MediaBrowserCompat.MediaBrowserImplApi21) internalCallback).onConnectionSuspended();
        }
        ((MediaBrowserCompat.ConnectionCallback.StubApi21) this.target).this$0.onConnectionSuspended();
    }
}
