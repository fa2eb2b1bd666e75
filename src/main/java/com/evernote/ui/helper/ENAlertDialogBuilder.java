package com.evernote.ui.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.obnevio.evertask.R;

/**
 * The app's alert dialog builder: an AppCompat builder that uses the app's alert dialog theme.
 */
public class ENAlertDialogBuilder extends AlertDialog.Builder {

    public ENAlertDialogBuilder(@NonNull Context context) {
        super(context, R.style.Theme_Dialog_Alert);
    }

    public ENAlertDialogBuilder(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
