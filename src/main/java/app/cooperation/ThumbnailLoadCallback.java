/*
 * Receives a loaded note thumbnail and, on the UI thread, caches it on the note. It then shows a
 * copy compressed to the 24dp icon size and tags the view with the note's thumbnailKey, so later
 * binds skip reloading.
 */
package app.cooperation;

import android.graphics.Bitmap;

import com.evernote.ui.helper.ThumbnailLoader;
import com.evernote.util.ThreadUtils;

import app.broadcast.ContextDeviceKt;
import imaging.BitmapCompressor;
import model.NoteItem;

class ThumbnailLoadCallback implements ThumbnailLoader.ThumbnailCallback {
    ThumbnailLoadCallback(NotebookDetailAdapter adapter, NoteItem item, NotebookDetailAdapter.NotebookViewHolder holder)
    {
        this.item = item;
        this.holder = holder;
    }
    final NoteItem item;
    final NotebookDetailAdapter.NotebookViewHolder holder;

    @Override
    public void onLoaded(final Bitmap bitmap) {
        // A null result leaves the placeholder and tag as they were, so the next bind starts
        // another load.
        if (bitmap == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                item.thumbnail = bitmap;
                int iconSize = ContextDeviceKt.dpToPx(holder.thumbnail.getContext(), 24);
                holder.thumbnail.setImageBitmap(BitmapCompressor.compress(bitmap, iconSize));
                holder.thumbnail.setTag(item.thumbnailKey);
            }
        });
    }
}
