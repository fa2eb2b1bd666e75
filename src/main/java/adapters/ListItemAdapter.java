package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds one kind of list item: makes a view holder for a view (kept in the view's tag), says
 * whether an old view can be reused, and fills the holder from an item's data.
 */
public abstract class ListItemAdapter {

    protected abstract Object createViewHolder(View view);

    public abstract boolean canRecycle(View view);

    protected abstract void bindViewHolder(Object holder, Object data);

    protected abstract int getViewType();

    /** Reuses convertView when it fits, else inflates the layout; then binds the data. */
    public View getView(View convertView, ViewGroup parent, int layoutId, Object data) {
        View view = convertView;
        if (!canRecycle(view)) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            view.setTag(createViewHolder(view));
        }
        bindViewHolder(view.getTag(), data);
        return view;
    }

    public int getItemViewType() {
        return getViewType();
    }
}
