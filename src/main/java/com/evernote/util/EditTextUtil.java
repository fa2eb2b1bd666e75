package com.evernote.util;

import android.widget.EditText;

/** EditText helpers. */
public final class EditTextUtil {
    private EditTextUtil() {
    }

    /** Sets the text and puts the cursor after it. */
    public static void setTextAndSetSelectionToEnd(EditText editText, CharSequence text) {
        if (editText == null) {
            return;
        }
        editText.setText(text);
        editText.setSelection(editText.getText() == null ? 0 : editText.getText().length());
    }

    /** Sets the text and selects all of it. */
    public static void setTextAndSelect(EditText editText, CharSequence text) {
        if (editText == null) {
            return;
        }
        editText.setText(text);
        editText.selectAll();
    }
}
