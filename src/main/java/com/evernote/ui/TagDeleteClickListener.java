/*
 * Handles the confirm button of a tag delete prompt. It always closes the dialog first. When
 * offline, it shows the fragment's dialog 2123. When online and the fragment is attached, it
 * records an event and queues a DELETE_TAG Intent for EvernoteService through the job intent
 * service.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;

class TagDeleteClickListener implements DialogInterface.OnClickListener
{
    final EvernoteFragmentActivity activity;
    final EvernoteFragment fragment;
    final String tagGuid;

    TagDeleteClickListener( EvernoteFragmentActivity activity, EvernoteFragment fragment, String tagGuid )
    {
        this.activity = activity;
        this.fragment = fragment;
        this.tagGuid = tagGuid;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
        if( DisplayUtils.isOffline( activity ) )
        {
            fragment.betterShowDialog( 2123 );
        }
        else
        {
            // A missing or detached fragment means no event is recorded and nothing is queued.
            if( fragment == null || !fragment.isAttachedToActivity() )
            {
                return;
            }

            Tracker.trackEvent( "tag-edited", "tag_menu", "tag_deleted" );
            Intent deleteTagIntent = new Intent( "com.obnevio.action.DELETE_TAG", null, activity, EvernoteService.class );
            // The activity's account and the tag guid both travel in the Intent to the service.
            AppComponents.accountManager().addAccountToIntent( deleteTagIntent, activity.getAccount() );
            deleteTagIntent.putExtra( "tag_guid", tagGuid );
            EvernoteJobIntentService.enqueueWork( EvernoteService.class, deleteTagIntent );
        }
    }
}
