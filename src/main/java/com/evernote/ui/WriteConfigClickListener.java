/*
 * Dialog OK handler on the test settings screen: it builds a bootstrap config from the typed text,
 * writes it to the given file, then shows the written JSON in a toast.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evernote.util.ToastUtils;

import java.io.File;
import java.io.IOException;

class WriteConfigClickListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final int position;
    final File file;

    WriteConfigClickListener(EditText edittext, int i, File file1) {
        editText = edittext;
        position = i;
        file = file1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        String s = editText.getText().toString();
        // The same text fills both fields, so typing abc gives {"china":"abc","intl":"abc"} with
        // newlines between the fields.
        String s1 = (new StringBuilder()).append("{\n\"china\":\"").append(s).append("\",\n\"intl\":\"").append(s).append("\"\n\n}").toString();
        try {
            TestPreferenceActivity.writeBootstrap(position, file, s1);
            ToastUtils.showText(s1, 1);
        } catch (IOException ioexception) {
            // A write failure is printed and reported to the user in place of the config toast.
            ioexception.printStackTrace();
            ToastUtils.showText("Failed to write config", 1);
        }
    }
}
