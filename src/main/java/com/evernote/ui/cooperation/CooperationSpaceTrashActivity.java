/*
 * Hosts a CooperationSpaceTrashFragment for one space, copying the co_space_id and co_space_name
 * extras of the starting intent into its arguments. There is no launch helper here, so the caller
 * must set those extras itself.
 */
package com.evernote.ui.cooperation;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class CooperationSpaceTrashActivity extends EvernoteFragmentActivity {
    public static final int DEFAULT_SPACE_TYPE = 0;
    private String spaceId;
    private String spaceName;

    @Override
    public EvernoteFragment createFragment() {
        CooperationSpaceTrashFragment fragment = new CooperationSpaceTrashFragment();
        Bundle args = new Bundle();
        // Missing extras arrive as null in both the fields and the arguments.
        spaceId = getIntent().getStringExtra("co_space_id");
        spaceName = getIntent().getStringExtra("co_space_name");
        args.putString("co_space_id", spaceId);
        args.putString("co_space_name", spaceName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceTrashActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
