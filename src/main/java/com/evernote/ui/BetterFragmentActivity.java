package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.DisplayUtil;
import com.evernote.util.SoftKeyboardObserver;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Base of the app's fragment-hosting activities: adds to {@link BetterActivity} the toolbar
 * hooks, the smooth progress bar and the soft keyboard state that hosted fragments read. A screen
 * whose {@link #isPinLockable()} is true is guarded by the PIN lock (see {@link PinLockHandler}).
 */
public class BetterFragmentActivity extends BetterActivity implements SoftKeyboardObserver.OnSoftKeyboardStateListener {
    public static final Logger2 LOGGER = Logger2.create(BetterFragmentActivity.class);


    /**
     * The action mode a hosted screen started, while it lasts.
     */
    protected ActionMode mMode;

    /**
     * Whether the screen is tablet sized (smallest width of 600dp or more).
     */
    public boolean mIsTablet = false;

    private SoftKeyboardObserver mSoftKeyboardObserver;
    private boolean mSoftKeyboardVisible = false;

    protected final PinLockHandler mPinLockHandler = new PinLockHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mIsTablet = DisplayUtil.isTablet();
        mPinLockHandler.onCreate(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isPinLockable()) {
            mPinLockHandler.onStart(this);
        }
    }

    @Override
    protected void onPause() {
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (isPinLockable()) {
            mPinLockHandler.onStop(this);
        }
        PinLockHelper.refreshTimeAppLastActive(this);
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        PinLockHelper.refreshTimeAppLastActive(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the screen's layout and its own setup are done: its toolbar can be set up
        initToolbar();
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
        mPinLockHandler.onDestroy(this);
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

    /**
     * Remembers the action mode a screen started (null once it ends).
     */
    public void setActionMode(ActionMode mode) {
        mMode = mode;
    }

    public boolean isActionModeStarted() {
        return mMode != null;
    }

    public void setActionModeTitle(CharSequence title) {
        if (mMode != null) {
            mMode.setTitle(title);
        }
    }

    /** An action mode the screen started (startActionMode) is recorded so its title can be set. */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        mMode = mode;
    }

    /** Finishes the action mode the screen started, if one is showing. */
    public void dismissActionMode() {
        if (mMode != null) {
            mMode.finish();
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        if (mode == mMode) {
            mMode = null;
        }
    }

    public boolean isSoftKeyboardVisible() {
        return mSoftKeyboardVisible;
    }

    /**
     * The screen's toolbar, when it has its own; none by default.
     */
    public Toolbar getToolbar() {
        return null;
    }

    /**
     * Whether the screen's toolbar draws a shadow under it; screens whose toolbar blends into the
     * content return false.
     */
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * The menu resource shown in the options menu; 0 for none.
     */
    public int getOptionMenuResId() {
        return 0;
    }

    /**
     * Makes the screen's toolbar its action bar; screens with more toolbar setup extend this.
     * Called once the screen is created (onPostCreate).
     */
    protected void initToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Builds the options menu again (from {@link #getOptionMenuResId()}).
     */
    public void refreshActionBar() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shown = super.onCreateOptionsMenu(menu);
        int menuRes = getOptionMenuResId();
        if (menuRes != 0) {
            getMenuInflater().inflate(menuRes, menu);
            shown = true;
        }
        return shown;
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
     * The title text for the toolbar; the activity's title by default.
     */
    public String getTitleText() {
        CharSequence title = getTitle();
        return title != null ? title.toString() : null;
    }

    /**
     * Shows or hides the mask over the screen while a tutorial step is up; no mask by default.
     */
    public void setMaskVisibility(boolean visible) {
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
