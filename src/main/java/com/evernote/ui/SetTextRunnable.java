/*
 * Shows or clears a tag-name error on a fragment that is still attached: non-null text becomes a
 * visible error and disables the button, while null hides it and enables the button.
 */
package com.evernote.ui;

class SetTextRunnable implements Runnable {
    final NoteListDialogHelper.TagNameChecker holder;
    final String text;

    SetTextRunnable(NoteListDialogHelper.TagNameChecker tagnamechecker, String s) {
        holder = tagnamechecker;
        text = s;
    }

    @Override
    public void run() {
        EvernoteFragment evernotefragment = (EvernoteFragment)holder.fragmentRef.get();
        if (evernotefragment == null || !evernotefragment.isAttachedToActivity()) {
            return;
        }
        holder.errorView.setText(text);
        int i;
        if (text != null) {
            i = 0;
        } else {
            // 4 is View.INVISIBLE and 0 is View.VISIBLE, so a hidden error still keeps its layout
            // space.
            i = 4;
        }
        holder.errorView.setVisibility(i);
        holder.button.setEnabled(text == null);
    }
}
