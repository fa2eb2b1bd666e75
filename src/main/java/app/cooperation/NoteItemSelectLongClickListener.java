/*
 * Forwards a long press on a note row to the adapter's item listener with the row view. Unlike the
 * tap handler, it never changes selection state.
 */
package app.cooperation;

import android.view.View;

import model.NoteItem;

class NoteItemSelectLongClickListener implements View.OnLongClickListener {
    final NotebookDetailAdapter adapter;
    final NoteItem item;
    final NotebookDetailAdapter.NotebookViewHolder holder;

    NoteItemSelectLongClickListener(NotebookDetailAdapter adapter, NoteItem item, NotebookDetailAdapter.NotebookViewHolder holder)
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
        // Returning true consumes the press, so the tap handler does not also run and toggle
        // selection.
        return true;
    }
}
