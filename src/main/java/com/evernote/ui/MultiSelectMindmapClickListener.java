/*
 * Handles the mind-map action in multi-select mode. With no notes selected it shows a toast.
 * Otherwise it passes the selection and the fragment's filter tag to MindmapGenerator, then closes
 * the select menu and finishes the action mode.
 */
package com.evernote.ui;

import android.view.ActionMode;
import android.view.View;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.home.view.HomeNoteListSelectMenuView;
import com.obnevio.mindmap.generate.MindmapGenerator;

public final class MultiSelectMindmapClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        NoteListFragment.NoteListSelectionCallback callback;
        HomeNoteListSelectMenuView selectMenuView;
        ActionMode mode;
        callback = fragmentCallback;
        selectMenuView = this.selectMenu;
        mode = this.actionMode;
        // Only a non-null, empty map counts as no selection; a null map goes to the generator
        // branch.
        if (callback.noteListFragment.multiSelectMap != null && callback.noteListFragment.multiSelectMap.size() == 0) {
            ToastUtils.flushToasts();
            ToastUtils.showShortMessage(R.string.select_at_least_one_note);
        } else {
            MindmapGenerator.INSTANCE.noteBookDir(callback.noteListFragment.requireActivity(), callback.noteListFragment.getFilterTag(), callback.noteListFragment.multiSelectMap, "from_multi_select");
            // Menu and action mode are closed only on this branch, so an empty selection leaves
            // selection mode open for another try.
            selectMenuView.dismiss();
            mode.finish();
        }
    }

    public MultiSelectMindmapClickListener(NoteListFragment.NoteListSelectionCallback fragmentCallback, HomeNoteListSelectMenuView selectMenu, ActionMode actionMode) {
        this.fragmentCallback = fragmentCallback;
        this.selectMenu = selectMenu;
        this.actionMode = actionMode;
    }
    public final NoteListFragment.NoteListSelectionCallback fragmentCallback;
    public final HomeNoteListSelectMenuView selectMenu;
    public final ActionMode actionMode;
}
