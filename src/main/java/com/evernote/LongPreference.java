/*
 * An EditTextPreference that stores a long while the dialog edits text, parsing on write and
 * formatting on read. It accepts values such as "9000000000" that the int version would reject.
 */
package com.evernote;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import logging.Logger2;

public class LongPreference extends EditTextPreference {
    protected static final Logger2 logger = new Logger2("LongPreference", null);

    public LongPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // 0 is used when the default is missing or isn't a valid long, and a bad default is
        // logged.
        long defaultValue = 0;
        if (defaultReturnValue != null) {
            try {
                defaultValue = Long.parseLong(defaultReturnValue);
            } catch (NumberFormatException nfe) {
                logger.error("Error parsing pref: " + getKey(), nfe);
            }
        }
        // Returns the stored long, or the parsed default when nothing is stored.
        long value = getPersistedLong(defaultValue);
        return Long.toString(value);
    }

    @Override
    protected boolean persistString(String value) {
        // Input that is not a long is logged and not persisted.
        try {
            // "9000000000" stores that long. An empty string, "1e3" or text beyond the long range
            // returns false.
            return super.persistLong(Long.parseLong(value));
        } catch (NumberFormatException nfe) {
            logger.error("Error parsing pref: " + getKey(), nfe);
            return false;
        }
    }
}
