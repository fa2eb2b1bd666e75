/*
 * Adds nothing to ScrollView; the three constructors only forward, so it inflates from XML with or
 * without a default style attribute.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The app's scroll view.
 */
public class EvernoteScrollView extends ScrollView {

    public EvernoteScrollView(Context context) {
        super(context);
    }

    public EvernoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
