/*
 * Collects streamed space ids into the shared tagMap, each mapped to the same flag. When the
 * stream completes, it hands the whole map to NoteListFragment.moveNotesToSpace. A repeated id
 * just overwrites its entry.
 */
package com.evernote.ui;

import app.composer.ComposerUtils;

import java.util.HashMap;

class NoteListTagSubscriber extends ComposerUtils
{
    final NoteListFragment fragment;
    final HashMap tagMap;
    final boolean flag;

    NoteListTagSubscriber( NoteListFragment fragment, HashMap tagMap, boolean flag )
    {
        this.fragment = fragment;
        this.tagMap = tagMap;
        this.flag = flag;
    }

    @Override
    public void onNext( Object object )
    {
        String spaceId = (String) object;
        tagMap.put( spaceId, flag );
    }

    @Override
    public void onComplete()
    {
        NoteListFragment.moveNotesToSpace( fragment, tagMap );
    }
}
