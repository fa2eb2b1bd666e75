package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.content.Context;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

/**
 * The discovery note search page: a search field with close and clear buttons over the result
 * list (EverHubNoteSearchResultFragment, which reads the keyword from this activity). Each search
 * (IME search action or Enter) shows the result list, or reloads it for the new keyword.
 */
public class EverHubNoteSearchActivity extends EvernoteFragmentActivity {

    private static final String RESULT_FRAGMENT_TAG = "everhub_search_result";

    public EditText searchInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_everhub_note_search;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput = findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new NoteSearchEditorActionListener(this));
        findViewById(R.id.close).setOnClickListener(new NoteSearchCloseListener(this));
        findViewById(R.id.clear).setOnClickListener(new NoteSearchClearListener(this));
        searchInput.requestFocus();
    }

    /** The trimmed text of the search field. */
    public String getKeyword() {
        return searchInput.getText().toString().trim();
    }

    /** Searches for the keyword; an empty keyword does nothing. */
    public void beginSearch() {
        if (TextUtils.isEmpty(getKeyword())) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        EverHubNoteSearchResultFragment result = (EverHubNoteSearchResultFragment)
                getSupportFragmentManager().findFragmentByTag(RESULT_FRAGMENT_TAG);
        if (result == null) {
            // the new fragment loads the results for the keyword when it is created
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_result_container, new EverHubNoteSearchResultFragment(), RESULT_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        } else {
            result.reloadSearch();
        }
    }
}
