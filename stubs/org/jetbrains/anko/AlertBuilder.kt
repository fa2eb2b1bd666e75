// Stand-in for Anko Commons (org.jetbrains.anko) dialogs: Context.alert { } fills an AlertBuilder
// that builds and shows a framework android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes

/** Describes a dialog; [show] builds it and shows it. */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    var titleResource: Int
    var messageResource: Int
    var isCancelable: Boolean
    var customView: View

    fun positiveButton(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun build(): D
    fun show(): D
}

internal class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)
    private var view: View? = null

    override var titleResource: Int = 0
        set(value) {
            field = value
            builder.setTitle(value)
        }

    override var messageResource: Int = 0
        set(value) {
            field = value
            builder.setMessage(value)
        }

    override var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    /**
     * Reading gives the view set before, throwing only when none was set, unlike Anko, whose
     * builder has no getter here and throws on every read.
     */
    override var customView: View
        get() = view ?: throw IllegalStateException("no custom view was set")
        set(value) {
            view = value
            builder.setView(value)
        }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()
}

/** A builder for a dialog on this context, filled by [init]; call show() on the result. */
fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply { init() }
