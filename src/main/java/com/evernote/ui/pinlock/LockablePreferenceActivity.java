/*
 * Puts a toolbar above the preference list that the superclass creates, then forwards the
 * activity's lifecycle to a PinLockHandler. The start and stop calls reach the handler only while
 * isPinLockable returns true, which subclasses may override. Create, destroy and activity results
 * always go to the handler.
 */
package com.evernote.ui.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.client.BaseAccount;
import com.evernote.ui.AppCompatPreferenceActivity;
import com.evernote.util.AppComponents;

/**
 * A preference screen guarded by the PIN lock, working on the active account: a toolbar
 * ({@link #mToolBar}, for the subclasses' action bar) above the preference list.
 */
public class LockablePreferenceActivity extends AppCompatPreferenceActivity {

    /**
     * One handler per activity instance; the lifecycle callbacks below pass this activity to it.
     */
    protected final PinLockHandler mPinLockHandler = new PinLockHandler();

    /** The message the numbered dialogs show. */
    public String dialogMessage;

    protected Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPinLockHandler.onCreate(this);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mToolBar = new Toolbar(this);
        root.addView(mToolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The list already placed in the content frame is taken out before being added to the new
        // layout, since an Android view can have only one parent.
        ViewGroup content = findViewById(android.R.id.content);
        View list = content.getChildAt(0);
        content.removeView(list);
        // Height 0 with weight 1 lets the list fill all the space left below the toolbar.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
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
        // Runs on every stop, lockable or not, with the lockable flag passed through.
        PinLockHelper.refreshTimeLastActive(isPinLockable());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPinLockHandler.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the handler takes is not passed on to the superclass.
        if (mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The action bar's back arrow (the item android.R.id.home) goes back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isPinLockable() {
        return true;
    }

    @NonNull
    public BaseAccount getAccount() {
        // Always the active account or the default, never one named by the intent.
        return AppComponents.accountManager().getActiveAccountOrDefault();
    }
}
