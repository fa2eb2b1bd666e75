/*
 * Background lookup that sets a preference's summary to the selected notebook's name and applies
 * the text on the UI thread.
 */
package com.evernote.ui;

import android.preference.Preference;
import android.text.TextUtils;

class SummaryUpdateRunnable implements Runnable {
    final BusinessCardsPreferenceFragment fragment;
    final Preference preference;

    SummaryUpdateRunnable(BusinessCardsPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void run() {
        String summaryText = fragment.account.notebooks().getNotebookName(fragment.selectedNotebookGuid, false);
        // When the first lookup finds no name, the same guid is looked up again with the flag set
        // to true.
        if (TextUtils.isEmpty(summaryText)) {
            summaryText = fragment.account.notebooks().getNotebookName(fragment.selectedNotebookGuid, true);
        }
        // When neither lookup finds a name, the summary keeps its current text and nothing is
        // posted.
        if (!TextUtils.isEmpty(summaryText)) {
            String text = summaryText;
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    preference.setSummary(text);
                }
            });
        }
    }
}
