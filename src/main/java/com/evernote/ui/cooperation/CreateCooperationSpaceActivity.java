/*
 * Hosts a new CreateCooperationSpaceFragment with no arguments.
 */
package com.evernote.ui.cooperation;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class CreateCooperationSpaceActivity extends EvernoteFragmentActivity {
    public static final int DEFAULT_SPACE_TYPE = 0;

    @Override
    public EvernoteFragment createFragment() {
        return new CreateCooperationSpaceFragment();
    }

    @Override
    public String getGAName() {
        // Reports this activity's own GA name.
        return "CreateCooperationSpaceActivity";
    }

    /**
     * Unlike the other cooperation activities here, this screen is not pin-lockable.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }
}
