/*
 * Sets the owner view's canEdit from an integer flag: values 0 through 3 allow editing and any
 * other value denies it. The fragment's toolbar is refreshed each time.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class NoteMetaFlagConsumer implements Consumer
{
    final NoteMetaBaseView owner;

    NoteMetaFlagConsumer( NoteMetaBaseView owner )
    {
        this.owner = owner;
    }

    @Override
    public void accept( Object flag ) throws Exception
    {
        int value = (Integer) flag;
        owner.canEdit = value == 0 || value == 1 || value == 2 || value == 3;
        owner.fragment.refreshToolbarState();
    }
}
