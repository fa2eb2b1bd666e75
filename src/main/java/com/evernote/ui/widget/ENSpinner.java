package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/** Base spinner of the app: subclasses set themselves up in {@link #init(Context, AttributeSet)}. */
public class ENSpinner extends AppCompatSpinner {

    public ENSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public ENSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /** Called once from each constructor. */
    protected void init(Context context, AttributeSet attrs) {
    }
}
