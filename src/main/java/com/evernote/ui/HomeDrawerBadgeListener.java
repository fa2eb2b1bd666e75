/*
 * Keeps the drawer's work-chat item badge in step with a count callback. Nothing happens before
 * the item exists, and the drawer list is redrawn only when the badge text actually changes.
 */
package com.evernote.ui;

import com.evernote.util.NullSafeStrings;
import com.obnevio.websocket.db.WebSocketDatabase;

class HomeDrawerBadgeListener implements WebSocketDatabase.CountCallback
{
    final HomeDrawerFragment fragment;

    HomeDrawerBadgeListener( HomeDrawerFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onCount( int count )
    {
        if( fragment.workChatItem == null )
        {
            return;
        }

        // A positive count becomes its decimal text, and zero or less becomes no badge. For
        // example, a badge of "3" followed by a count of 0 clears the badge and redraws.
        String newBadge = count > 0? String.valueOf( count ) : null;
        if( !NullSafeStrings.contentEquals( fragment.workChatItem.extraText, newBadge ) )
        {
            if( count <= 0 )
            {
                fragment.workChatItem.extraText = null;
            }
            else
            {
                fragment.workChatItem.extraText = String.valueOf( count );
            }

            fragment.drawerListView.invalidateViews();
        }
    }
}
