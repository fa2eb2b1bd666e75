/*
 * Progress dialog that shows a repeating spinner above a message text. A message set before the
 * dialog is created is kept in pendingMessage and copied into the text view in onCreate; later
 * messages go straight to the view.
 */
package com.evernote.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnevio.evertask.R;

public class SpinnerProgressDialog extends AlertDialog {
    private Context context;
    private TextView messageView;
    private CharSequence pendingMessage;

    public SpinnerProgressDialog(Context context) {
        super(context, R.style.Theme_ProgressDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.en_progress, null);
        messageView = (TextView) root.findViewById(R.id.message);
        MaterialProgressSpinner spinner = (MaterialProgressSpinner) root.findViewById(R.id.progress);
        spinner.setRepeat(true);
        spinner.start();
        // The custom view is set before super.onCreate, which builds the dialog's content, so the
        // view is in place when that happens.
        setView(root);
        if (pendingMessage != null) {
            messageView.setText(pendingMessage);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }
}
