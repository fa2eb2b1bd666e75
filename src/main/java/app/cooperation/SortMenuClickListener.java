/*
 * Opens a sort popup anchored to the tapped view. Picking update time, creation time or name
 * rewrites the holder's sort label and then tells the adapter's SortListener, if one is set. A new
 * PopupMenu is built on every tap, and the label changes even when no listener is registered.
 */
package app.cooperation;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obnevio.evertask.R;

class SortMenuClickListener implements View.OnClickListener {
    SortMenuClickListener(VelviTraSortAdapter owner, VelviTraSortAdapter.SortViewHolder holder)
    {
        this.owner = owner;
        this.holder = holder;
    }
    final VelviTraSortAdapter owner;
    final VelviTraSortAdapter.SortViewHolder holder;

    @Override
    public void onClick(View view) {
        PopupMenu dic = new PopupMenu(view.getContext(), view);
        dic.inflate(R.menu.cooperation_space_list_sort_menu);
        // owner.listener is read when an item is picked, not when the menu opens, so a listener
        // set while the menu is showing still gets the choice.
        dic.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu item other than the three sort options falls through with no effect.
                switch (item.getItemId()) {
                    case (R.id.by_update_time): {
                        // update sort desc
                        holder.sortDescView.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_update_time));


                        // if a sorting listener is present, notify it
                        VelviTraSortAdapter.SortListener sortingListener = owner.listener;
                        if (sortingListener != null) {
                            sortingListener.onUpdateTimeSelected();
                        }

                        break;
                    }
                    case (R.id.by_create_time): {
                        // update sort desc
                        holder.sortDescView.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_creation_time));

                        // if a sorting listener is present, notify it
                        VelviTraSortAdapter.SortListener sortingListener = owner.listener;
                        if (sortingListener != null) {
                            sortingListener.onCreateTimeSelected();
                        }

                        break;
                    }
                    case (R.id.by_name): {
                        // update sort desc
                        holder.sortDescView.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_name));

                        // if a sorting listener is present, notify it
                        VelviTraSortAdapter.SortListener sortingListener = owner.listener;
                        if (sortingListener != null) {
                            sortingListener.onNameSelected();
                        }

                        break;
                    }
                }


                // Returns false for every item, whether it was handled or not.
                return false;
            }
        });
        dic.show();
    }
}
