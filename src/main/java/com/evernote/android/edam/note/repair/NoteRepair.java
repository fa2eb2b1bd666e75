package com.evernote.android.edam.note.repair;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * What ENML lets a note contain: the elements of {@link AllowedAttributes} (en-note, en-media,
 * en-todo, en-crypt and the XHTML subset) and, per element, their attributes.
 */
public final class NoteRepair {

    private NoteRepair() {
    }

    /** Whether ENML allows the element (lower-case name). */
    public static boolean isAllowedTag(@Nullable String tagName) {
        return tagName != null && AllowedAttributes.allowedAttributes.containsKey(tagName.toLowerCase(java.util.Locale.US));
    }

    /** Whether ENML allows the attribute on the element. */
    public static boolean isAttributeAllowed(@Nullable String tagName, @Nullable String attrName) {
        if (tagName == null || attrName == null) {
            return false;
        }
        Set<String> allowed = AllowedAttributes.allowedAttributes.get(tagName.toLowerCase(java.util.Locale.US));
        return allowed != null && allowed.contains(attrName.toLowerCase(java.util.Locale.US));
    }

    /** Null, empty or only whitespace (including non-breaking spaces). */
    public static boolean isBlank(@Nullable String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && c != '\u00a0') {
                return false;
            }
        }
        return true;
    }
}
