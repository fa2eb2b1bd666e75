package com.evernote.ui.tablet;

import android.view.ViewGroup;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.SkittleBar;
import com.evernote.ui.skittles.SkittleButton;
import com.evernote.ui.skittles.SkittlesController;
import com.obnevio.evertask.R;

/**
 * A screen that shows one note list on its own (a notebook, a tag, search results), with the
 * quick-note buttons over it.
 */
public class NoteListAloneActivity extends EvernoteFragmentActivity implements SkittleButton {

    private SkittleBar skittleBar;

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }

    /** The quick-note buttons of this screen; null for none. */
    public SkittleBar createSkittleBar(EvernoteFragment fragment) {
        ViewGroup container = findViewById(R.id.fragment_container);
        if (container == null) {
            return null;
        }
        return new SkittlesController().attachTo(this, container);
    }

    @Override
    public SkittleBar getSkittleBar(EvernoteFragment fragment) {
        if (skittleBar == null) {
            skittleBar = createSkittleBar(fragment);
        }
        return skittleBar;
    }

    @Override
    protected void onDestroy() {
        if (skittleBar != null) {
            skittleBar.onDestroy();
            skittleBar = null;
        }
        super.onDestroy();
    }
}
