/*
 * Parcels a CharSequence together with its EvernoteCustomSpan spans and rebuilds both on reading.
 * writeToParcel and the Parcel constructor must stay in step on one layout: a 1 marker (or a lone
 * 0 for null text), the text via TextUtils, a custom-span count, then each span's type id, start,
 * end and its own data. On reading, type ids 1000 to 1008 select the span class. A relative-size
 * span can also add a plain RelativeSizeSpan, but only when its range holds no size span yet.
 */
package com.evernote.note.composer.undo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

import com.evernote.note.composer.richtext.EvernoteAbsoluteSizeSpan;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteBlockQuoteSpan;
import com.evernote.note.composer.richtext.EvernoteCustomSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;

import logging.Logger2;

public class ParcelableSpannedText implements Parcelable
{
    private static final String TAG = "ParcelableSpannedText";

    /**
     * Rebuilds instances through the Parcel constructor; newArray returns a correctly typed array.
     */
    public static final Creator CREATOR = new Creator()
    {

        @Override
        public Object createFromParcel(Parcel in)
        {
            return new ParcelableSpannedText(in);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new ParcelableSpannedText[size];
        }
    };

    /**
     * Null text is written as a single 0 and read back as null.
     */
    public CharSequence mSpanText = null;

    public ParcelableSpannedText(CharSequence span)
    {
        mSpanText = span;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        if (null != mSpanText)
        {
            // The constructor checks this marker for exactly 1 before reading any text.
            dest.writeInt(1);
            TextUtils.writeToParcel(mSpanText, dest, flags);

            // evernote custom spans
            if (!(mSpanText instanceof Spanned))
            {
                // Text that is not Spanned still gets a zero count, because the reader always
                // expects a count after the text.
                dest.writeInt(0);
                return;
            }

            Spanned spanText = (Spanned) mSpanText;
            // Collects spans over the whole text in getSpans order; their absolute offsets are
            // written so they can be reapplied to the restored text.
            final EvernoteCustomSpan[] customSpans = spanText.getSpans(0, spanText.length(), EvernoteCustomSpan.class);
            if (customSpans == null || customSpans.length == 0)
            {
                dest.writeInt(0);
            } else
            {
                dest.writeInt(customSpans.length);
                for (EvernoteCustomSpan span : customSpans)
                {
                    // The type id goes first because the reader uses it to pick the constructor
                    // that consumes the span's own data, written last.
                    dest.writeInt(span.getSpanType());
                
                    int start = spanText.getSpanStart(span);
                    int end = spanText.getSpanEnd(span);

                    dest.writeInt(start);
                    dest.writeInt(end);
                    span.writeToParcel(dest, flags);
                }
            }
        } else
        {
            dest.writeInt(0);
        }
    }

    protected ParcelableSpannedText(Parcel in)
    {
        // A value of 1 means text follows; any other value leaves mSpanText null.
        int huh = in.readInt();
        if (huh == 1)
        {
            mSpanText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);

            int customSpanCount = in.readInt();
            // Spans are attached only when the count is nonzero and the restored text is
            // Spannable.
            if (customSpanCount != 0 && mSpanText instanceof Spannable)
            {
                Spannable spanText = (Spannable) mSpanText;
                for (int i = 0; i < customSpanCount; i++)
                {
                    int spanType = in.readInt();
                    int start = in.readInt();
                    int end = in.readInt();
                    Object span = null;
                    // Ids pair with the span types the writer records: 1000 encrypted, 1001
                    // decrypted, 1002 read-only, 1003 image, 1004 relative size, 1005 unsupported,
                    // 1006 block quote, 1007 absolute size, 1008 alignment.
                    switch (spanType)
                    {
                    case 1000:
                        span = new EvernoteEncryptedTextSpan(in);
                        break;

                    case 1001:
                        span = new EvernoteDecryptedTextSpan(in);
                        break;

                    case 1002:
                        span = new EvernoteReadOnlySpan(in);
                        break;
                    case 1003:
                        span = new EvernoteImageSpan(in);
                        break;

                    case 1004:
                        span = new EvernoteRelativeSizeSpan(in);
                        break;
                    case 1005:
                        span = new HtmlToSpannedConverter.UnsupportedSpan(in);
                        break;
                    case 1006:
                        span = new EvernoteBlockQuoteSpan(in);
                        break;
                    case 1007:
                        span = new EvernoteAbsoluteSizeSpan(in);
                        break;
                    case 1008:
                        span = new EvernoteAlignmentSpan(in);
                        break;
                    default:
                        ;
                    }
                   
                    // An unknown id yields no span; the id is reported and nothing is attached for
                    // that record.
                    if (span == null)
                    {
                          Logger2.reportError("invalid custom span id:" + spanType);
                    } else
                    {

                        // for a relative size span, only add a plain RelativeSizeSpan if there is no AbsoluteSizeSpan/RelativeSizeSpan in the same region
                        if (spanType == 1004)
                        {
                            // The check runs before the custom span is set, so it counts only size
                            // spans already in the range, from the restored text or earlier
                            // records, and no second size is stacked there.
                            RelativeSizeSpan[] relativeSpans = spanText.getSpans(start, end, RelativeSizeSpan.class);
                            if (relativeSpans == null || relativeSpans.length == 0)
                            {
                                AbsoluteSizeSpan[] absoluteSpans = spanText.getSpans(start, end, AbsoluteSizeSpan.class);
                                if (absoluteSpans == null || absoluteSpans.length == 0)
                                {
                                    // The plain span repeats the custom proportion over the same
                                    // range; for example, mProportion 1.5 on 0 to 10 adds
                                    // RelativeSizeSpan(1.5) on 0 to 10.
                                    spanText.setSpan(new RelativeSizeSpan(((EvernoteRelativeSizeSpan)span).mProportion), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }

                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span
                        // outside it.
                        spanText.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }
}
