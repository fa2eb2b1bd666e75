package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

/**
 * Lets a business user pick the default business notebook (asked before clipping or writing a
 * quick note into the business account when none is set). It opens the notebook picker in its
 * "default business notebook" mode for the account the intent names; the picked notebook is stored
 * as the account's default business notebook and the screen answers RESULT_OK (RESULT_CANCELED when
 * nothing was picked).
 */
public class DefaultBusinessNotebookActivity extends BetterFragmentActivity {

    static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent picker = new Intent(this, NotebookPickerActivity.class);
            picker.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", true);
            picker.putExtra("EXTRA_CAN_CREATE_NOTEBOOK", true);
            picker.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
            BaseAccount account = getAccount();
            if (account != null) {
                AppComponents.accountManager().putAccountExtra(picker, account);
            }
            startActivityForResult(picker, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String guid = data == null ? null : data.getStringExtra("EXTRA_NB_GUID");
        BaseAccount account = getAccount();
        if (resultCode == RESULT_OK && !TextUtils.isEmpty(guid) && account != null) {
            account.info().setDefaultBusinessNotebook(guid);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
