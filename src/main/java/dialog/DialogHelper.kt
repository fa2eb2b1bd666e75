package dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import com.evernote.util.AppComponents

/**
 * Builds the app's plain confirmation dialogs: a title (none when empty), a message, a positive
 * button and, when its label is not empty, a negative button. Each button runs its Runnable (if
 * any) and closes the dialog. The caller shows the dialog.
 */
object DialogHelper {

    @JvmStatic
    fun buildDialog(
        context: Context,
        title: CharSequence?,
        message: CharSequence?,
        positive: CharSequence?,
        negative: CharSequence?,
        onPositive: Runnable?,
        onNegative: Runnable?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positive) { dialog, _ -> runAndDismiss(dialog, onPositive) }
        if (!negative.isNullOrEmpty()) {
            builder.setNegativeButton(negative) { dialog, _ -> runAndDismiss(dialog, onNegative) }
        }
        return builder.create()
    }

    /**
     * The dialog of the join/apply and transcription-submit flows; it belongs to [owner] when one
     * is given, else to [context].
     */
    @JvmStatic
    fun buildJoinDialog(
        context: Context,
        title: CharSequence?,
        message: CharSequence?,
        positive: CharSequence?,
        negative: CharSequence?,
        owner: Activity?,
        onPositive: Runnable?,
        onNegative: Runnable?
    ): AlertDialog = buildDialog(owner ?: context, title, message, positive, negative, onPositive, onNegative)

    /** [buildDialog] from string resources on the activity in front; 0 for [negativeRes] means no negative button. */
    @JvmStatic
    fun createDialog(
        titleRes: Int,
        messageRes: Int,
        positiveRes: Int,
        negativeRes: Int,
        onPositive: Runnable?,
        onNegative: Runnable?
    ): AlertDialog {
        val activity = AppComponents.visibility().getCurrentActivity()
            ?: throw IllegalStateException("no activity in front to show the dialog")
        return createDialogForActivity(activity, titleRes, messageRes, positiveRes, negativeRes, onPositive, onNegative)
    }

    @JvmStatic
    fun createDialogForActivity(
        activity: Activity,
        titleRes: Int,
        messageRes: Int,
        positiveRes: Int,
        negativeRes: Int,
        onPositive: Runnable?,
        onNegative: Runnable?
    ): AlertDialog = buildDialog(
        activity,
        if (titleRes != 0) activity.getString(titleRes) else null,
        if (messageRes != 0) activity.getString(messageRes) else null,
        if (positiveRes != 0) activity.getString(positiveRes) else null,
        if (negativeRes != 0) activity.getString(negativeRes) else null,
        onPositive,
        onNegative
    )

    /**
     * [buildDialog] with a ready title and resource ids for the rest; 0 for [negativeRes] means no
     * negative button.
     */
    @JvmStatic
    fun buildMessageDialog(
        activity: Activity,
        title: CharSequence?,
        messageRes: Int,
        positiveRes: Int,
        negativeRes: Int,
        onPositive: Runnable?,
        onNegative: Runnable?
    ): AlertDialog = buildDialog(
        activity,
        title,
        if (messageRes != 0) activity.getString(messageRes) else null,
        if (positiveRes != 0) activity.getString(positiveRes) else null,
        if (negativeRes != 0) activity.getString(negativeRes) else null,
        onPositive,
        onNegative
    )

    /** An indeterminate progress dialog; cancelable (running [onCancel]) only when [onCancel] is given. */
    @JvmStatic
    fun createProgressDialog(activity: Activity, message: CharSequence?, onCancel: Runnable?): ProgressDialog {
        val dialog = ProgressDialog(activity)
        dialog.setMessage(message)
        dialog.isIndeterminate = true
        dialog.setCancelable(onCancel != null)
        if (onCancel != null) {
            dialog.setOnCancelListener { onCancel.run() }
        }
        return dialog
    }

    private fun runAndDismiss(dialog: DialogInterface, action: Runnable?) {
        action?.run()
        dialog.dismiss()
    }
}
