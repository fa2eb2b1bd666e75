/*
 * Shows a dialog with a command field and an argument field, and on OK turns the typed name into a
 * CeJavascriptCommand.CeCommand and sends it through the composer given to setListener. When there
 * is no composer, or the name is blank or unknown, nothing is sent.
 */
package com.evernote.note.composer.richtext.script;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import java.util.Locale;

/**
 * The "CE command" menu item (when the feature is on): the user types an editor command (a
 * {@link CeJavascriptCommand.CeCommand} name such as BOLD or INSERT_HTML) and an optional raw
 * argument (a JavaScript expression), and the dialog runs it in the note's editor.
 */
public class CeCommandDialog extends DialogFragment {

    private RichTextComposerCe composer;

    /**
     * Must be called before OK is pressed; until then run returns without doing anything.
     */
    public void setListener(RichTextComposerCe composer) {
        this.composer = composer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        final EditText command = new EditText(context);
        command.setHint("Command (e.g. BOLD)");
        // The keyboard suggests capitals, but run uppercases the name anyway.
        command.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        final EditText argument = new EditText(context);
        argument.setHint("Argument (JavaScript, optional)");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(command);
        layout.addView(argument);
        return new AlertDialog.Builder(context)
                .setTitle("CE command")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        run(context, command.getText().toString(), argument.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void run(Context context, String name, String argument) {
        if (composer == null || TextUtils.isEmpty(name)) {
            return;
        }
        CeJavascriptCommand.CeCommand command;
        try {
            // Trimmed and uppercased with Locale.US so the enum lookup does not depend on the
            // device language, e.g. ' bold ' becomes BOLD.
            command = CeJavascriptCommand.CeCommand.valueOf(name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // valueOf throws for a name not in the enum; the user sees a short toast and nothing
            // is sent.
            Toast.makeText(context, "Unknown command: " + name, Toast.LENGTH_SHORT).show();
            return;
        }
        CeJavascriptCommand.CommandBuilder builder = new CeJavascriptCommand.CommandBuilder(command);
        // An empty argument leaves the command without one; any other text goes in untrimmed as
        // raw JavaScript.
        if (!TextUtils.isEmpty(argument)) {
            builder.setRawString(argument);
        }
        composer.sendCommand(builder);
    }
}
