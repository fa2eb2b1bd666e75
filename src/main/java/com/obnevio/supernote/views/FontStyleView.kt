/*
 * Inflates a formatting toolbar layout into a ScrollView and routes taps on its buttons to the
 * editor held by a FormattingBarView.FormatDispatcher. Before each action, onClick reports a short
 * event label through trackDataCallback. updateState pulls the current style flags and values from
 * a TalroLinStyleManager and repaints the toggle icons, heading image, size text and color card,
 * so the host should call it whenever the selection's style changes. Font size, font color and
 * heading taps build a CameraUtils from the currently shown value and show it. toggleHighlight
 * shows or hides a separate FontHighlightView panel.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.talrolin.TalroLinStyleManager
import app.talrolin.HeadingLevel
import app.material.MaterialUtils
import com.obnevio.evertask.R

/**
 * Every constructor ends in initPart, so the layout is inflated and listeners are attached however
 * the view is created.
 */
@SuppressLint("ViewConstructor")
class FontStyleView: ScrollView,  View.OnClickListener{

    constructor(context: Context?) : super(context) {
        initPart()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPart()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPart()
    }
    /**
     * These lookups are lazy, so each resolves on first use, which comes after initPart has
     * inflated the layout into this view.
     */
    private val highlightView by lazy {
        findViewById<FontHighlightView>(R.id.highlight) }
    private val boldIcon by lazy { findViewById<ImageView>(R.id.blod) }
    private val italicsIcon by lazy { findViewById<ImageView>(R.id.italics) }
    private val underlineIcon by lazy { findViewById<ImageView>(R.id.underline) }
    private val strikethroughIcon by lazy { findViewById<ImageView>(R.id.strikethrough) }
    private val alignRightIcon by lazy { findViewById<ImageView>(R.id.align_right) }
    private val alignLeftIcon by lazy { findViewById<ImageView>(R.id.align_left) }
    private val alignMiddleIcon by lazy { findViewById<ImageView>(R.id.align_middle) }
    private val quoteIcon by lazy { findViewById<ImageView>(R.id.quote) }
    private val headingIcon by lazy { findViewById<ImageView>(R.id.heading) }
    private val fontSizeText by lazy { findViewById<TextView>(R.id.tv_font_size) }
    private val fontColorCard by lazy { findViewById<CardView>(R.id.cv_font_color) }
    private val fontWeightLayout by lazy { findViewById<LinearLayout>(R.id.font_weight) }

    /**
     * Stays null until setDispatcher is called; while it is null, editor commands are skipped and
     * the dialogs receive a null dispatcher.
     */
    private var dispatcher : FormattingBarView.FormatDispatcher? = null

    private val activeColor by lazy { Color.parseColor("#00BF66") }

    /**
     * Starts as a no-op lambda, so labels are dropped until setTrackDataCallback replaces it.
     */
    private var trackDataCallback: ((String) -> Unit)? = {}


    /**
     * bindButtons makes this view the click listener of each id here; an id only does something if
     * onClick has a branch for it, and updateState later sets or clears the listener on
     * font_weight.
     */
    private val buttonIds = arrayOf(
        R.id.blod,
        R.id.italics,
        R.id.underline,
        R.id.strikethrough,
        R.id.delete,
        R.id.outdent,
        R.id.indent,
        R.id.font_size,
        R.id.align_right,
        R.id.color,
        R.id.font_weight,
        R.id.align_left,
        R.id.align_middle,
        R.id.quote
    )

    /**
     * Active states use activeColor; inactive ones use the edit bar icon color resource.
     */
    private fun iconTint(active: Boolean): Int =
        if (active) activeColor else context.getColor(R.color.supernote_edit_bar_icon)

    /**
     * Reads the heading from headingIcon.tag, falling back to the T heading value when the tag is
     * null or not a String, for example before updateState has run; the callback given to the
     * action is passed on to CameraUtils.
     */
    private val titleClassificationAction: (((String) -> Unit)?) -> Unit = {
        context?.run {
            CameraUtils(
                this, 3, dispatcher, headingIcon.tag
                    ?.let { it as? String } ?: HeadingLevel.T.value, it
            ).show()
        }
    }

    private fun initPart(){
        LayoutInflater.from(context).inflate(R.layout.view_fontstyle, this, true)
        bindButtons()
    }

    private fun bindButtons() {
        buttonIds.forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
    }


    /**
     * Passes the shown size text, which is a single space when the last style had no font size.
     */
    private val showFontSizeDialog = {
        context?.run {
            CameraUtils(this, 2, dispatcher, fontSizeText.text.toString()).show()
        }
    }

    /**
     * Passes the card's current color as a decimal Int string, e.g. opaque red 0xFFFF0000 becomes
     * "-65536".
     */
    private val showFontColorDialog = {
        context?.run {
            CameraUtils(
                this, 1, dispatcher,
                fontColorCard.cardBackgroundColor.defaultColor.toString()
            ).show()
        }
    }

    /**
     * Also turns an INVISIBLE panel into GONE; visibility is only written when it is not already
     * GONE.
     */
    fun hideHighlight() {
        if (highlightView.visibility != View.GONE) {
            highlightView.visibility = View.GONE
        }
    }

