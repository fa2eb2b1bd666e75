/*
 * Shows a dialog with a one-line text box, filled with the screen title, and passes the name to
 * createShortcut on OK. createShortcut builds a view intent for the hosting activity's class, adds
 * the forwarded extras and then the whole argument bundle, checks that the launcher can pin
 * shortcuts, and asks it to pin one with that intent. A toast reports that pinning is unsupported
 * or that the request was accepted.
 */
package com.evernote.messaging.notesoverview.shortcut

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.DialogFragment
import app.screen.args.forwardedExtras
import app.screen.args.screenTitle
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

/**
 * Asks for a name (the screen title to start with) and pins a launcher shortcut that opens the
 * current screen again, with the extras it was launched with (arguments: the account, the screen
 * title and the forwarded extras).
 */
class CreateShortcutDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        val nameInput = EditText(requireContext())
        nameInput.setSingleLine(true)
        nameInput.setText(args.screenTitle)
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.main_tab_shortcut)
                .setView(nameInput)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val name = nameInput.text?.toString()
                    // TextUtils.isEmpty is true for null, so name is non-null in the else branch
                    // and name!! cannot throw; empty input falls back to the title, or to ""
                    // without one.
                    createShortcut(if (TextUtils.isEmpty(name)) args.screenTitle?.toString() ?: "" else name!!, args)
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
    }

    private fun createShortcut(name: String, args: Bundle) {
        val context = requireContext().applicationContext
        // The target is the class of the activity hosting the dialog, so the shortcut reopens that
        // same screen; CLEAR_TOP closes any activities above an existing instance.
        val intent = Intent(context, requireActivity().javaClass)
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The argument bundle is added after the forwarded extras, so a key found in both ends up
        // with the bundle's value.
        args.forwardedExtras?.let { intent.putExtras(it) }
        // The account travels with the shortcut, like the screen's own launch intent.
        intent.putExtras(args)
        // When pinning is unsupported, only the failure toast is shown and no shortcut is built.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ToastUtils.showShortMessage(R.string.operation_failed)
            return
        }
        // The id joins the activity class name and the label, so pinning the same name twice from
        // one screen reuses one id; an empty name gets the main_tab_shortcut label.
        val info = ShortcutInfoCompat.Builder(context, "screen:" + requireActivity().javaClass.name + ":" + name)
                .setShortLabel(name.ifEmpty { getString(R.string.main_tab_shortcut) })
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build()
        // True only means the launcher took the request; nothing is shown when it answers false.
        if (ShortcutManagerCompat.requestPinShortcut(context, info, null)) {
            ToastUtils.showShortMessage(R.string.shortcut_added)
        }
    }
}
