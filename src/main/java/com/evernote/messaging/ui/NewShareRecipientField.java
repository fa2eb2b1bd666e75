package com.evernote.messaging.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The recipient field of the sharing screens (sharing a note or notebook with people).
 */
public class NewShareRecipientField extends RecipientField {

    public NewShareRecipientField(Context context) {
        this(context, null);
    }

    public NewShareRecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(Mode.SHARING);
    }
}
