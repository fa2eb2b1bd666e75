/*
 * Forwards a long press on a notebook row to the adapter's item listener, together with the row's
 * root view taken from the holder when the press happens.
 */
package app.cooperation;

import android.view.View;

import model.NoteItem;

class NoteItemLongClickListener implements View.OnLongClickListener {
    final NotebookDetailAdapter adapter;
    final NoteItem item;
    final NotebookDetailAdapter.NotebookViewHolder holder;
    NoteItemLongClickListener(NotebookDetailAdapter adapter, NoteItem item, NotebookDetailAdapter.NotebookViewHolder holder)
    {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }
    @Override
    public boolean onLongClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onItemLongClick(item, holder.itemView);
        }

        // Returning true consumes the long press, even when no listener is set, so the view does
        // not also fire its click listener afterwards.
        return true;
    }
}
