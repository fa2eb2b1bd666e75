package com.evernote.messaging;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Length filter of the Work Chat compose box: the text is limited by its escaped length, that is the
 * number of characters it takes once every character is replaced by what the {@link Escaper} returns
 * for it (null: the character itself). An edit that would make the escaped text longer than
 * {@code maxLength} is cut to the part that still fits ({@code rejectWhole} false) or refused
 * entirely ({@code rejectWhole} true).
 */
public class LayoutStrategy implements InputFilter {

    /** Replacement of one character; {@code prev} is the character before it (0 at the start). */
    public interface Escaper {
        char[] escape(char c, char prev);
    }

    private final int maxLength;
    private final boolean rejectWhole;
    private final Escaper escaper;

    public LayoutStrategy(int maxLength, boolean rejectWhole, Escaper escaper) {
        this.maxLength = maxLength;
        this.rejectWhole = rejectWhole;
        this.escaper = escaper;
    }

    private int escapedLength(char c, char prev) {
        char[] escaped = escaper == null ? null : escaper.escape(c, prev);
        return escaped == null ? 1 : escaped.length;
    }

    /** Escaped length of {@code text[start, end)}, with {@code prev} before it. */
    private int escapedLength(CharSequence text, int start, int end, char prev) {
        int length = 0;
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            length += escapedLength(c, prev);
            prev = c;
        }
        return length;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // escaped length of the text that is kept
        int kept = escapedLength(dest, 0, dstart, (char) 0);
        char prevKept = dstart > 0 ? dest.charAt(dstart - 1) : 0;
        int tailStart = dend;
        char lastInserted = end > start ? source.charAt(end - 1) : prevKept;
        int tail = escapedLength(dest, tailStart, dest.length(), lastInserted);

        int available = maxLength - kept - tail;
        int needed = escapedLength(source, start, end, prevKept);
        if (needed <= available) {
            return null; // keep the edit as it is
        }
        if (rejectWhole || available <= 0) {
            return "";
        }

        // the longest prefix of the insertion that fits
        int used = 0;
        char prev = prevKept;
        int keep = start;
        while (keep < end) {
            char c = source.charAt(keep);
            int len = escapedLength(c, prev);
            if (used + len > available) {
                break;
            }
            used += len;
            prev = c;
            keep++;
        }
        // don't split a surrogate pair
        if (keep > start && Character.isHighSurrogate(source.charAt(keep - 1))) {
            keep--;
        }
        return keep == start ? "" : source.subSequence(start, keep);
    }
}
