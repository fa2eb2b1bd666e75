/*
 * Attaches and looks up underline spans for the span manager, reporting the first underline span
 * when underlines cover the whole queried range.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

public class UnderlineSpanHandler implements SpanHandler
{

    @Override
    public Object applySpan(Spannable text, int start, int end, int flags)
    {
        UnderlineSpan span = new UnderlineSpan();
        SpanUtils.applySpan(text, span, start, end, flags);
        return span;
    }

    @Override
    public Object findSpan(Spannable text, int start, int end)
    {
        Object span;
        
        UnderlineSpan[] spans = text.getSpans(start, end, UnderlineSpan.class);
        
        // With skipReadOnly true, spans that containsSpan treats as read-only do not count toward
        // coverage. An empty array returns false before spans[0] is read.
        if(SpanUtils.containsSpan(text, start, end, spans, true)) {
            span = spans[0];
        } else {
            span = null;
        }
        
        return span;
    }

}
