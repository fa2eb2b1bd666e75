/*
 * Receives a triple of space id, notebook name and note count, and pushes the notebook into the
 * new-note fragment and its metadata view. With no name in the triple and an ordinary note, it
 * resolves the name from the guid, falling back to the account's default notebook. It then records
 * a page view and updates the views. Otherwise it uses the triple's name, or only refreshes when
 * there is none. Views are not touched once the fragment is detached, and subscribe, error and
 * complete signals do nothing.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.PublicNoteUrl;
import com.obnevio.evertask.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import strings.StringBuilders;
import kotlin.Triple;

class NotebookNameObserver implements Observer
{
    final NewNoteFragment fragment;
    final String notebookGuid;
    final BaseAccount account;

    NotebookNameObserver( NewNoteFragment fragment, String notebookGuid, BaseAccount account )
    {
        this.fragment = fragment;
        this.notebookGuid = notebookGuid;
        this.account = account;
    }

    @Override
    public void onSubscribe( Disposable d )
    {
    }

    @Override
    public void onNext( Object object )
    {
        Triple triple = (Triple) object;
        NewNoteFragment.LOG.info( StringBuilders.newBuilder( "coop_space : check that note belonging to a notebook or note --- onNext :  " )
                .append( (String) triple.getFirst() ).append( " " ).append( (String) triple.getSecond() ).toString(), null );
        // The space id is stored before any branch, so it is set even if the name lookup later
        // fails.
        fragment.mSpaceId = (String) triple.getFirst();
        String mNotebookName1 = (String) triple.getSecond();
        int totalNbNotes = (Integer) triple.getThird();
        NewNoteFragment.LOG.debug( "mNotebookName1" + mNotebookName1, null );
        // Local resolution happens only for notes that are not single, single-share-only or public
        // shared. For example, an empty name with mIsSingle true goes to the else branch and only
        // refreshes.
        if( TextUtils.isEmpty( mNotebookName1 ) && !fragment.mIsSingle && !fragment.noteMetaView.isSingleShareOnly() && !fragment.noteMetaView.isPublicSharedNote )
        {
            String mNotebookGuid = notebookGuid;
            String notebookName = null;

            try
            {
                // Use the user's default notebook if one wasn't specified
                if( "DEFAULT_GUID".equals( mNotebookGuid ) )
                {
                    // The DEFAULT_GUID marker maps to the default_notebook string resource without
                    // any lookup.
                    notebookName = fragment.appContext.getString( R.string.default_notebook );
                }
                else
                {
                    if( fragment.mIsLinked )
                    {
                        notebookName = account.notebooks().getNotebookName( mNotebookGuid, true );
                    }
                    else
                    {
                        notebookName = account.notebooks().getNotebookName( mNotebookGuid, false );
                        // The fallback applies only to personal notes whose pending Intent data is
                        // not a public note URL. The fragment's notebookGuid then switches to the
                        // default guid, which setNotebookInfo below reads.
                        if( notebookName == null && !PublicNoteUrl.isValidUri( fragment.pendingIntent.getData() ) )
                        {
                            // Fall back to the default notebook when no name was found
                            mNotebookGuid = account.getInfo().getDefaultNotebookGuid();
                            notebookName = account.notebooks().getNotebookName( mNotebookGuid, false );

                            fragment.notebookGuid = mNotebookGuid;
                        }
                    }
                }

                // A name that is still null after every fallback is logged and reported as a
                // not-synced error. The empty-name check below then skips the view update.
                if( notebookName == null )
                {
                    NewNoteFragment.LOG.warn( "setNotebookName:notebook name is null guid = " + mNotebookGuid + " isLinked = " + fragment.mIsLinked, null );
                    fragment.showNotebookNotSyncedError();
                }
            }
            catch( Exception exception )
            {
                // Any exception during the lookup ends handling here after a debug log, with no
                // view update.
                NewNoteFragment.LOG.debug( StringBuilders.newBuilder( "setNotebookName()::" ).append( exception.toString() ).toString(), null );
                return;
            }

            if( !TextUtils.isEmpty( notebookName ) )
            {
                // Share info and business status are read before the attachment check, but only
                // mNotebookName is stored when the fragment is detached.
                String notebookShareInfo = fragment.getNotebookShareInfo( account );
                boolean isBusinessNote = account.notebooks().isBusinessNotebook( mNotebookGuid );
                // Linked business notes, other linked notes and personal notes each record a
                // different page path.
                if( fragment.mIsLinked )
                {
                    if( isBusinessNote )
                    {
                        Tracker.trackPageView( "/editBusinessNote" );
                    }
                    else
                    {
                        Tracker.trackPageView( "/editJoinedNote" );
                    }
                }
                else
                {
                    Tracker.trackPageView( "/editNote" );
                }

                fragment.mNotebookName = notebookName;

                if( !fragment.isAttachedToActivity() )
                {
                    return;
                }

                fragment.mNotebookShareInfo = notebookShareInfo;
                fragment.mIsBusiness = isBusinessNote;
                fragment.updateTitleHint();
                fragment.notebookNameView.setText( fragment.mNotebookName );
                // The note count comes from the triple in both branches; refresh then redraws the
                // meta view.
                fragment.noteMetaView.setNotebookInfo( account, fragment.notebookGuid, fragment.mNotebookName, fragment.mNotebookShareInfo, fragment.mIsLinked, totalNbNotes );
                fragment.noteMetaView.refresh();
            }
        }
        else
        {
            // This branch leaves fragment.mNotebookShareInfo as it was, since no share info is
            // fetched here.
            if( TextUtils.isEmpty( mNotebookName1 ) )
            {
                // With no name at all, the meta view is only redrawn with what it already holds.
                fragment.noteMetaView.refresh();
                NewNoteFragment.LOG.warn( "This note is from single note sharing, so setNotebookName() shouldn't be called.", null );
            }
            else
            {
                fragment.mNotebookName = mNotebookName1;
                android.support.v4.media.session.e_2.appendAndLogDebug( StringBuilders.newBuilder( "mNotebookName" ), fragment.mNotebookName, NewNoteFragment.LOG, null );

                if( !fragment.isAttachedToActivity() )
                {
                    return;
                }

                fragment.updateTitleHint();
                fragment.notebookNameView.setText( fragment.mNotebookName );
                fragment.noteMetaView.setNotebookInfo( account, fragment.notebookGuid, fragment.mNotebookName, fragment.mNotebookShareInfo, fragment.mIsLinked, totalNbNotes );
                fragment.noteMetaView.refresh();
            }
        }
    }

    @Override
    public void onError( Throwable throwable )
    {
    }

    @Override
    public void onComplete()
    {
    }

}
