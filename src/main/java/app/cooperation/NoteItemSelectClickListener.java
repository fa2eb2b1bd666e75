/*
 * Handles a tap on a note row. In selection mode it toggles the note's selected flag and selector
 * button and updates the adapter's count and key list, then notifies the item listener if one is
 * set.
 */
package app.cooperation;

import android.view.View;

import model.NoteItem;

class NoteItemSelectClickListener implements View.OnClickListener {
    NoteItemSelectClickListener(NotebookDetailAdapter adapter, NoteItem item, NotebookDetailAdapter.NotebookViewHolder holder)
    {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }
    final NotebookDetailAdapter adapter;
    final NoteItem item;
    final NotebookDetailAdapter.NotebookViewHolder holder;
    @Override
    public void onClick(View view) {
        if (adapter.selectable) {
            item.selected = !item.selected;
            holder.selectorButton.setSelected(item.selected);
            // The count rises on every selection, while the key list skips duplicates. groupKey
            // ends up holding the title of the note whose GUID was added most recently.
            if (item.selected) {
                adapter.selectedCount++;
                // remember the newly selected note
                if (!adapter.selectedKeys.contains(item.guid)) {
                    adapter.selectedKeys.add(item.guid);
                    adapter.groupKey = item.title;
                }
            } else {
                adapter.selectedCount--;
                adapter.selectedKeys.remove(item.guid);
            }
        }

        if (adapter.listener != null) {
            adapter.listener.onItemClick(item);
        }
    }
}
