/*
 * Builds, shows and returns an alert dialog that neither an outside touch nor the back key can
 * dismiss, since BackKeyListener consumes the back key.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogFactory {
    public static Dialog createDialog(Context context, String title, String message, String negativeLabel, DialogInterface.OnClickListener negativeListener, String positiveLabel, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A button is added only for a non-empty label; with both labels empty, only code can
        // close the dialog.
        if (!TextUtils.isEmpty(positiveLabel)) {
            builder.setPositiveButton(positiveLabel, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, negativeListener);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener());
        // Failures from show() are swallowed, so the returned dialog may not be showing.
        try {
            dialog.show();
        } catch (Throwable unused) {
        }
        return dialog;
    }
}
