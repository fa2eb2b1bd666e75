/*
 * Spinner that calls an optional completion callback each time it is clicked, before the normal
 * Spinner click handling opens its dropdown.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ListenerSpinner extends Spinner {

    private LandingCompletionCallback eventsListener;
    
    public ListenerSpinner(Context context) {
        super(context);
    }
  
    @Override
    public boolean performClick() {
        // With no listener set, the click behaves exactly like a plain Spinner.
        if (eventsListener != null) {
            eventsListener.onComplete();
        }
        return super.performClick();
    }
   
    public void setSpinnerEventsListener(LandingCompletionCallback onSpinnerEventsListener) {
        this.eventsListener = onSpinnerEventsListener;
    }

    public ListenerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
