/*
 * Text-editing preference whose value lives in SharedPreferences as an int. Reads turn the
 * persisted int into a string for the edit box; writes parse the entered text and persist it only
 * when it is a whole number. The remaining overrides log and then delegate to EditTextPreference.
 */
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.EditText;

public class IntegerPreference extends EditTextPreference {
    public IntegerPreference(Context context) {
        super(context);
    }

    public IntegerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntegerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public EditText getEditText() {
        logging.Logger2.log("+++ getEditText() super.getEditText()=" + super.getEditText());
        return super.getEditText();
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        logging.Logger2.log("+++ getPersistedString() getKey()=" + getKey() + " defaultReturnValue=" + defaultReturnValue);

        // Without a key nothing is persisted, so the default is returned unchanged.
        if (!hasKey()) {
            return defaultReturnValue;
        }

        // A null or non-numeric default becomes 0: with nothing stored, a default of "abc" returns
        // "0", while a stored 42 returns "42".
        Integer defaultInt = (defaultReturnValue != null ? strToInt(defaultReturnValue) : null);
        if (defaultInt == null) defaultInt = 0;

        int i = getPersistedInt(defaultInt);
        return intToStr(i);
    }

    @Override
    public String getText() {
        logging.Logger2.log("+++ getText() getKey()=" + getKey());
        return super.getText();
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        logging.Logger2.log("+++ onSetInitialValue() restoreValue=" + restoreValue + " defaultValue=" + defaultValue + " getText()=" + getText());
        super.onSetInitialValue(restoreValue, defaultValue);
    }

    @Override
    protected boolean persistString(String value) {
        logging.Logger2.log("+++ persistString value=" + value);

        // Text that does not parse, such as "12a", is not saved and false is returned, leaving the
        // previously stored int in place.
        if (value != null) {
            Integer i = strToInt(value);
            if (i != null) {
                return persistInt(i);
            }
        }

        return false;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        logging.Logger2.log("+++ setDefaultValue() defaultValue=" + defaultValue);
        super.setDefaultValue(defaultValue);
    }

    @Override
    public void setText(String text) {
        logging.Logger2.log("+++ setText() getKey()=" + getKey() + " text=" + text + " getText()=" + getText());
        super.setText(text);
    }

    String intToStr(int value) {
        String strValue = "" + value;
        return strValue;
    }

    /**
     * Returns null instead of throwing when the text is not a valid int, including null input and
     * values beyond the int range.
     */
    Integer strToInt(String str) {
        try {
            int value = Integer.parseInt(str);
            return value;
        } catch(NumberFormatException ex) {
            return null;
        }
    }
}
