/*
 * An EditTextPreference that stores its value as an int while the dialog edits it as text. Reads
 * turn the stored int into a decimal string, and writes parse the string back into an int.
 */
package com.evernote;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import logging.Logger2;

public class IntPreference extends EditTextPreference {
    protected static final Logger2 logger = new Logger2("IntPreference", null);

    public IntPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // Falls back to 0 when no default is given or the default isn't an integer. For example,
        // "abc" is logged and gives 0, while "7" gives 7.
        int defaultValue = 0;
        if (defaultReturnValue != null) {
            try {
                defaultValue = Integer.parseInt(defaultReturnValue);
            } catch (NumberFormatException nfe) {
                logger.error("Error parsing pref: " + getKey(), nfe);
            }
        }
        // If nothing is stored yet, this returns the parsed default.
        int value = getPersistedInt(defaultValue);
        return Integer.toString(value);
    }

    @Override
    protected boolean persistString(String value) {
        // Input that is not an integer is logged here instead of being
        // persisted.
        try {
            // "42" stores 42. An empty string, "4.2" or a value past Integer.MAX_VALUE fails to
            // parse and stores nothing.
            return super.persistInt(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            logger.error("Error parsing pref: " + getKey(), nfe);
            return false;
        }
    }
}
