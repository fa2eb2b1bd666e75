/*
 * Forwards a tap on a notebook row to the adapter's item listener. The listener is read at click
 * time, so one set after binding still receives it.
 */
package app.cooperation;

import android.view.View;

import model.NoteItem;

class NoteItemClickListener implements View.OnClickListener {
    NoteItemClickListener(NotebookDetailAdapter adapter, NoteItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }
    final NotebookDetailAdapter adapter;
    final NoteItem item;

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(item);
        }
    }
}
