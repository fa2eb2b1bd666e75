package com.evernote.task.ui.fragment;

import android.view.View;

/**
 * Click on a right-hand menu icon of the task list title bar. Menu 0 is the more icon, which
 * opens the list's sort or list menu at the icon.
 */
class TitleMenuListener implements View.OnClickListener {
    final TaskFragment fragment;
    final int menuIndex;

    TitleMenuListener(TaskFragment fragment, int menuIndex) {
        this.fragment = fragment;
        this.menuIndex = menuIndex;
    }

    @Override
    public void onClick(View v) {
        if (menuIndex == 0) {
            TaskFragment.onMoreClicked(fragment, v);
        }
    }
}
