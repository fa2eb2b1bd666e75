/*
 * Shows a string resource in a small centred dialog that wraps its content and closes on an
 * outside touch.
 */
package com.obnevio.vip.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.evertask.R

class CustomToastDialog(context: Context, private val text : Int) : AlertDialog(context, R.style.toast_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_custom_toast)
        setCanceledOnTouchOutside(true)
        window?.attributes?.width = LinearLayout.LayoutParams.WRAP_CONTENT
        window?.attributes?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.CENTER
        // text is a string resource id, resolved through the dialog's context; the ?. skips the
        // assignment when the layout has no view with that id.
        findViewById<AppCompatTextView>(R.id.custom_toast_text)?.text =  context.getString(text)
    }
}
