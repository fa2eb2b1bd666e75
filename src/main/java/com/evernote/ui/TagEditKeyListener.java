/*
 * Key handler for the tag input. Enter adds the typed text as a tag when the fragment accepts it,
 * and Delete on an empty input removes the last tag. Enter is always consumed on key down, Delete
 * only when it removed a tag, and key-up events are never consumed.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class TagEditKeyListener implements View.OnKeyListener
{
    final TagEditDialogFragment fragment;

    TagEditKeyListener( TagEditDialogFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey( View v, int keyCode, KeyEvent event )
    {
        TextView tv = ( (TextView) v );
        // Only key-down events are handled
        if( ( event.getAction() != KeyEvent.ACTION_DOWN ) )
        {
            return false;
        }

        if( keyCode == KeyEvent.KEYCODE_ENTER )
        {
            String inputTag = tv.getText().toString();
            // The field is cleared only after a successful add, so rejected text stays for
            // editing.
            if( !TextUtils.isEmpty( inputTag ) && fragment.canAddTag( inputTag ) )
            {
                fragment.addTag( inputTag );
                tv.setText( "" );
                fragment.updateTagViews();
            }
            // Enter is consumed even when the text is empty or rejected.
            return true;
        }
        else if( keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty( tv.getText() ) && !fragment.tagList.isEmpty() )
        {
            fragment.tagList.remove( fragment.tagList.size() - 1 );
            fragment.updateTagViews();
            return true;
        }

        return false;
    }
}
