/*
 * Relays a folder row tap to the folder adapter's current listener, reading the field at tap time
 * and dropping the tap while it is null.
 */
package com.obnevio.album.adapter;

import app.album.OnItemClickListener;

import android.view.View;

class FolderClickForwarder implements OnItemClickListener {

    final AlbumFolderAdapter adapter;

    FolderClickForwarder(AlbumFolderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter.onItemClickListener != null) {
            adapter.onItemClickListener.onItemClick(view, position);
        }
    }
}
