// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot.expandablerecyclerview): the
// view holder of a group row; a click on the row asks the adapter to toggle the group.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;

/**
 * Listens to clicks on its whole row. After the adapter has toggled the group, {@link #expand()}
 * or {@link #collapse()} is called so subclasses can show the new state (e.g. turn an arrow).
 */
public abstract class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (listener.onGroupClick(getAdapterPosition())) {
                expand();
            } else {
                collapse();
            }
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    /** The group is now expanded. */
    public void expand() {
    }

    /** The group is now collapsed. */
    public void collapse() {
    }
}
