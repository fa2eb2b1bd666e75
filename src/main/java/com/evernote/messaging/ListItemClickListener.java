package com.evernote.messaging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * The "remove" button of a participant row of {@link ThreadInfoAdapter}: forwarded to the list as a
 * click on the row (position in the merged list), so {@link ThreadInfoItemClickListener} handles
 * the selection.
 */
public class ListItemClickListener implements View.OnClickListener {

    private final ThreadInfoAdapter adapter;
    private final ViewGroup parent;
    private final int position;

    public ListItemClickListener(ThreadInfoAdapter adapter, ViewGroup parent, int position) {
        this.adapter = adapter;
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
    }
}