    /**
     * An INVISIBLE panel counts as not shown.
     */
    fun isHighlightShown(): Boolean {
        return highlightView.visibility == View.VISIBLE
    }

    fun updateState(manager: TalroLinStyleManager) {
        val state = manager.styleState
        // Each toggle icon's drawable is tinted in place from its matching boolean in styleState.
        boldIcon.drawable.setTint(iconTint(state.bold))
        italicsIcon.drawable.setTint(iconTint(state.italic))
        underlineIcon.drawable.setTint(iconTint(state.underline))
        strikethroughIcon.drawable.setTint(iconTint(state.strikeThrough))
        alignLeftIcon.drawable.setTint(iconTint(state.justifyLeft))
        alignRightIcon.drawable.setTint(iconTint(state.justifyRight))
        alignMiddleIcon.drawable.setTint(iconTint(state.justifyCenter))
        quoteIcon.drawable.setTint(iconTint(state.blockQuote))

        val style = manager.styleValue
        // The tag keeps the heading for the heading dialog; any value other than H1, H2 or H3 is
        // reset to the T value in the else branch, so H2 gives ic_h2 while null gives ic_t with
        // tag T.
        headingIcon.tag = style.heading
        headingIcon.setImageResource(
            when (style.heading) {
                HeadingLevel.H1.value -> R.drawable.ic_h1
                HeadingLevel.H2.value -> R.drawable.ic_h2
                HeadingLevel.H3.value -> R.drawable.ic_h3
                else -> {
                    headingIcon.tag = HeadingLevel.T.value
                    R.drawable.ic_t
                }
            }
        )
        // A null font size shows a single space rather than an empty string.
        fontSizeText.text = style.fontSize?.toString() ?: " "
        // A null foreColor leaves the card at whatever color it last had.
        style.foreColor?.let {
            fontColorCard.setCardBackgroundColor(MaterialUtils.parseColor(it))
        }

        // Any exception in this block is swallowed, so the icon, text and color updates above stay
        // applied.
        runCatching {
        fontWeightLayout.apply {
            // When heading is disabled the font weight row is dimmed to half opacity and its
            // listener removed, so taps on it no longer reach onClick; enabling it reattaches this
            // view.
            if (manager.enabledState.heading) {
                setOnClickListener(this@FontStyleView)
                alpha = 1f
            } else{
                setOnClickListener(null)
                alpha = 0.5f
            }
        } }
    }

    /**
     * 开启或关闭选择高亮文本面板
     */
    fun toggleHighlight(barColor: Int, highlightDispatcher: FontHighlightView.HighlightDispatcher): Boolean {
        // The bar color and both dispatchers are handed to the panel each time it opens. The
        // return value is true only when the panel ends up VISIBLE.
        if (highlightView.visibility == View.GONE) {
            highlightView.setDispatcher(barColor, dispatcher, highlightDispatcher = highlightDispatcher)
            highlightView.visibility = View.VISIBLE
        } else {
            hideHighlight()
        }
        return highlightView.visibility == View.VISIBLE
    }

    override fun onClick(v: View?) {
        // Each branch sends its label before acting; with no dispatcher or editor, only the label
        // is sent.
        when (v?.id) {
            R.id.font_weight -> {
                trackDataCallback?.invoke("title_classification")
                titleClassificationAction(trackDataCallback)
            }
            R.id.font_size -> {
                trackDataCallback?.invoke("click_fontsize")
                showFontSizeDialog()
            }

            R.id.color -> {
                trackDataCallback?.invoke("click_fontcolor")
                showFontColorDialog()
            }

            R.id.blod -> {
                trackDataCallback?.invoke("bold")
                dispatcher?.editor?.bold()
            }

            R.id.italics -> {
                trackDataCallback?.invoke("italic")
                dispatcher?.editor?.italic()
            }
            R.id.underline -> {
                trackDataCallback?.invoke("underline")
                dispatcher?.editor?.underline()
            }
            R.id.strikethrough -> {
                trackDataCallback?.invoke("strikethrough")
                dispatcher?.editor?.strikethrough()
            }
            R.id.delete -> {
                trackDataCallback?.invoke("removeformat")
                dispatcher?.editor?.removeFormat()
            }
            R.id.outdent -> {
                trackDataCallback?.invoke("dedent")
                dispatcher?.editor?.outdent()
            }
            R.id.indent -> {
                trackDataCallback?.invoke("indentation")
                dispatcher?.editor?.indent()
            }
            R.id.align_right -> {
                trackDataCallback?.invoke("left_align")
                dispatcher?.editor?.justifyRight()
            }
            R.id.align_left -> {
                trackDataCallback?.invoke("right_align")
                dispatcher?.editor?.justifyLeft()
            }
            R.id.align_middle -> {
                trackDataCallback?.invoke("center_align")
                dispatcher?.editor?.justifyCenter()
            }
            R.id.quote -> {
                trackDataCallback?.invoke("insert_block_quotation")
                dispatcher?.editor?.insertBlockQuote()
            }
        }
    }

    fun setDispatcher(dispatcher: FormattingBarView.FormatDispatcher?) {
        this.dispatcher = dispatcher
    }

    /**
     * Replaces the initial no-op; the labels it receives are the fixed strings in onClick.
     */
    fun setTrackDataCallback(callback: (String) -> Unit) {
        this.trackDataCallback = callback
    }
}
