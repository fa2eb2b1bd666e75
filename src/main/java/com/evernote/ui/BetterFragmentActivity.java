package com.evernote.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.util.SoftKeyboardObserver;
import com.obnevio.evertask.R;

/**
 * Base of the app's fragment-hosting activities: adds to {@link BetterActivity} the toolbar
 * hooks, the smooth progress bar and the soft keyboard state that hosted fragments read.
 */
public class BetterFragmentActivity extends BetterActivity implements SoftKeyboardObserver.OnSoftKeyboardStateListener {

    private SoftKeyboardObserver mSoftKeyboardObserver;
    private boolean mSoftKeyboardVisible = false;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View content = findViewById(android.R.id.content);
        if (content != null) {
            mSoftKeyboardObserver = new SoftKeyboardObserver(this);
            mSoftKeyboardObserver.addListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshActionBarInternal(true);
    }

    @Override
    protected void onDestroy() {
        if (mSoftKeyboardObserver != null) {
            mSoftKeyboardObserver.removeLayoutListener();
            mSoftKeyboardObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isKeyboardShown) {
        mSoftKeyboardVisible = isKeyboardShown;
    }

    public boolean isSoftKeyboardVisible() {
        return mSoftKeyboardVisible;
    }

    /**
     * The fragment that has the user's focus; none by default.
     */
    public EvernoteFragment getFocusedEvernoteFragment() {
        return null;
    }

    /**
     * A view to put on the toolbar; none by default.
     */
    public View getCustomView() {
        return null;
    }

    public View getHomeCustomView() {
        return null;
    }

    public View getTitleCustomView() {
        return null;
    }

    /**
     * Brings the toolbar up to date with the screen: its menu and custom views.
     */
    public void refreshToolbar() {
        supportInvalidateOptionsMenu();
        refreshActionBarInternal(false);
    }

    /**
     * Subclasses set up their toolbar here; called from onResume and refreshToolbar.
     */
    protected void refreshActionBarInternal(boolean fromOnResume) {
    }

    public void setSmoothProgressBarVisibility(boolean visible) {
        View progress = findViewById(R.id.smooth_progress_bar);
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
