/*
 * When run, shows the dialog with id 3842 if the pager's info fragment has loaded thread info
 * containing at least one note or notebook item; otherwise it checks whether a topic must be set.
 * A null pager adapter, info fragment or thread info leads to the topic check.
 */
package com.evernote.messaging;

import java.util.List;

class ThreadInfoDialogRunnable implements Runnable {
    final MessageThreadFragment fragment;
    final MessageThreadInfoFragment infoFragment;

    ThreadInfoDialogRunnable(MessageThreadFragment fragment, MessageThreadInfoFragment infoFragment) {
        this.fragment = fragment;
        this.infoFragment = infoFragment;
    }

    @Override
    public void run() {
        boolean showInfo = false;

        if (fragment.pagerAdapter != null) {
            final MessageThreadInfoFragment infoFragment = fragment.pagerAdapter.getInfoFragment();

            if (infoFragment != null && infoFragment.threadInfo != null) {
                final List<ThreadInfoAdapter.ThreadInfoItem> notebookItems = infoFragment.threadInfo.notebookItems;
                final List<ThreadInfoAdapter.ThreadInfoItem> noteItems = infoFragment.threadInfo.noteItems;

                showInfo = (notebookItems != null && notebookItems.size() > 0)
                        || (noteItems != null && noteItems.size() > 0);
            }
        }

        if (showInfo) {
            fragment.betterShowDialog(3842);
            // This infoFragment is the constructor's field, because the local of the same name
            // ends with the block above.
            infoFragment.pendingRunnable = null;
        } else {
            fragment.checkIfSetTopicNeeded();
        }
    }
}
