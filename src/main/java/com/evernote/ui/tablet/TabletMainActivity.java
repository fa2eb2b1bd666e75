package com.evernote.ui.tablet;

import androidx.fragment.app.Fragment;

/**
 * The tablet home: the note list beside the open note. It tracks which of its fragments is
 * active (takes the keyboard and menu) and whether a search runs in the list.
 */
public class TabletMainActivity extends NoteViewActivity {

    private Fragment activeFragment;
    private boolean searchActive;

    public Fragment getActiveFragment() {
        return activeFragment != null ? activeFragment : mMainFragment;
    }

    public void setActiveFragment(Fragment fragment) {
        activeFragment = fragment;
        invalidateOptionsMenu();
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /** Marks the search of that fragment as running or ended. */
    public void setSearchActive(Fragment fragment, boolean active) {
        searchActive = active;
        if (active && fragment != null) {
            activeFragment = fragment;
        }
        invalidateOptionsMenu();
    }
}
