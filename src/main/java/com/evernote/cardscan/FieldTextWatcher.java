/*
 * Writes each finished text change from an input row back into its contact field. When an entry is
 * given, it also copies the text into the entry's hint and marks the entry as edited.
 */
package com.evernote.cardscan;

import android.text.Editable;
import android.text.TextWatcher;

class FieldTextWatcher implements TextWatcher {
    final ContactNoteDataField field;
    final ContactFieldManager.FieldEntry entry;

    FieldTextWatcher(ContactFieldManager manager, ContactNoteDataField field, ContactFieldManager.FieldEntry entry) {
        this.field = field;
        this.entry = entry;

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        field.setValue(text);
        if (entry != null) {
            entry.hint = text;
            // The edited flag makes later populate calls skip this entry unless copyForward
            // applies, so user input is not replaced by newer scan data.
            entry.edited = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
