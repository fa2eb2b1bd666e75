package com.obnevio.album.adapter;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.evertask.R;

import java.util.Objects;

import app.album.OnCheckCallback;

/**
 * Redraws the checkbox after the click listener reports its outcome. It reads file.isChecked()
 * afresh, so the listener must update the file before calling onToggled(true).
 */
class SelectResultCallback implements OnCheckCallback {

    final AlbumItemClickListener clickListener;

    SelectResultCallback(AlbumItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onToggled(boolean result) {
        // A false result leaves the icon unchanged.
        if(result) {
            AlbumFileAdapter adapter = clickListener.adapter;
            AlbumFile file = clickListener.file;
            AlbumFileAdapter.AlbumItemViewHolder holder = (AlbumFileAdapter.AlbumItemViewHolder) clickListener
                    .holder;

            int resId = AlbumFileAdapter.DEFAULT_VALUE;
            Objects.requireNonNull(adapter);
            if (file.isChecked()) {
                resId = R.drawable.vd_album_select;
            } else {
                resId = R.drawable.vd_album_unselect;
            }
            // Uses the holder captured at bind time; if that holder has since been recycled, this
            // writes to whatever item it now shows.
            holder.checkBox.setImageResource(resId);
        }
    }
}
