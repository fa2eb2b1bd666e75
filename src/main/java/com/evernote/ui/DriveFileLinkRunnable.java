/*
 * Handles the result of a file pick. It hides progress, then either inserts a link to the picked
 * file into the note composer or shows a failure toast when no file came back.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.obnevio.evertask.R;

class DriveFileLinkRunnable implements Runnable {
    final NewNoteFragment.DriveFilePickCallback owner;
    final com.google.android.gms.internal.drive.b_2 driveFile;

    DriveFileLinkRunnable(NewNoteFragment.DriveFilePickCallback owner, com.google.android.gms.internal.drive.b_2 driveFile) {
        this.owner = owner;
        this.driveFile = driveFile;
    }

    @Override
    public void run() {
        // Progress is hidden first, so it disappears on both the success path and the failure
        // path.
        this.owner.fragment.hideProgress();
        String url;
        if(this.driveFile == null) {
            NewNoteFragment.LOG.warn("Didn\'t get a file back", null);
            Toast.makeText(this.owner.fragment.mActivity, R.string.failed_to_link_drive_file, 1).show();
            return;
        }

        NewNoteFragment.LOG.warn("Got a file back", null);
        // The first lookup is used when it isn't null, otherwise the second. Either result is
        // passed to insertDriveLink.
        if(this.driveFile.a(com.google.android.gms.internal.drive.c1_2.b) != null) {
            url = this.driveFile.a(com.google.android.gms.internal.drive.c1_2.b);
        }
        else {
            url = this.driveFile.a(com.google.android.gms.internal.drive.c1_2.I);
        }

        this.owner.fragment.composer.insertDriveLink(url);
    }
}
