package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import app.talrolin.RichTextActions
import com.obnevio.evertask.R

/**
 * A dialog of the super note that asks for one line (or more) of text: a title, an input field
 * prefilled with [getDefaultText], and cancel/confirm buttons. Confirm hands the input to
 * [confirmRename]; the subclass closes the dialog when it is done. [dispatcher] is the editor's
 * action channel the subclass reports the result to.
 */
abstract class TextInputDialog(context: Context, val dispatcher: RichTextActions?) : Dialog(context) {

    lateinit var editText: EditText

    open fun getDefaultText(): String? = null

    abstract fun confirmRename(input: String)

    /** Longest input allowed; -1 for no limit. */
    open fun getMaxLength(): Int = -1

    open fun isMultiline(): Boolean = false

    abstract fun getTitleId(): Int

    abstract fun getHintId(): Int

    abstract fun getConfirmTextId(): Int

    abstract fun getCancelTextId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_text_input)
        findViewById<TextView>(R.id.title).setText(getTitleId())
        editText = findViewById(R.id.input)
        editText.setHint(getHintId())
        if (getMaxLength() >= 0) {
            editText.filters = arrayOf(InputFilter.LengthFilter(getMaxLength()))
        }
        if (isMultiline()) {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        } else {
            editText.setSingleLine(true)
        }
        getDefaultText()?.let {
            editText.setText(it)
            editText.setSelection(editText.text.length)
        }
        findViewById<TextView>(R.id.cancel).apply {
            setText(getCancelTextId())
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.confirm).apply {
            setText(getConfirmTextId())
            setOnClickListener { confirmRename(editText.text.toString().trim()) }
        }
    }
}
