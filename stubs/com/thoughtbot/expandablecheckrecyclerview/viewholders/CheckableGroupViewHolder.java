// Stand-in for thoughtbot expandable-check-recycler-view
// (com.thoughtbot.expandablecheckrecyclerview): a group row that also has a check mark.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * A group row whose checked state is shown by {@link #getCheckable()}; the group can also be
 * toggled from code, as a click on the row would.
 */
public abstract class CheckableGroupViewHolder extends GroupViewHolder {

    public CheckableGroupViewHolder(View itemView) {
        super(itemView);
    }

    /** The widget that shows whether this group is checked. */
    public abstract Checkable getCheckable();

    /** Expands a collapsed group or collapses an expanded one, as a click on the row does. */
    public void toggleExpanded() {
        onClick(itemView);
    }
}
