/*
 * Applies and detects bold styling on a Spannable. applySpan attaches a new bold StyleSpan over a
 * range through SpanUtils and returns it. findSpan collects the bold StyleSpans that touch a range
 * and returns one only when SpanUtils reports the range as covered by them.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class BoldStyleHandler implements SpanHandler {
    @Override
    public Object applySpan(Spannable htmlString, int beginIndex, int endIndex, int flags) {
        // Style 1 is the value of Typeface.BOLD.
        StyleSpan newStyle = new StyleSpan(1);
        SpanUtils.applySpan(htmlString, newStyle, beginIndex, endIndex, flags);
        return newStyle;
    }

    @Override
    public Object findSpan(Spannable htmlString, int start, int end) {
        int expectedState = SpanUtils.NONE;
        List<StyleSpan> result = new ArrayList<>();
        StyleSpan[] spans = htmlString.getSpans(start, end, StyleSpan.class);
        for (StyleSpan span : spans) {
            // Only an exact style of 1 matches, so italic and combined styles are skipped.
            boolean match = span.getStyle() == 1;
            if (match) {
                result.add(span);
            }
        }
        StyleSpan[] styles = result.toArray(new StyleSpan[result.size()]);
        if (SpanUtils.containsSpan(htmlString, start, end, styles, false)) {
            // Returns the first match, in the order that getSpans listed the spans.
            return styles[0];
        }
        return null;
    }
}
