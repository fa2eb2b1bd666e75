package upsell;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.evertask.R;

/**
 * Dialogs that offer an account upgrade in place of a feature the account's level lacks.
 */
public final class UpsellDialogs {

    private UpsellDialogs() {
    }

    /**
     * An upgrade dialog: the title, the message (a non-empty override message replaces the default
     * one), an "Upgrade" button handled by {@code onUpgrade} and a cancel button with the given
     * label handled by {@code onCancel}.
     */
    public static Dialog createUpgradeDialog(Activity activity, String title, String defaultMessage,
            String message, String cancelLabel, DialogInterface.OnClickListener onUpgrade,
            DialogInterface.OnClickListener onCancel) {
        return new ENAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(TextUtils.isEmpty(message) ? defaultMessage : message)
                .setPositiveButton(R.string.upgrade, onUpgrade)
                .setNegativeButton(cancelLabel, onCancel)
                .create();
    }
}
