package com.evernote.ui.tablet;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evernote.ui.ActionBarInterface;
import com.obnevio.evertask.R;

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

    /** Whether the fragment is the screen's main pane (the one the activity created first). */
    public boolean isPrimaryFragment(Fragment fragment) {
        return fragment != null && fragment == mMainFragment;
    }

    /** The toolbar of the active fragment, or null when it has none. */
    public Toolbar getActiveToolbar() {
        Fragment fragment = getActiveFragment();
        return fragment instanceof ActionBarInterface ? ((ActionBarInterface) fragment).getToolbar() : null;
    }

    /** Makes the toolbar the screen's action bar. */
    public void applyActiveToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            invalidateOptionsMenu();
        }
    }

    /** Whether the layout shows the open note next to the list (not in full screen). */
    public boolean hasDetailPane() {
        return !mFullScreen && findViewById(R.id.fragment_container) != null;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** Shows or hides the soft keyboard for the view that has the focus. */
    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm == null) {
            return;
        }
        if (show) {
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        } else if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
