/*
 * Quick-note dialog with a title field, a message field, an account spinner, and save and cancel
 * buttons. It builds on an auto-saving note activity: getPrefKeys names the TITLE and CONTENT
 * keys, getNoteValues collects the current field text, and restoreValues puts saved text back and
 * chooses which field gets focus. The activity watches both fields and enables the save button
 * only while at least one holds text. An account picked through request 1003 is selected in the
 * spinner. The activity finishes at once when the current account is not logged in.
 */
package com.evernote.ui.dialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.font.FontFamily;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.preferences.QuickNotePrefs;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.AppComponents;
import com.evernote.util.EditTextUtil;
import com.evernote.widget.AccountSpinnerAdapter;
import com.obnevio.evertask.R;

import logging.Logger2;

public class QuickNoteDialogActivity extends AutoSavingNoteActivity
        implements TextWatcher {

    protected static final Logger2 LOG = new Logger2("QuickNoteDialogActivity", null);

    ScrollView scrollView;
    AccountSpinnerAdapter accountAdapter;
    Spinner accountSpinner;

    private LinearLayout dialogLayout;
    private EditText titleEdit;
    protected EditText messageEdit;
    private Button positiveButton;
    private Button negativeButton;

    static {
        Evernote.isBillingEnabled();
    }

    /**
     * Null-safe: a missing intent or action counts as not launched from the widget.
     */
    protected final boolean isFromWidget(Intent i) {
        return i != null && "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(i.getAction());

    }

    /**
     * Reports empty only when both fields are missing or hold no text. Missing fields count as
     * empty, so this works even when onCreate returned before binding the views.
     */
    @Override
    protected boolean isEmpty() {
        if (titleEdit == null || 0 == titleEdit.getText().length()) {
            if (messageEdit == null || 0 == messageEdit.getText().length()) {
                // no text entered
                return true;
            }
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shared by the title and message fields, so typing in either one updates the save button's
     * enabled state.
     */
    @Override
    public void afterTextChanged(Editable s) {

        positiveButton.setEnabled(!isEmpty());
    }


    /**
     * For request 1003 with RESULT_OK, the adapter's new-account position is selected only if it
     * falls inside 0 to count minus one. Every other result, including 1003 without RESULT_OK,
     * goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1003 && resultCode == RESULT_OK) {
            int newPosition = accountAdapter.getNewAccountPosition();
            if (newPosition >= 0 && newPosition < accountAdapter.getCount()) {
                accountSpinner.setSelection(newPosition);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Re-reads the side margins, minimum height and maximum message height from resources so the
     * values for the new configuration take effect. The null checks cover the case where onCreate
     * finished early and never bound the views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        if (dialogLayout != null) {
            int margin = (int) getResources().getDimension(R.dimen.quick_note_widget_sides_margin);
            int minHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_min_dlg_height);

            // The cast assumes the dialog layout sits directly inside a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            dialogLayout.setLayoutParams(params);
            dialogLayout.setMinimumHeight(minHeight);
        }

        if (messageEdit != null) {
            int maxHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_max_text_height);
            messageEdit.setMaxHeight(maxHeight);
        }
    }

    @Override
    protected void onNoteLoaded() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Leaves before any view lookup, so every view field stays null for a logged-out account.
        if (!getAccount().isLoggedIn()) {
            LOG.warning("Current account not signed in", null);
            finish();
            return;
        }

        // A null saved state means a fresh launch, so recreating the activity does not log a
        // second widget-open event.
        if (savedInstanceState == null && isFromWidget(intent)) {
            Tracker.trackEvent("notification", "quick_note_widget", "opened", 0L);
        }

        dialogLayout = (LinearLayout) findViewById(R.id.date_picker_dialog);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setVisibility(View.VISIBLE);
        titleEdit = (EditText) findViewById(com.obnevio.evertask.R.id.title);
        messageEdit = (EditText) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        accountSpinner = (Spinner) findViewById(R.id.account_spinner);
        accountAdapter = new AccountSpinnerAdapter(this, AppComponents.accountManager().getAccounts(false),
                R.layout.account_spinner_item_personal_quick_note, R.layout.account_spinner_item_personal_dropdown,
                R.layout.account_spinner_item_business_quick_note, R.layout.account_spinner_item_business_dropdown);
        accountSpinner.setAdapter(accountAdapter);

        // Lets the title wrap onto as many lines as needed instead of scrolling sideways on one
        // line.
        titleEdit.setHorizontallyScrolling(false);
        titleEdit.setMaxLines(Integer.MAX_VALUE);

        Typeface tf = FontFamily.ROBOTO_MEDIUM.getTypeface(this);
        positiveButton.setTypeface(tf);
        negativeButton.setTypeface(tf);

        // Preselects the account whose id is stored in the quick-note context preference.
        BaseAccount selectedAcc = AppComponents.accountManager().getAccountById(AppPreferences.quickNotificationNoteContext.getValue());
        accountSpinner.setSelection(accountAdapter.getPosition(selectedAcc));

        // Optional intent extras replace the field hints. An absent extra keeps the hint from the
        // layout.
        String override = intent.getStringExtra("EXTRA_TITLE_HINT");
        if (override != null) {
            titleEdit.setHint(override);
        }

        override = intent.getStringExtra("EXTRA_TEXT_HINT");
        if (override != null) {
            messageEdit.setHint(override);
        }

        // show the account spinner only when opened from the widget with multiple accounts
        accountSpinner.setVisibility(!isFromWidget(intent) || !getAccount().isLoggedIn()
                || !AppComponents.accountManager().hasMultipleAccounts() ? View.GONE : View.VISIBLE);

        titleEdit.addTextChangedListener(this);
        messageEdit.addTextChangedListener(this);

        // Attached only after the views are found and the adapter is set, so no callback can reach
        // a null field.
        messageEdit.setOnTouchListener(new ScrollTouchListener(this));
        titleEdit.setOnEditorActionListener(new TitleEditorActionListener(this));
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
        accountSpinner.setOnItemSelectedListener(new QuickNoteAccountSelectListener(this));
    }

    /**
     * The two keys the auto-saving base persists and later passes back to restoreValues.
     */
    @Override
    protected QuickNotePrefs.PrefKey[] getPrefKeys() {
        return new QuickNotePrefs.PrefKey[]{QuickNotePrefs.PrefKey.TITLE, QuickNotePrefs.PrefKey.CONTENT};
    }

    /**
     * Missing values default to "". Outside multi-window mode, focus goes to the title only when
     * the title is empty and the content is not. Any other combination focuses the message.
     */
    @Override
    protected void restoreValues(QuickNotePrefs.QuickNoteValues savedValues) {

        String title = savedValues.getString(QuickNotePrefs.PrefKey.TITLE, "");
        String content = savedValues.getString(QuickNotePrefs.PrefKey.CONTENT, "");

        if (!ActivityUtil.isInMultiWindow(this)) {
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                titleEdit.requestFocus();
            } else {
                messageEdit.requestFocus();
            }
        }

        // Each field gets its saved text with the cursor placed at the end.
        EditTextUtil.setTextAndSetSelectionToEnd(titleEdit, title);
        EditTextUtil.setTextAndSetSelectionToEnd(messageEdit, content);
    }

    /**
     * A field that was never bound is left out of the map rather than saved as empty.
     */
    @Override
    protected QuickNotePrefs.QuickNoteValues getNoteValues() {
        QuickNotePrefs.QuickNoteValues valueMap = new QuickNotePrefs.QuickNoteValues();

        if (titleEdit != null) {
            valueMap.setValue(QuickNotePrefs.PrefKey.TITLE, titleEdit.getText().toString());
        }

        if (messageEdit != null) {
            valueMap.setValue(QuickNotePrefs.PrefKey.CONTENT, messageEdit.getText().toString());
        }
        return valueMap;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_note_dialog_layout;
    }

    @Override
    public String getGAName() {
        return "QuickNoteDialogActivity";
    }

}
