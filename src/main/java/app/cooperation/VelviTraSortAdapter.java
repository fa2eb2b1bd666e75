/*
 * Binds the header row of a space list: an optional description and, when the SortOption asks for
 * it, a sort label with a tap area that opens the SortMenuClickListener popup. The label shows the
 * option's sortType when bound. Menu picks then rewrite the label directly and report through the
 * SortListener set here.
 */
package app.cooperation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

import me.drakeet.multitype.ItemViewBinder;
import model.SortOption;

public class VelviTraSortAdapter extends ItemViewBinder {
    @Override
    protected long getItemId(Object item) {
        // An option with id 0 gets its hashCode stored as its id, so later calls return the same
        // value. An option whose hashCode is 0 keeps id 0 and is recomputed on each call.
        SortOption option = ((SortOption) item);
        if (option.id == 0) {
            option.id = option.hashCode();
        }

        return option.id;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SortViewHolder sortHolder = ((SortViewHolder) holder);
        SortOption sortOption = ((SortOption) item);

        // A null or empty description hides the text view instead of leaving blank space.
        if (TextUtils.isEmpty(sortOption.desc)) {
            sortHolder.descView.setVisibility(View.GONE);
        } else {
            sortHolder.descView.setVisibility(View.VISIBLE);
            sortHolder.descView.setText(sortOption.desc);
        }

        if (sortOption.showSort) {
            sortHolder.sortGroup.setVisibility(View.VISIBLE);
            // sortType 0 is update time, 1 is creation time and 2 is name. Any other value leaves
            // the label unchanged, possibly showing text from a recycled row.
            switch (sortOption.sortType) {
                case (0): {
                    sortHolder.sortDescView.setText(sortHolder.itemView.getContext().getString(R.string.co_space_sort_desc_by_update_time));
                    break;
                }

                case (1): {
                    sortHolder.sortDescView.setText(sortHolder.itemView.getContext().getString(R.string.co_space_sort_desc_by_creation_time));
                    break;
                }

                case (2): {
                    sortHolder.sortDescView.setText(sortHolder.itemView.getContext().getString(R.string.co_space_sort_desc_by_name));
                    break;
                }
            }

            // The click handler is attached only when the sort group is shown.
            sortHolder.sortClickArea.setOnClickListener(new SortMenuClickListener(this, sortHolder));
        } else {
            sortHolder.sortGroup.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SortViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.cooperation_space_sort_item, parent, false));
    }

    static class SortViewHolder extends RecyclerView.ViewHolder {

        private TextView descView;
        TextView sortDescView;
        private View sortClickArea;
        private Group sortGroup;

        SortViewHolder(@NonNull View itemView) {
            super(itemView);
            descView = itemView.findViewById(R.id.desc);
            sortDescView = itemView.findViewById(R.id.sort_desc);
            sortClickArea = itemView.findViewById(R.id.sort_click_area);
            sortGroup = itemView.findViewById(R.id.sort_group);
        }
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Package-visible so SortMenuClickListener can read it when a menu item is picked.
     */
    SortListener listener;

    public interface SortListener {
        void onUpdateTimeSelected();

        void onCreateTimeSelected();

        void onNameSelected();
    }
}
