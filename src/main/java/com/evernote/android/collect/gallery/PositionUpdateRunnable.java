/*
 * When the fragment's recycler view exists, refreshes its position and, if the adapter has any
 * items, passes the activity's current position back to updateImagePosition.
 */
package com.evernote.android.collect.gallery;

class PositionUpdateRunnable implements Runnable {

    final CollectGalleryFragment fragment;

    PositionUpdateRunnable(CollectGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.recyclerView != null) {
            fragment.recyclerView.updatePosition();
            if (fragment.adapter.getItemCount() > 0) {
                fragment.activity.updateImagePosition(
                        fragment.activity.getCurrentPosition());
            }
        }
    }
}
