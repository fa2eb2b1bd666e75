/*
 * Scans the current draft's resources for a MIME type in the search-upsell set. On the first match
 * it marks the fragment as having unsaved changes and posts onReady(true) on the UI thread, with
 * the listener cast to NewNoteListener. With no match it posts a null check of the listener
 * instead. A missing draft or an empty resource list ends the check with no UI post.
 */
package com.evernote.ui;

import com.evernote.database.type.Resource;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.MimeUtils;
import com.evernote.util.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

class SearchUpsellChecker implements Runnable {
    SearchUpsellChecker(NewNoteFragment fragment, NewNoteFragment.DocSearchCallback searchCallback) {
        this.fragment = fragment;
        this.listener = searchCallback;
    }

    @Override
    public void run() {
        Draft draft = fragment.draft;
        if (draft == null) {
            return;
        }
        try {
            ArrayList<DraftResource> resources = (ArrayList) draft.getResources(false);
            if (resources.isEmpty()) {
                return;
            }
            boolean found = false;
            // Example: with three resources where only the second matches, the first is skipped
            // and the second sets both flags and posts onReady(true). The loop then stops before
            // the third, and the no-match post is skipped.
            for (Resource currentResource : resources) {
                if (!MimeUtils.searchUpsellMimeTypes().contains(currentResource.mMime)) {
                    continue;
                }
                NewNoteFragment.LOG.info("showUpsellDialog - found search upsell mime type in mDraftNote resource = " + currentResource.mMime, null);
                // Recorded before the break so the check below skips the second UI post.
                fragment.hasUnsavedChanges = true;
                found = true;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((NewNoteFragment.NewNoteListener) listener).onReady(true);
                    }
                });
                break;
            }
            // Posted only when no resource matched.
            if (!found) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Objects.requireNonNull(listener);
                    }
                });
            }
        } catch (IOException e) {
            // Only the message is logged, not the exception itself.
            NewNoteFragment.LOG.info("Error getting resources", null);
        }
    }

    final NewNoteFragment fragment;
    final NewNoteFragment.DocSearchCallback listener;
}
