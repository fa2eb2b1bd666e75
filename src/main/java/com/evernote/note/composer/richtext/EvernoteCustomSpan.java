/*
 * Common type for the composer's parcelable spans. Each implementer returns one of these numeric
 * ids from getSpanType, so span kinds can be told apart by number.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcelable;

public interface EvernoteCustomSpan extends Parcelable {
    public static final int ABSOLUTE_SPAN_ID = 1007;
    public static final int ALIGNMENT_SPAN_ID = 1008;
    public static final int BLOCKQUOTE_SPAN_ID = 1006;
    public static final int DECRYPTED_SPAN_ID = 1001;
    public static final int ENCRYPTED_SPAN_ID = 1000;
    public static final int IMAGE_SPAN_ID = 1003;
    public static final int READ_ONLY_SPAN_ID = 1002;
    public static final int RELATIVE_SPAN_ID = 1004;
    public static final int UNSUPPORTED_SPAN_ID = 1005;

    /**
     * Implementers return a constant id; the nine ids are distinct and run from 1000 to 1008.
     */
    int getSpanType();
}
