/*
 * Shows a NoteInfoFragment inside the right-side drawer popup provided by
 * RightDrawerPopupActivity, with its own layout and with pin lock turned off.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.messages.CardProducer;
import com.obnevio.evertask.R;

public class RightDrawerNoteInfoActivity extends RightDrawerPopupActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new NoteInfoFragment();
    }

    @Override
    public String getGAName() {
        return "RightDrawerNoteInfoActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_note_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 7 is passed on to the caller and closes this screen; the result is still
        // forwarded to the main fragment below.
        if (resultCode == 7) {
            setResult(7);
            finish();
        }
        EvernoteFragment f = getMainFragment();
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mShowDialogCallOrigin = CardProducer.CardTrigger.IN_NOTE;
        super.onCreate(savedInstanceState);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the drawer leads to RightDrawerPopupActivity.onDrawerClosed, which
                // finishes the activity.
                drawerLayout.closeDrawers();
            }
        });
    }
}
