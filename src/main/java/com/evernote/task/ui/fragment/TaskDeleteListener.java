/*
 * Dialog button handler that marks the fragment's task deleted on the io scheduler. Once that
 * completes, back on the main thread, it dismisses the dialog, broadcasts sync_task_complete and
 * finishes the activity.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.Evernote;

import app.composer.ComposerUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class TaskDeleteListener implements DialogInterface.OnClickListener {
    final TaskDetailFragment fragment;

    TaskDeleteListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(final DialogInterface dialog, int which) {
        // Dismissal, broadcast and finish live only in onComplete, so they run only after the
        // delete completes.
        this.fragment.taskManager.markTaskDeleted(this.fragment.task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ComposerUtils() {

            @Override // app.composer.ComposerUtils
            public void onComplete() {
                dialog.dismiss();
                // The broadcast goes through the application context rather than the fragment,
                // which is finished on the next line.
                Evernote.getAppContext().sendBroadcast(new Intent("sync_task_complete"));
                TaskDeleteListener.this.fragment.finishActivity();
            }
        });
    }
}
