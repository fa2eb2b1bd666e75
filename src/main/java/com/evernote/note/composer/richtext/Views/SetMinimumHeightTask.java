/*
 * Runnable that gives each non-null view in the list the same minimum height and requests a new
 * layout. A failure on one view is logged to the table log and does not stop the remaining views.
 */
package com.evernote.note.composer.richtext.Views;

import android.view.View;

import java.util.ArrayList;

class SetMinimumHeightTask implements Runnable {

    final ArrayList views;
    final int minHeight;

    SetMinimumHeightTask(final TableViewGroup.RowHeightListener outer, final ArrayList views, final int minHeight) {
        this.views = views;
        this.minHeight = minHeight;
    }

    @Override
    public void run() {
        // The list is cast unchecked; an element that is not a View throws outside the per-view
        // try.
        for (final View view : (ArrayList<View>) views) {
            if (view != null) {
                try {
                    view.setMinimumHeight(minHeight);
                    view.requestLayout();
                } catch (Throwable e) {
                    TableViewGroup.TABLE_LOG.error("", e);
                }
            }
        }
    }
}
