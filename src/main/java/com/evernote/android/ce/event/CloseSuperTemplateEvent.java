package com.evernote.android.ce.event;

/**
 * The template editor asks the app to close it.
 */
public class CloseSuperTemplateEvent extends CeEvent {

    @Override
    public String toString() {
        return "CloseSuperTemplateEvent()";
    }
}
