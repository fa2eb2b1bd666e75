/*
 * Click handler for category rows: marks the clicked item's guid as the adapter's selection. Then,
 * when a callback is set, it reports the guid together with the title resource resolved to a
 * string through the row's context.
 */
package app.task.binder;

import android.view.View;

import com.evernote.task.model.SmartListType;

class TaskListItemClickListener implements View.OnClickListener {

    final CategoryAdapter adapter;
    final SmartListType item;
    final CategoryAdapter.CategoryViewHolder holder;

    TaskListItemClickListener(CategoryAdapter adapter, SmartListType item, CategoryAdapter.CategoryViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedGuid = item.guid;
        if (adapter.callback != null) {
            // item.title is a resource id, resolved to text here at click time rather than at bind
            // time.
            adapter.callback.onItemClick(item.guid, holder.itemView.getContext().getString(item.title));
        }
    }
}
