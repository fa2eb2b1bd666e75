package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obnevio.evertask.R;

/**
 * Lets the user pick how a note list is sorted. Started with the current choice under
 * "SELECT_INDEX_EXTRA" (0 date updated, 1 date created, 2 title, 3 notebook, 4 note size); the
 * notebook order is offered only when the list is not already one notebook
 * ("SELECT_IS_FILTER_BY_NOTEBOOK"). Answers RESULT_OK with the picked index under the same key.
 */
public class SortOptionSelectActivity extends Activity {

    public static final String EXTRA_SELECT_INDEX = "SELECT_INDEX_EXTRA";
    public static final String EXTRA_IS_LINKED = "SELECT_IS_LINKED";
    public static final String EXTRA_IS_FILTER_BY_NOTEBOOK = "SELECT_IS_FILTER_BY_NOTEBOOK";

    private static final int[] LABELS = {
            R.string.co_space_sort_desc_by_update_time,
            R.string.co_space_sort_desc_by_creation_time,
            R.string.co_space_sort_desc_by_name,
            R.string.notebook,
            R.string.sorted_by_note_size,
    };

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final boolean byNotebook = intent.getBooleanExtra(EXTRA_IS_FILTER_BY_NOTEBOOK, false);
        int selected = intent.getIntExtra(EXTRA_SELECT_INDEX, 0);

        // The notebook order means nothing inside one notebook: that entry is left out there.
        final int count = byNotebook ? LABELS.length - 1 : LABELS.length;
        final int[] indexes = new int[count];
        CharSequence[] items = new CharSequence[count];
        int checked = 0;
        for (int i = 0, j = 0; i < LABELS.length; i++) {
            if (byNotebook && i == 3) {
                continue;
            }
            indexes[j] = i;
            items[j] = getString(LABELS[i]);
            if (i == selected) {
                checked = j;
            }
            j++;
        }

        dialog = new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent result = new Intent();
                        result.putExtra(EXTRA_SELECT_INDEX, indexes[which]);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
