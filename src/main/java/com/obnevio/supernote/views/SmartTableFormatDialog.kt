/*
 * Runs a bottom-sheet dialog for formatting a smart table column title. It offers a text field
 * filled with the title's current name and toggles for bold, italic, underline and strikethrough.
 * Other buttons load a size, color, highlight, background or alignment panel into a keyboard-high
 * container. Each toggle sends the dispatcher's rich text action and then flips the matching flag
 * on the shared event, and refreshFormatIcons repaints from those flags. Panels receive the same
 * dispatcher and event. Dragging the sheet to hidden dismisses the dialog, and dismissing always
 * hides the keyboard first.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.NestedScrollView
import editor.blocks.BlockVariant
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.evertask.R
import converter.ConverterTypes
import app.editbar.EditBarColors

class SmartTableFormatDialog(context: Context,
                             internal val dispatcher: FormattingBarView.FormatDispatcher?,
                             private val event: EditTableColumnTitleEvent): AppCompatDialog(context, R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener{
    private var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null
    internal var layoutHeight: Int = 0
    internal var isDirty: Boolean = false
    /**
     * resolveEvent always returns this one event object, so flags flipped in onClick persist for
     * refreshFormatIcons and for the panels.
     */
    private val eventLazy = lazy { event }
    /**
     * The lookup happens on first access, which must come after setContentView in onCreate. An
     * earlier access would cache null for the dialog's lifetime, because lazy keeps the first
     * result.
     */
    private val containerLazy = lazy {
        findViewById<FrameLayout?>(R.id.smart_table_container)
    }
    private val editTextLazy = lazy {
        findViewById<EditText?>(R.id.smart_table_edt_insert)
    }

    internal val resolveEvent: EditTableColumnTitleEvent
        get() = eventLazy.value

    internal val resolveContainer: FrameLayout?
        get() = containerLazy.value

    internal val resolveEditText: EditText?
        get() = editTextLazy.value


    /**
     * Every id here gets this dialog as its click listener. An id that is absent from the layout
     * is skipped by the null-safe lookup.
     */
    private val buttonIds: Array<Int> = arrayOf(
        R.id.blod,
        R.id.italics,
        R.id.underline,
        R.id.strikethrough,
        R.id.text_size,
        R.id.font_color,
        R.id.highlight,
        R.id.smart_table_align_middle,
        R.id.bg_color
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_smart_table_format)

        // The window's attributes object is edited in place and then handed back through
        // setAttributes, so the full width and wrapped height apply.
        var layoutParams = window?.attributes
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        //宽
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        //高
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setAttributes(layoutParams)

        // The panel container is sized to the last known keyboard height, so a panel fills the
        // space the keyboard leaves when it is hidden.
        val keyboardHeight = EditBarColors.keyboardHeight
        var params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            keyboardHeight
        )
        resolveContainer?.layoutParams = params
        // The container starts hidden, and only resetContainer shows it when a panel button is
        // tapped.
        if (resolveContainer?.visibility == View.VISIBLE) {
            resolveContainer?.visibility = View.GONE
        }
        // This paints the colors, size label and toggle tints from the event's current values
        // before any user action.
        refreshFormatIcons()
        var bottomSheet: NestedScrollView? = findViewById(R.id.bottom_sheet)
        // Without a bottom_sheet view there is no behavior, so the hide-to-dismiss callback,
        // hideable flag, peek height and expanded state are all skipped.
        bottomSheetBehavior = if (bottomSheet != null) BottomSheetBehavior.from(bottomSheet) else null
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        bottomSheetBehavior?.setHideable(true)
        // When the keyboard height is 0 or less, the behavior keeps its default peek height.
        // Otherwise the peek is the keyboard height plus dpToPx of 186: with a keyboard of 800 and
        // a dpToPx result of 372, the peek is 1172.
        if(EditBarColors.keyboardHeight > 0) {
            bottomSheetBehavior?.setPeekHeight(EditBarColors.keyboardHeight + ConverterTypes.dpToPx(context, 186))
        }
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        resolveEditText?.setText(StringBuffer(resolveEvent.currentName))

        resolveEditText?.requestFocus()
        resolveEditText?.postDelayed(ShowKeyboardRunnable(this), 200)
        resolveEditText?.addTextChangedListener(TableCellTextWatcher(this))
        buttonIds.forEach {
            findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    /**
     * Both listeners receive this dialog. The layout listener is added only when the window, decor
     * view and view tree observer all exist.
     */
    internal fun attachListeners() {
        this.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(AuthContext(this))
        resolveEditText?.setOnEditorActionListener(MessageCardManager(this))
    }

    /**
     * Each toggle sends its action first and then flips the local flag, so the icon tint reflects
     * the expected new state without reading it back from the editor.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.blod -> {
                dispatcher?.richTextActions?.smartTableHeaderBold(resolveEvent.pos,resolveEvent.column)
                resolveEvent.bold = !resolveEvent.bold
                refreshFormatIcons()
            }
            R.id.italics -> {
                dispatcher?.richTextActions?.smartTableHeaderItalics(resolveEvent.pos,resolveEvent.column)
                resolveEvent.italic = !resolveEvent.italic
                refreshFormatIcons()
            }
            R.id.underline -> {
                dispatcher?.richTextActions?.smartTableHeaderUnderline(resolveEvent.pos,resolveEvent.column)
                resolveEvent.underline = !resolveEvent.underline
                refreshFormatIcons()
            }
            R.id.strikethrough -> {
                dispatcher?.richTextActions?.smartTableHeaderStrikeThrough(resolveEvent.pos,resolveEvent.column)
                resolveEvent.strike = !resolveEvent.strike
                refreshFormatIcons()
            }
            // Every panel branch hides the keyboard, clears and shows the container, and then adds
            // a fresh panel, so at most one panel is shown at a time.
            R.id.text_size ->{
                hideKeyboard()
                resetContainer()
                var view = FontSizeView(context,null,0,dispatcher)
                view.setDispatcher(BlockVariant.SMART_TABLE,resolveEvent)
                resolveContainer?.addView(view)
                // The panel is preset from the size label's text, which refreshFormatIcons sets
                // only when fontsize is positive. Otherwise the label keeps its layout text.
                val tvSize = findViewById<TextView?>(R.id.text_size)
                view?.setCurrentFontSize(tvSize?.text.toString())
            }

            R.id.font_color -> {
                hideKeyboard()
                resetContainer()
                val view = FontColorView(context, null, 0,dispatcher, BlockVariant.SMART_TABLE,resolveEvent)
                resolveContainer?.addView(view)
            }
            R.id.highlight ->{
                hideKeyboard()
                resetContainer()
                val view = FontHighlightView(context)
                view.setDispatcher(0,dispatcher, BlockVariant.SMART_TABLE,resolveEvent,null)
                resolveContainer?.addView(view)
            }

            R.id.bg_color -> {
                hideKeyboard()
                resetContainer()
                // This is the same color view as font_color, and only the SMART_TABLE_BG variant
                // marks the pick as a background color.
                val view = FontColorView(context, null, 0,dispatcher, BlockVariant.SMART_TABLE_BG,resolveEvent)
                resolveContainer?.addView(view)
            }

            R.id.smart_table_align_middle ->{
                hideKeyboard()
                resetContainer()
                val view = SmartTableAlignView(context)
                view.setDispatcher(dispatcher,resolveEvent)
                resolveContainer?.addView(view)
            }
        }
    }

    /**
     * This is also reached when the sheet is dragged to hidden, so the keyboard is closed on every
     * dismissal path.
     */
    override fun dismiss() {
        hideKeyboard()
        super.dismiss()
    }


    private fun hideKeyboard() {
        val inputMethodManager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(window?.decorView?.windowToken, 0)
    }

    private fun refreshFormatIcons(){
        // An empty color string leaves the swatch as it is. A non-empty string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        if(resolveEvent.backgroundcolor.isNotEmpty() && resolveEvent.backgroundcolor.length > 0){
            findViewById<View?>(R.id.bg_current_color)?.setBackgroundColor(Color.parseColor(resolveEvent.backgroundcolor))
        }
        if(resolveEvent.forecolor.isNotEmpty() && resolveEvent.forecolor.length > 0){
            findViewById<View?>(R.id.font_currentcolor)?.setBackgroundColor(Color.parseColor(resolveEvent.forecolor));
        }
        if(resolveEvent.fontsize >0){
            findViewById<TextView?>(R.id.text_size)?.setText(resolveEvent.fontsize.toString());
        }

        // Each toggle icon is tinted by its flag through EditBarColors.resolveIconColor, so the
        // icon shows whether that style is on.
        findViewById<ImageView?>(R.id.blod)?.let { it ->
            it.drawable?.setTint(EditBarColors.resolveIconColor(context, resolveEvent.bold))
        }
        findViewById<ImageView?>(R.id.italics)?.let { it ->
            it.drawable?.setTint(EditBarColors.resolveIconColor(context, resolveEvent.italic))
        }
        findViewById<ImageView?>(R.id.underline)?.let { it ->
            it.drawable?.setTint(EditBarColors.resolveIconColor(context, resolveEvent.underline))
        }

        findViewById<ImageView?>(R.id.strikethrough)?.let { it ->
            it.drawable?.setTint(EditBarColors.resolveIconColor(context, resolveEvent.strike))
        }


        // Because every toggle calls this method, tapping a toggle also collapses any open panel.
        if(resolveContainer?.visibility == View.VISIBLE){
            resolveContainer?.visibility = View.GONE
        }
    }


    /**
     * Removing the old panel first keeps the container from holding two panels when the user
     * switches between size, color, highlight, background and alignment.
     */
    private fun resetContainer() {
        if ((resolveContainer?.childCount ?: 0) > 0) {
            resolveContainer?.removeAllViews()
        }
        if(resolveContainer?.visibility == View.GONE){
            resolveContainer?.visibility = View.VISIBLE
        }
    }
}
