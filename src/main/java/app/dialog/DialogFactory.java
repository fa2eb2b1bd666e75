package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogFactory {
    /**
     * A button with a null or empty label is not added, so passing an empty label hides that
     * button.
     */
    public static Dialog createDialog(Context context, String str, String str2, String str3, DialogInterface.OnClickListener onClickListener, String str4, DialogInterface.OnClickListener onClickListener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(str4)) {
            builder.setPositiveButton(str4, onClickListener2);
        }
        if (!TextUtils.isEmpty(str3)) {
            builder.setNegativeButton(str3, onClickListener);
        }
        builder.setTitle(str);
        builder.setMessage(str2);
        Dialog create = builder.create();
        // Touching outside does not close the dialog, and the back key is swallowed, so only the
        // buttons can dismiss it.
        create.setCanceledOnTouchOutside(false);
        create.setOnKeyListener(new BackKeyListener());
        // A failed show is ignored and the dialog is still returned to the caller.
        try {
            create.show();
        } catch (Throwable unused) {
        }
        return create;
    }
}
