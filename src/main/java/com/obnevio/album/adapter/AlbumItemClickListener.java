/*
 * Handles a tap on one grid cell's checkbox by passing that cell's file to the file adapter's
 * listener. It also passes a SelectResultCallback, which reaches the adapter, file and holder
 * through this object's package-visible fields.
 */
package com.obnevio.album.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.album.bean.AlbumFile;

class AlbumItemClickListener implements View.OnClickListener {

    final AlbumFileAdapter adapter;

    final AlbumFile file;

    final RecyclerView.ViewHolder holder;

    AlbumItemClickListener(AlbumFileAdapter adapter, AlbumFile file,
            RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if(adapter.onItemClickListener != null) {
            adapter.onItemClickListener.onAlbumSelected(file,
                    new SelectResultCallback(this));
        }
    }
}
