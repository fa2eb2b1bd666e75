/*
 * Fills the new-note composer with a two-item bulleted list, a localized title as the first item
 * and an empty second item. It then asks the fragment to show dialog 3401 after 200 ms through its
 * handler.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.obnevio.evertask.R;

class BulletHelpTask implements Runnable {
    BulletHelpTask(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Once the fragment has exited, neither the content nor the dialog is touched.
        if (fragment.mbIsExited) {
            return;
        }
        try {
            String SIMPLE_BULLET = "<ul><li>"+fragment.appContext.getString(R.string.fd_sublists_dlg_title)+"</li>\n<li></li></ul>";
            String simpleBullet = RichTextComposer.toRichText(SIMPLE_BULLET);
            NewNoteFragment.LOG.info("showHelpDialog(): setRichText", null);
            fragment.composer.setRichText(simpleBullet, null, null, (java.util.Map<String, com.evernote.note.composer.Attachment>) null);

        } catch (Exception e) {
            NewNoteFragment.LOG.error("Unable to set simple bullet", e);
        }
        // Posted even when setting the list failed, because the catch above only logs.
        fragment.mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                fragment.betterShowDialog(3401);
            }
        }, 200L);
    }

    final NewNoteFragment fragment;
}
