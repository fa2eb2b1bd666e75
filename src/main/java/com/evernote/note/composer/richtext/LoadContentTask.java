/*
 * Loads the composer's note content and then finishes the editor's startup. It locks notes that
 * are too long and hands the load to the composer. In the load callback it sets loading state 7,
 * starts a resource load or notifies the listener, decides on keyboard focus and hides progress.
 */
package com.evernote.note.composer.richtext;

import android.os.AsyncTask;

import app.contract.ResultCallback;

import com.evernote.client.tracker.Tracker;

import java.util.Objects;

class LoadContentTask implements Runnable {

    final DelayedLoadCallback callback;

    LoadContentTask(DelayedLoadCallback delayedLoadCallback) {
        this.callback = delayedLoadCallback;
    }

    @Override
    public void run() {
        // Above 500000 characters, for example 500001, the note is logged, tracked with its size
        // and locked; loading still goes ahead below.
        if (this.callback.composer.charsWithSpaces > 500000) {
            StringBuilder q = new StringBuilder("Locking note, too long for editing: ");
            q.append(this.callback.composer.charsWithSpaces);
            q.append(" characters");
            RichTextComposerCe.logger.error(q.toString(), (Throwable) null);
            Tracker.trackEvent("internal_android_ce", "note_editor_action", "note_editor_text_size_over_limit", (long) this.callback.composer.charsWithSpaces);
            this.callback.composer.host.lockNote();
        }
        RichTextComposerCe.logger.debug("we get resources from the client out of order and without CE references, get them from CE", (Throwable) null);
        this.callback.composer.loadContent(true, new ResultCallback() {

            @Override
            public void accept(Object o) {
                try {
                    RichTextComposerCe.logger.debug("****** loadContent(): Content loaded! selection:" + LoadContentTask.this.callback.composer.selection, (Throwable) null);
                    LoadContentTask.this.callback.composer.setContentLoadingState(7);
                    String stringExtra = LoadContentTask.this.callback.composer.activity.getIntent().getStringExtra("EXTRA_KEY");
                    // When the launching intent has a string extra under EXTRA_KEY, a
                    // ResourceLoadTask runs on the thread pool with ResourceLoadCallback, which
                    // reports content ready. Without the extra, the listener, if any, is told at
                    // once.
                    if (stringExtra != null) {
                        RichTextComposerCe ce = LoadContentTask.this.callback.composer;
                        ResourceLoadCallback resourceCallback = new ResourceLoadCallback(LoadContentTask.this);
                        Objects.requireNonNull(ce);
                        new ResourceLoadTask(ce, stringExtra, resourceCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        RichTextComposer.ComposerListener composerListener = LoadContentTask.this.callback.listener;
                        if (composerListener != null) {
                            composerListener.onContentReady();
                        }
                    }
                    boolean hasExtra = LoadContentTask.this.callback.composer.activity.getIntent().hasExtra("force_edit");
                    boolean isReadOnly = LoadContentTask.this.callback.composer.host.isReadOnly();
                    boolean hasSelection = LoadContentTask.this.callback.composer.selection != null;
                    RichTextComposerCe.logger.debug("****** loadContent(): " + hasExtra + "/" + isReadOnly + "/" + hasSelection + "/" + LoadContentTask.this.callback.composer.showKeyboardOnResume, (Throwable) null);
                    boolean shouldFocus = false;
                    // Focus is wanted when the intent has force_edit or the host is read only;
                    // when isUnoEditor() is false, a non-null selection also counts.
                    if (LoadContentTask.this.callback.composer.isUnoEditor() ? hasExtra || isReadOnly : hasExtra || isReadOnly || hasSelection) {
                        shouldFocus = true;
                    }
                    if (shouldFocus) {
                        RichTextComposerCe ce2 = LoadContentTask.this.callback.composer;
                        // Focus is requested only if showKeyboardOnResume is set, and the flag is
                        // cleared afterwards in every case, so it applies to one load.
                        if (ce2.showKeyboardOnResume) {
                            ce2.requestFocusOnContentLoaded();
                        }
                    }
                    LoadContentTask task = LoadContentTask.this;
                    task.callback.composer.showKeyboardOnResume = false;
                } finally {
                    // In finally, so the progress indicator is hidden even when a step above
                    // throws.
                    LoadContentTask.this.callback.composer.host.hideProgress();
                }
            }
        });
    }
}
