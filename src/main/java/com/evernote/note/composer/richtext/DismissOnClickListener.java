/*
 * Stateless dialog listener that dismisses the clicked dialog whatever the button index; the
 * private constructor leaves INSTANCE as the only instance.
 */
package com.evernote.note.composer.richtext;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    public final static DismissOnClickListener INSTANCE = new DismissOnClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private DismissOnClickListener() {
    }
}
