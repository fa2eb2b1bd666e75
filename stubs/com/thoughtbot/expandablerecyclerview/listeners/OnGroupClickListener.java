// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot.expandablerecyclerview): the
// adapter's hook for clicks on a group row.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {

    /**
     * Called when the group row at {@code flatPos} is clicked; the adapter toggles that group.
     *
     * @return true if the group is expanded after the click, false if it is collapsed
     */
    boolean onGroupClick(int flatPos);
}
