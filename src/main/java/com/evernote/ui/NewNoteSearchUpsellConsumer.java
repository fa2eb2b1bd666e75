/*
 * Receives a list of draft resources and looks for the first one whose MIME type is in the
 * search-upsell set. On a match it marks the fragment as having unsaved changes and posts a
 * NewNoteCallbackTask. If nothing matches, it posts a NullCheckTask instead, so a non-empty list
 * leads to exactly one posted task. An empty list returns before either task.
 */
package com.evernote.ui;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.MimeUtils;
import com.evernote.util.ThreadUtils;

import java.util.List;

import app.contract.ResultCallback;
import strings.StringBuilders;

class NewNoteSearchUpsellConsumer implements ResultCallback
{
    final NewNoteFragment fragment;
    final NewNoteFragment.DocSearchCallback callback;

    NewNoteSearchUpsellConsumer( NewNoteFragment fragment, NewNoteFragment.DocSearchCallback callback )
    {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void accept( Object list )
    {
        // The cast is unchecked, so callers must deliver a List of DraftResource.
        List<DraftResource> resources = (List<DraftResource>) list;
        if( resources.isEmpty() )
        {
            return;
        }

        boolean found = false;
        for( DraftResource resource : resources )
        {
            if( MimeUtils.searchUpsellMimeTypes().contains( resource.mMime ) )
            {
                android.support.v4.media.session.e_2.appendAndLogDebug( StringBuilders.newBuilder( "showUpsellDialog - found search upsell mime type in mEditTextContent resource = " ),
                        resource.mMime, NewNoteFragment.LOG, null );
                // Mark the note changed and record the match so the fallback task below is
                // suppressed.
                fragment.hasUnsavedChanges = true;
                found = true;
                ThreadUtils.post( new NewNoteCallbackTask( this ) );
                // Stopping at the first match keeps the task count at one even when several
                // resources qualify.
                break;
            }
        }

        if( !found )
        {
            ThreadUtils.post( new NullCheckTask( this ) );
        }
    }
}
