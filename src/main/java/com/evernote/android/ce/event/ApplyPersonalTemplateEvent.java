package com.evernote.android.ce.event;

import androidx.annotation.Nullable;

/**
 * The template gallery asks to create a note from one of the user's own templates: the template's ENML content,
 * its title and where it comes from (its content class). A Java class so that Moshi reads it by its fields.
 */
public class ApplyPersonalTemplateEvent extends CeEvent {

    @Nullable
    private String content;
    @Nullable
    private String title;
    @Nullable
    private String source;

    @Nullable
    public String getContent() {
        return content;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "ApplyPersonalTemplateEvent(title=" + title + ", source=" + source + ")";
    }
}
