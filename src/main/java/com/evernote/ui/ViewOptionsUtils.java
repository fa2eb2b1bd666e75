/*
 * Builds a readable summary of widget view options from a bit mask, and tests single bits of that
 * mask: images 4, tag 8, text 2.
 */
package com.evernote.ui;

import android.content.Context;

import com.obnevio.evertask.R;

public final class ViewOptionsUtils {
    static final int[] VIEW_OPTION_LABELS = new int[]{R.string.widget_view_options_images, R.string.widget_view_options_tag, R.string.widget_view_options_text};
    /**
     * Paired by index with VIEW_OPTION_LABELS. That array has three entries, so the loop stops
     * before the fourth flag, 16, is checked.
     */
    static final int[] VIEW_OPTION_FLAGS = new int[]{4, 8, 2, 16};

    public static String formatViewOptions(Context context, int options) {
        int labelCount = VIEW_OPTION_LABELS.length;
        int[] labels = new int[labelCount];
        int count = 0;

        int index;
        for(index = 0; index < VIEW_OPTION_FLAGS.length; ++index) {
            if (index >= VIEW_OPTION_LABELS.length) {
                break;
            }

            // For options 12 (4 | 8), images and tag are collected and count is 2. The third slot
            // gets the empty string, and the two-item format is chosen.
            if ((VIEW_OPTION_FLAGS[index] & options) > 0) {
                labels[count++] = VIEW_OPTION_LABELS[index];
            }
        }

        // Unused label slots are filled with empty text
        for(index = count; index < labelCount; ++index) {
            labels[index] = R.string.empty;
        }

        int formatId;
        switch(count) {
        case 1:
            formatId = R.string.widget_view_options_one;
            break;
        case 2:
            formatId = R.string.widget_view_options_two;
            break;
        case 3:
            formatId = R.string.widget_view_options_three;
            break;
        // A count of zero uses the zero format, which still receives three arguments.
        default:
            formatId = R.string.widget_view_options_zero;
        }

        // Three label arguments are passed for every count; slots beyond count hold the empty
        // string.
        return context.getString(formatId, context.getString(labels[0]), context.getString(labels[1]), context.getString(labels[2]));
    }

    public static boolean isImagesOption(int options) {
        return (options & 4) == 4;
    }

    public static boolean isTagOption(int options) {
        return (options & 8) == 8;
    }

    public static boolean isTextOption(int options) {
        return (options & 2) == 2;
    }
}
