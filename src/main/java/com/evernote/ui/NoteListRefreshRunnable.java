/*
 * Runnable that tells the list fragment's adapter its data changed, doing nothing while the
 * adapter is still null.
 */
package com.evernote.ui;

import android.widget.BaseAdapter;

class NoteListRefreshRunnable implements Runnable {
    final NoteListFragment.ListHolder holder;

    NoteListRefreshRunnable(NoteListFragment.ListHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        BaseAdapter baseAdapter = holder.fragment.adapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
