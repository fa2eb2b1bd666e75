/*
 * Base for sign-in fragments that build the two numbered dialogs the host activity asks for. Id 1
 * gives an indeterminate progress dialog that can't be cancelled. Id 2 gives an error alert whose
 * HTML text comes from the activity's shared msDialogMessage. Closing the alert clears that
 * message, so a later request for id 2 returns null until a new message is stored.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.evertask.R;

public abstract class AuthDialogFragment<T extends BetterFragmentActivity & AuthActivityHost & BootstrapHost> extends BaseAuthFragment<T> {

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            ProgressDialog progressDialog = new ProgressDialog(this.activity);
            progressDialog.setMessage(this.activity.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            return progressDialog;
        } else if (id != 2 || this.activity.msDialogMessage == null) {
            return null;
        } else {
            return new AlertDialog.Builder(this.activity).setTitle(R.string.register_error).setMessage(Html.fromHtml(this.activity.msDialogMessage)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    AuthDialogFragment.this.removeDialog(2);
                    AuthDialogFragment.this.activity.msDialogMessage = null;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    AuthDialogFragment.this.removeDialog(2);
                    AuthDialogFragment.this.activity.msDialogMessage = null;
                }
            }).create();
        }
    }
}
