/*
 * Dialog telling the user that the widget requires being signed in. It shows a title, a small-text
 * message and a "got it" button that closes the activity, over a white cover background.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import logging.Logger2;

public class WidgetNeedToLoginDialogActivity extends MaterialLargeDialogActivity {

    static {
        // The created logger is not stored, so nothing in this class logs through it.
        Logger2.create(WidgetNeedToLoginDialogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogTitle(R.string.evernote_widget_must_be_signed_in_title);
        setMessage(R.string.evernote_widget_must_be_signed_in_body).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        setCoverBackground(getResources().getColor(R.color.white));

        setPositiveButton(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected boolean isLoginRequired() {
        // Answers false, so this dialog makes no login demand of its own.
        return false;
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return null;
    }
}
