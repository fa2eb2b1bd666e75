package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * An item click listener for a {@link ListView} with header and footer views.
 * Clicks on headers and footers are ignored; any other click is passed on with its
 * position counted without the header views.
 */
public abstract class HeaderFooterItemClickListener implements AdapterView.OnItemClickListener {
    
    private ListView listView;

    public HeaderFooterItemClickListener(ListView listView) {
        super();
        this.listView = listView;
    }

    /**
     * Called for a click on an adapter item; {@code position} does not count the header views.
     */
    public abstract void onAdapterItemClick(View view, int position, long id);
    
    /**
     * Do not override this method. Please override the {@link #onAdapterItemClick} method instead.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int _position, long id) {
        // Headers come first in the list and footers last. A position counts as an adapter item
        // only if it falls between them.
        int hFCount = listView.getHeaderViewsCount();
        int fFCount = listView.getFooterViewsCount();
        int actualCount = listView.getCount() - fFCount - hFCount;
        // Example: with 2 headers, 1 footer and a count of 10, there are 7 items. Positions 2 to 8
        // map to 0 to 6, and every other position is ignored.
        if (_position >= hFCount && _position < actualCount + hFCount) {
            onAdapterItemClick(view, _position - hFCount, id);
        }
    }
    
}
