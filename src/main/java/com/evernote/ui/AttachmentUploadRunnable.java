/*
 * Adds a batch of shared files to the note being composed, in list order: each file's size is
 * worked out first, and the file is then attached with that size.
 */
package com.evernote.ui;

import com.evernote.util.FileUtils2;
import com.evernote.util.ShareIntentUtils;

import java.util.ArrayList;
import java.util.Iterator;

class AttachmentUploadRunnable implements Runnable {
    final NewNoteFragment fragment;
    final ArrayList attachments;

    AttachmentUploadRunnable(NewNoteFragment newnotefragment, ArrayList arraylist) {
        fragment = newnotefragment;
        attachments = arraylist;
    }

    @Override
    public void run()
    {
        for (Iterator iterator = attachments.iterator(); iterator.hasNext();)
        {
            ShareIntentUtils.SharedFile sharedfile = (ShareIntentUtils.SharedFile)iterator.next();
            // The size comes from the file URI, the sum of the fragment's timestamp and
            // contentSize, and the fragment's maximum attachment size.
            long l = FileUtils2.getAttachmentSize(fragment.appContext, fragment.getAccount().getInfo(), sharedfile.uri, fragment.timestamp + fragment.contentSize, fragment.getMaxAttachmentSize());
            // Every file is added with the fixed type code 4 and its own MIME type.
            fragment.addAttachment3(sharedfile.uri, 4, sharedfile.mimeType, l);
        }

    }

}
