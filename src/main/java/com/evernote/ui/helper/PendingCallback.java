/*
 * Posted to the UI handler once a title or thumbnail is ready: lowers the loader's completed
 * counter under its lock, then passes guid, request bits and payload to the listener.
 */
package com.evernote.ui.helper;

class PendingCallback implements Runnable {
  final ThumbnailLoader loader;
  final String guid;
  final int what;
  final Object payload;

  PendingCallback(ThumbnailLoader loader, String guid, int what, Object payload) {
    this.loader = loader;
    this.guid = guid;
    this.what = what;
    this.payload = payload;
  }

  @Override
  public void run() {
    synchronized (this.loader.counterLock) {
      this.loader.completedCount--;
    }

    this.loader.callback.onResult(this.guid, this.what, this.payload);
  }
}
