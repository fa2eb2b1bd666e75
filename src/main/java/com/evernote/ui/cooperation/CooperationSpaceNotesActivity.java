/*
 * Hosts a CooperationSpaceNotesFragment for one notebook in a space. launch puts the space id and
 * name, notebook guid and name, and a hide-skittle flag into the intent. createFragment copies all
 * five into the fragment's arguments under the same keys and keeps the space id for getSpaceId.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.a_2;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.skittles.SkittleBar;
import com.evernote.ui.skittles.SkittleButton;

import ocr.OcrManager;

public class CooperationSpaceNotesActivity extends EvernoteFragmentActivity implements SkittleButton {
    private String spaceId;

    /**
     * Unlike the detail screen's launch, this makes no check on spaceId. CooperationSearchFragment
     * calls it with hideSkittle false when a notebook result is tapped.
     */
    public static void launch(Context context, String spaceId, String spaceName, String notebookGuid,
                              String notebookName, boolean hideSkittle) {
        Intent intent = a_2.intentWithExtra(context, CooperationSpaceNotesActivity.class, "co_space_id", spaceId);
        intent.putExtra("co_space_name", spaceName);
        intent.putExtra("co_notebook_guid", notebookGuid);
        intent.putExtra("co_notebook_name", notebookName);
        intent.putExtra("co_space_hide_skittle", hideSkittle);
        context.startActivity(intent);
    }

    @Override
    public EvernoteFragment createFragment() {
        CooperationSpaceNotesFragment fragment = new CooperationSpaceNotesFragment();
        Bundle args = new Bundle();
        spaceId = getIntent().getStringExtra("co_space_id");
        args.putString("co_space_id", spaceId);
        args.putString("co_space_name", getIntent().getStringExtra("co_space_name"));
        args.putString("co_notebook_guid", getIntent().getStringExtra("co_notebook_guid"));
        args.putString("co_notebook_name", getIntent().getStringExtra("co_notebook_name"));
        args.putBoolean("co_space_hide_skittle", getIntent().getBooleanExtra("co_space_hide_skittle", false));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until createFragment has run, or when the intent carried no space id.
     */
    public String getSpaceId() {
        return spaceId;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    /**
     * No skittle bar is supplied for any fragment.
     */
    @Override
    public SkittleBar getSkittleBar(EvernoteFragment f) {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 401, 404 and 1001 are passed to OcrManager with a null second argument; all
        // other results are left to the superclass.
        if (requestCode == 401
                || requestCode == 404
                || requestCode == 1001
        ) {
            OcrManager.getInstance().handleActivityResult(this, null, requestCode, data);
        }
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceNotesActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
