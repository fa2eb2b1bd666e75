/*
 * Builds a simple vertical layout in code, then reads the notebook's name and sharing status on a
 * background thread and fills two text views once the read finishes. The result is set to OK
 * before any loading, so the screen reports success however it is closed.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

/**
 * Shows a notebook's publishing state (opened from the sharing screen with EXTRA_NOTEBOOK_GUID
 * and EXTRA_IS_LINKED): its name and whether it is published, shared or private, read from the
 * account's notebook tables. Closing it returns RESULT_OK so the sharing screen reloads.
 */
public class NotebookPublishedActivity extends Activity {

    private TextView mName;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 24 dp converted to pixels for the screen's density; at density 2.0 this gives 48 px of
        // padding on each side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        mName = new TextView(this);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(mName);
        mStatus = new TextView(this);
        root.addView(mStatus);
        Button done = new Button(this);
        done.setText(R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
        // Set right after the layout is built, so the OK button and the back key both close with
        // RESULT_OK.
        setResult(RESULT_OK);

        final String guid = getIntent().getStringExtra("EXTRA_NOTEBOOK_GUID");
        final boolean linked = getIntent().getBooleanExtra("EXTRA_IS_LINKED", false);
        final BaseAccount account = AppComponents.accountManager().getAccountOrDefaultFromIntent(getIntent());
        // The notebook lookups run off the main thread; the returned array holds the name at index
        // 0 and the status text at index 1.
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                // With a null guid the name lookup is skipped and the name stays null, which is
                // later shown as empty text.
                String name = guid == null ? null : account.notebooks().getNotebookName(guid, linked);
                // 1: not found, 2: not shared, 3: published, 4: shared
                int status = linked ? 4 : account.notebooks().getSharedStatus(guid);
                String text;
                switch (status) {
                    case 3:
                        text = "This notebook is published.";
                        break;
                    case 4:
                        text = "This notebook is shared.";
                        break;
                    case 2:
                        text = "This notebook is not published.";
                        break;
                    // Any other code, including 1, lands here.
                    default:
                        text = "Notebook not found.";
                        break;
                }
                return new String[]{name, text};
            }

            @Override
            protected void onPostExecute(String[] result) {
                // The read can finish after the user has closed the screen; the views are then
                // left untouched.
                if (isFinishing()) {
                    return;
                }
                // A null name, from a missing guid or lookup, shows as an empty string.
                mName.setText(result[0] == null ? "" : result[0]);
                mStatus.setText(result[1]);
            }
        }.execute();
    }
}
