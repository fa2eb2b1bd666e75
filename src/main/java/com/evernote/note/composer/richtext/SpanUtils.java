package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import logging.Logger2;
public class SpanUtils
{
    /**
     * Unused flag value meaning no span flags.
     */
    public static final int NONE = 0;
    protected static final Logger2 LOG = new Logger2(SpanUtils.class.getSimpleName(), null);

    private SpanUtils()
    {
        // no-op
    }

    /**
     * Check to see the if the Span(s) passed in provide coverage for the given range. It doesn't have to be contiguous
     * coverage. If the given range is covered by one span, or a mix of spans, that range is covered.
     * 
     * @param text that spans relate to
     * @param start inclusive start position
     * @param end exclusive end position
     * @param spans spans to check
     * @param skipReadOnly skip spans flagged as read only
     * @return true if the whole range is covered by the spans, false otherwise.
     */
    public static <T> boolean containsSpan(Spannable text, int start, int end, T[] spans, boolean skipReadOnly)
    {
        boolean contains = false;
        // Empty input never counts as covered, even for an empty range.
        if (spans.length == 0) {
            return false;
        }

        if (start > end) {
            int tmp = end;
            end = start;
            start = tmp;
        }
        // A caret (empty range) counts as styled only if typing there would extend a span. Where
        // the caret sits on a span edge, that depends on the span's inclusive and exclusive flags.
        if (start == end) {
            for (T span : spans) {
                int flags = text.getSpanFlags(span);
                // Bit 0x100 is treated as the read-only marker for spans.
                if (skipReadOnly && (flags & 0x100) == 0x100) {
                    continue;
                }
                int s = text.getSpanStart(span);
                int e = text.getSpanEnd(span);
                // At a span's end, the caret is excluded when the end is exclusive, covering both
                // EXCLUSIVE_EXCLUSIVE and INCLUSIVE_EXCLUSIVE.
                if (e == end) {
                    if ((flags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        || (flags & Spanned.SPAN_INCLUSIVE_EXCLUSIVE) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                        continue; // doesn't contain selection
                    }
                    contains = true;
                    break;
                } else if (s == end) {
                    if ((flags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        || (flags & Spanned.SPAN_EXCLUSIVE_INCLUSIVE) == Spanned.SPAN_EXCLUSIVE_INCLUSIVE) {
                        continue; // doesn't contain selection
                    }
                    contains = true;
                    break;
                } else {
                    // interior or surrounding
                    if (e >= end && s <= start) {
                        contains = true;
                        break;
                    }
                }
            }
        } else {
            // interior spans need end > start
            boolean[] found = new boolean[end - start];
            int foundCount = 0;
            for (T span : spans) {
                int flags = text.getSpanFlags(span);
                if (skipReadOnly && (flags & 0x100) == 0x100) {
                    continue;
                }
                int s = text.getSpanStart(span);
                int e = text.getSpanEnd(span);
                // A span touching the range only at a boundary adds no slots, because endTo <=
                // startFrom in that case.
                if (e < start || s > end) {
                    continue;
                }
                int startFrom = Math.max(start, s) - start;
                int endTo = Math.min(end, e) - start;
                for (int i = startFrom; i < endTo; i++) {
                    if (!found[i]) {
                        // The count reaches the total on the last uncovered character. Coverage
                        // may be spread over several spans. The break only exits the inner loop,
                        // but contains is already true.
                        if (++foundCount == found.length) {
                            contains = true;
                            break;
                        }
                        found[i] = true;
                    }
                }
            }
        }
        return contains;
    }

    public static EvernoteHighlightSpan createHighlightSpan()
    {
        return new EvernoteHighlightSpan(HighlightDefaults.DEFAULT_COLOR);
    }

    /**
     * Removes the style and underline spans that start at or after start, then deletes the text from start to the end.
     * 
     * @param text text to delete from
     * @param start index to delete from
     */
    public static Spannable deleteFrom(Spannable text, int start)
    {
        try {

            // Remove style spans starting in the deleted range
            int len = text.length();
            // Spans overlapping the tail are fetched, but only those starting inside it are
            // removed. A span starting earlier is kept and is shrunk by the delete.
            StyleSpan[] styleSpans = text.getSpans(start, len, StyleSpan.class);
            if (styleSpans != null && styleSpans.length > 0) {
                for (StyleSpan span : styleSpans) {
                    if (text.getSpanStart(span) >= start) {
                        text.removeSpan(span);
                    }
                }
            }

            UnderlineSpan[] underlineSpans = text.getSpans(start, len, UnderlineSpan.class);
            if (underlineSpans != null && underlineSpans.length > 0) {
                for (UnderlineSpan span : underlineSpans) {
                    if (text.getSpanStart(span) >= start) {
                        text.removeSpan(span);
                    }
                }
            }

            // The cast requires text to be Editable. Any failure is logged, and the text is
            // returned as it was.
            text = ((Editable) text).delete(start, text.length());
        } catch (Exception ex) {
            LOG.log("deleteTextFromSpan()" + ex.toString(), ex);
        }
        return text;
    }

    protected static void applySpan(Spannable text, Object span, int start, int end, int flags)
    {
        // Reversed ranges are ignored silently instead of being passed to setSpan.
        if (start > end) {
            return;
        }

        text.setSpan(span, start, end, flags);
    }

    /**
     * Return true if a readonly span range intersects the specified range
     * @param text Note
     * @param start start of range
     * @param end end of range
     * 
     * @return true if a read only span found in this range.
     */
    public static boolean hasReadOnlySpan(Spannable text, int start, int end)
    {
        boolean retval = false;
        // Any overlap is enough, even by one character.
        EvernoteReadOnlySpan[] spans = text.getSpans(start, end, EvernoteReadOnlySpan.class);
        if (spans != null && spans.length > 0) {
            retval = true;
        }
        return retval;
    }

    /**
     * Break bold spans in the given range to remove it.
     * 
     * @param text containing the spans
     * @param start inclusive start position
     * @param end exclusive end position
     */
    public static void removeBold(Spannable text, int start, int end)
    {
        StyleSpan[] styleSpans = text.getSpans(start, end, StyleSpan.class);
        if (styleSpans != null && styleSpans.length > 0) {
            for (StyleSpan span : styleSpans) {
                boolean isBold = span.getStyle() == Typeface.BOLD;
                if (isBold) {
                    
                    int e = text.getSpanEnd(span);
                    int s = text.getSpanStart(span);
                    text.removeSpan(span);
                    // The part before the range is kept as a new span ending exclusively at start.
                    if(s < start) {
                        applySpan(text, new StyleSpan(Typeface.BOLD), s, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    
                    if(e > end) {
                        // The trailing piece starts at end. For example, a bold span over 0..10
                        // with range 3..6 leaves bold over 0..3 and 6..10.
                        applySpan(text, new StyleSpan(Typeface.BOLD), end, e, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Break the highlight spans in the given range to remove it.
     * 
     * @param text containing the spans
     * @param start inclusive start position
     * @param end exclusive end position
     */
    public static void removeHighlight(Spannable text, int start, int end)
    {
        BackgroundColorSpan[] spans = text.getSpans(start, end, BackgroundColorSpan.class);
        if (spans != null && spans.length > 0) {
            // Every BackgroundColorSpan is split, whatever its color. The kept pieces are
            // recreated in the default highlight color.
            for (BackgroundColorSpan span : spans) {
                
                int e = text.getSpanEnd(span);
                int s = text.getSpanStart(span);
                text.removeSpan(span);
                if(s < start) {
                    applySpan(text, createHighlightSpan(), s, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                
                if(e > end) {
                    applySpan(text, createHighlightSpan(), end, e, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Break italic spans in the given range to remove it.
     * 
     * @param text containing the spans
     * @param start inclusive start position
     * @param end exclusive end position
     */
    public static void removeItalic(Spannable text, int start, int end)
    {
        StyleSpan[] spans = text.getSpans(start, end, StyleSpan.class);
        if (spans != null && spans.length > 0) {
            for (StyleSpan span : spans) {
                if (span.getStyle() == Typeface.ITALIC) {
                    int e = text.getSpanEnd(span);
                    int s = text.getSpanStart(span);
                    text.removeSpan(span);
                    if(s < start) {
                        applySpan(text, new StyleSpan(Typeface.ITALIC), s, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    
                    if(e > end) {
                        // Same split as removeBold: the remainder restarts at end.
                        applySpan(text, new StyleSpan(Typeface.ITALIC), end, e, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Break the underline spans in the given range to remove it.
     * 
     * @param text containing the spans
     * @param start inclusive start position
     * @param end exclusive end position
     */
    public static void removeUnderline(Spannable text, int start, int end)
    {
        UnderlineSpan[] spans = text.getSpans(start, end, UnderlineSpan.class);
        if (spans != null && spans.length > 0) {
            for (UnderlineSpan span : spans) {
                int e = text.getSpanEnd(span);
                int s = text.getSpanStart(span);
                text.removeSpan(span);
                if(s < start) {
                    applySpan(text, new UnderlineSpan(), s, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                
                if(e > end) {
                    // Same split as removeBold: the remainder restarts at end.
                    applySpan(text, new UnderlineSpan(), end, e, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
    }
}
