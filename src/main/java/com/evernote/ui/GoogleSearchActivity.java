package com.evernote.ui;

import android.os.Bundle;

import com.evernote.messages.CardProducer;

/**
 * Search activity for Google search requests; dialogs it shows are marked as coming from a deep link.
 */
public class GoogleSearchActivity extends SearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must be set before super.onCreate, so that any dialog shown during creation already
        // carries the deep-link origin.
        mShowDialogCallOrigin = CardProducer.CardTrigger.FROM_DEEP_LINK;
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getGAName() {

        return "/googleSearch";
    }
}
