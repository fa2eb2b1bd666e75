/*
 * Hosts a CooperationSearchFragment, handing it the space id, space name, notebook guid and search
 * hint that launch puts into the starting intent. createFragment copies these four extras into the
 * fragment's arguments under the same keys.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.a_2;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class CooperationSearchActivity extends EvernoteFragmentActivity {
    @Override
    public EvernoteFragment createFragment() {
        CooperationSearchFragment fragment = new CooperationSearchFragment();
        Bundle args = new Bundle();
        args.putString("co_space_id", getIntent().getStringExtra("co_space_id"));
        args.putString("co_space_name", getIntent().getStringExtra("co_space_name"));
        args.putString("co_notebook_guid", getIntent().getStringExtra("co_notebook_guid"));
        args.putString("co_space_search_hint", getIntent().getStringExtra("co_space_search_hint"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getGAName() {
        return "CooperationSearchActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Any value may be null. The fragment falls back to a default hint when the hint is missing,
     * and searches the whole space when the notebook guid is empty.
     */
    public static void launch(Context context, String spaceId, String spaceName, String notebookGuid, String searchHint) {
        Intent intent = a_2.intentWithExtra(context, CooperationSearchActivity.class, "co_space_id", spaceId);
        intent.putExtra("co_space_name", spaceName);
        intent.putExtra("co_notebook_guid", notebookGuid);
        intent.putExtra("co_space_search_hint", searchHint);
        context.startActivity(intent);
    }
}
