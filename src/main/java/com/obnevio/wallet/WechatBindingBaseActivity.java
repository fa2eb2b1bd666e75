package com.obnevio.wallet;

import android.app.Dialog;
import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

/**
 * Base of the wallet screens that bind a WeChat account: owns the dialogs that
 * {@link WechatBindingCallback} raises around the binding request (8: request in progress, 11:
 * the server's code 423, this WeChat user is already bound) and hands the answer to the subclass.
 */
public abstract class WechatBindingBaseActivity extends EvernoteFragmentActivity {

    static final int DIALOG_BINDING = 8;
    static final int DIALOG_ALREADY_BOUND = 11;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_BINDING: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                return dialog;
            }
            case DIALOG_ALREADY_BOUND:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.wechat_user_aready_binded)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /** The binding request has answered (any outcome); dialog 8 is already gone. */
    protected abstract void onBindingResult();
}
