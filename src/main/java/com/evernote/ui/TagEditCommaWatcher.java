/*
 * Turns typed text into a tag once a comma appears. The text before the first comma is set on a
 * new tag view from the container, and that view is passed to commitTagView.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class TagEditCommaWatcher implements TextWatcher
{
    final TagEditDialogFragment fragment;

    TagEditCommaWatcher( TagEditDialogFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {

    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {

    }

    @Override
    public void afterTextChanged( Editable s )
    {
        // Only the first comma counts; for example, "work,home" yields a tag view with "work".
        int comma = -1;
        for( int i = 0; i < s.length(); i++ )
        {
            if( s.charAt( i ) == ',' )
            {
                comma = i;
                break;
            }
        }

        // Without a comma nothing happens. The Editable s is never modified by this method.
        if( comma >= 0 )
        {
            TextView nextInput = fragment.tagContainer.createTagView();
            nextInput.setText( s.subSequence( 0, comma ) );
            fragment.commitTagView( nextInput );
        }
    }
}
