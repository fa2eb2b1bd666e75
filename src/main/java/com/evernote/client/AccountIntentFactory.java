package com.evernote.client;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

/**
 * Intents that open the note lists of one account's own places (as the shortcut list builds the
 * notebook and tag lists: DrawerNoteListActivity with NAME / FILTER_BY / FRAGMENT_ID 2100).
 */
public class AccountIntentFactory {

    private final BaseAccount account;

    AccountIntentFactory(@NonNull BaseAccount account) {
        this.account = account;
    }

    /**
     * The trash: the account's deleted notes (note list type 14), or the business account's
     * deleted linked notes (type 15).
     */
    @NonNull
    public Intent createTrashIntent(boolean business) {
        Context context = Evernote.getAppContext();
        Intent intent = new Intent();
        intent.putExtra("NAME", context.getString(R.string.trash));
        intent.putExtra("FILTER_BY", business ? 15 : 14);
        intent.putExtra("FRAGMENT_ID", 2100);
        AppComponents.accountManager().addAccountExtraToIntent(intent, account);
        intent.setClass(context, DrawerNoteListActivity.class);
        return intent;
    }
}
