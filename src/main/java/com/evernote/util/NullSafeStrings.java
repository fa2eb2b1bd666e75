package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.ui.widget.TextStyleSpan;

public class NullSafeStrings {
    protected static final Logger2 LOG = new Logger2(NullSafeStrings.class.getSimpleName(), null);

    public static boolean contentEquals(CharSequence text1, CharSequence text2) {
        if (text1 == text2) {
            return true;
        }
        if (text1 == null || text2 == null) {
            return false;
        }
        int length = text1.length();
        if (length != text2.length()) {
            return false;
        }
        // Two Strings can use equals directly; mixed CharSequence types fall back to comparing
        // char by char.
        if ((text1 instanceof String) && (text2 instanceof String)) {
            return text1.equals(text2);
        }
        for (int i = 0; i < length; i += 1) {
            if (text1.charAt(i) != text2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits text into regular and highlighted spans, marking every non-overlapping match of
     * highlightedText. Example: text "abcab", highlight "ab" gives highlighted 0-2, regular 2-3,
     * highlighted 3-5.
     */
    public static SpannableString buildHighlightedText(String text,
                                                       String highlightedText,
                                                       TextStyleSpan regularTextAppearanceSpan,
                                                       TextStyleSpan highlightedTextAppearanceSpan) {
        SpannableString spannableText = new SpannableString(text);
        // With a null or empty highlight, indexOf would match at every position, so the whole text
        // gets the regular span instead.
        if (TextUtils.isEmpty(highlightedText)) {
            spannableText.setSpan(regularTextAppearanceSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableText;
        }

        int startIndexToSearch = 0;
        while (startIndexToSearch <= text.length()) {
            int matchStartIndex = text.indexOf(highlightedText, startIndexToSearch);
            if (matchStartIndex == -1) {
                break;
            }

            // A span object can cover one range only, so each match gets its own wrapper around the
            // given spans.
            spannableText.setSpan(CharacterStyle.wrap(regularTextAppearanceSpan), startIndexToSearch, matchStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(CharacterStyle.wrap(highlightedTextAppearanceSpan), matchStartIndex, matchStartIndex + highlightedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Searching resumes after the match, so overlapping matches are skipped: "aaa" with
            // "aa" highlights only 0-2.
            startIndexToSearch = matchStartIndex + highlightedText.length();
        }

        // Covers the tail after the last match; when a match ends exactly at the end there is
        // nothing left to span.
        if (startIndexToSearch != text.length()) {
            spannableText.setSpan(regularTextAppearanceSpan, startIndexToSearch, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableText;
    }

    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return isEmptyText(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmptyText(text);
    }

    public static boolean areEqual(CharSequence text1, CharSequence text2) {
        return contentEquals(text1, text2);
    }

    public static boolean isValidEmail(@Nullable String emailAddress) {
        return !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    /**
     * One pass of a shrink-to-fit loop: the view stays invisible while text is laid out, and
     * SingleLineScaler is posted to check the result and may call back with a higher triesCount.
     */
    public static void setHighlightedTextAndScale(TextView textView,
                                                  String text,
                                                  String highlightedText,
                                                  TextStyleSpan regularTextAppearanceSpan,
                                                  TextStyleSpan highlightedTextAppearanceSpan,
                                                  float scaleRate,
                                                  int triesCount,
                                                  int maxTries) {
        if (textView == null) {
            LOG.error("setTextAndScaleToSingleLine - textView is null; aborting", null);
            return;
        }
        if (text == null) {
            LOG.error("setTextAndScaleToSingleLine - text is null; aborting", null);
            return;
        }
        if (highlightedText == null) {
            LOG.error("setTextAndScaleToSingleLine - highlightedText is null; aborting", null);
            return;
        }
        if (regularTextAppearanceSpan == null) {
            LOG.error("setTextAndScaleToSingleLine - regularTextAppearanceSpan is null; aborting", null);
            return;
        }
        if (highlightedTextAppearanceSpan == null) {
            LOG.error("setTextAndScaleToSingleLine - highlightedTextAppearanceSpan is null; aborting", null);
            return;
        }
        // Hidden before each attempt so intermediate sizes never show on screen.
        textView.setVisibility(View.INVISIBLE);
        // Past maxTries the view is shown at whatever size was last reached and no more passes are
        // posted.
        if (triesCount > maxTries) {
            String message = "setTextAndScaleToSingleLineImpl - hit iterationLimit; setting textView to VISIBLE and stopping iterations";
            LOG.warning(message, null);
            textView.setVisibility(View.VISIBLE);
        } else {
            // The first pass keeps the original span sizes; each later pass shrinks both spans by
            // scaleRate, so the spans passed in are changed in place.
            if (triesCount != 0) {
                regularTextAppearanceSpan.reduceSize(scaleRate);
                highlightedTextAppearanceSpan.reduceSize(scaleRate);
            }

            SpannableString spannableText = buildHighlightedText(text, highlightedText, regularTextAppearanceSpan, highlightedTextAppearanceSpan);
            textView.setText(spannableText, TextView.BufferType.SPANNABLE);

            // Posted rather than run now so the check happens after the new text has been laid
            // out.
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            Runnable scaler = new SingleLineScaler(textView,
                    text,
                    highlightedText,
                    regularTextAppearanceSpan,
                    highlightedTextAppearanceSpan,
                    scaleRate, triesCount, maxTries);
            mainThreadHandler.post(scaler);
        }
    }
}
