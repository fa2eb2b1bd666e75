/*
 * Handles a click on one album file, with a callback for its check state.
 */
package app.album;

import com.obnevio.album.bean.AlbumFile;

public interface OnFileClickListener {

    void onAlbumSelected(AlbumFile albumFile, OnCheckCallback cb);
}
