package com.evernote.note.composer.richtext;

import android.text.Spannable;

/**
 * Base class for adding and removing spans from a spannable.
 */
public interface SpanHandler {
    /**
     * Return an existing instance span that this handler can handle. The index range is inclusive of start but exclusive
     * of end. If there are more than one span found, return the first one.
     * 
     * @param text text to search.
     * @param start starting index inclusive
     * @param end ending index exclusive
     * @return first span found in the range, null otherwise
     */
    Object findSpan(Spannable text, int start, int end);

    /**
     * create a span that is handled by this handler and apply it to the given spannable and the start and end range
     * 
     * @param text the spannable to apply the span to
     * @param start the starting index inclusive
     * @param end ending index exclusive
     * @param flags span flags
     * @return instance of span if a span was added, null otherwise
     */
    Object applySpan(Spannable text, int start, int end, int flags);
}
