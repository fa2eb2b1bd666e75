package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;

import logging.Logger2;

/**
 * Emails a note (GUID extra; NOTE_TITLE prefills the subject, LINKED names the linked notebook):
 * recipients separated by commas or spaces, a subject and a message. Sending runs off the UI thread
 * in {@link SendEmailRunnable}, which reports back through {@link #finishWithResult}; the result is
 * returned as an {@link EmailActivityResult} under "EXTRA_RESULT".
 */
public class EmailActivity extends BetterActivity {

    public static final Logger2 LOGGER = Logger2.create(EmailActivity.class);

    EditText recipientsText;
    EditText subjectText;
    EditText messageText;
    private Button sendButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(R.string.email);
        title.setTextSize(20);
        root.addView(title);

        recipientsText = new EditText(this);
        recipientsText.setHint("To");
        recipientsText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(recipientsText);

        subjectText = new EditText(this);
        subjectText.setHint("Subject");
        String noteTitle = getIntent().getStringExtra("NOTE_TITLE");
        if (savedInstanceState == null && noteTitle != null) {
            subjectText.setText(noteTitle);
        }
        root.addView(subjectText);

        messageText = new EditText(this);
        messageText.setHint("Message");
        messageText.setMinLines(3);
        root.addView(messageText);

        sendButton = new Button(this);
        sendButton.setText(R.string.send);
        sendButton.setOnClickListener(v -> send());
        root.addView(sendButton);

        setContentView(root);
    }

    /** The recipient field split on commas, semicolons and spaces; invalid addresses are dropped. */
    ArrayList<String> parseRecipients() {
        ArrayList<String> emails = new ArrayList<>();
        for (String part : recipientsText.getText().toString().split("[,;\\s]+")) {
            String email = part.trim();
            if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emails.add(email);
            }
        }
        return emails;
    }

    private void send() {
        ArrayList<String> emails = parseRecipients();
        if (emails.isEmpty()) {
            ToastUtils.showMessageWithGravity(R.string.email_failed, 0, 0);
            return;
        }
        sendButton.setEnabled(false);
        new Thread(new SendEmailRunnable(this, emails), "SendEmail").start();
    }

    /** Returns the send result to the caller and closes the screen. */
    public void finishWithResult(EmailActivityResult result) {
        Intent data = new Intent();
        data.putExtra("EXTRA_RESULT", result);
        setResult(result.isSuccess() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }
}
