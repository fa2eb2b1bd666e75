/*
 * Builds a configurable banner by inflating one layout, caching its child views in fields and,
 * during init, styling and arranging them from XML attributes. Init reads the attributes, pads the
 * upper banner and button row, applies the style and positions the image. It then anchors the text
 * area against that image position, toggles views, fills texts and custom content, and finally
 * swaps its own children for the inflated root. Banner, button, dismiss-icon and default
 * secondary-action clicks all pass through one shared listener to bannerClickListener. The image
 * size and image layout are kept in fields and re-applied on every layout pass.
 */
package com.evernote.ui.widget

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.broadcast.dpToPx
import app.broadcast.isLandscape
import app.tortavex.StyleableAttrs
import app.auth.ServiceLevel
import com.evernote.android.font.FontFamily
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.PayWallDialogActivity
import com.evernote.task.paywall.TaskPayWallHelper
import com.evernote.task.paywall.UpLoadLimitDialogActivity
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.evernote.util.DrawableUtils
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R

/**
 * Multifunctional banner component
 */
open class EvernoteBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        LinearLayout(context, attrs, defStyle) {

    /**
     * Intrinsic size of the last drawable given to setImage. Both stay 0 until a positive resource
     * id arrives, and applyImageLayout uses them as the image view's exact width and height.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    /**
     * Single listener shared by the banner itself, both buttons, the dismiss icon and a secondary
     * lower action set without its own listener. It forwards only when bannerClickListener is set,
     * so clicks do nothing until setBannerClickListener is called.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Click anywhere
            bannerClickListener?.onBannerClick(view)
        }
    }

    private val layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    @JvmField
    protected var dismissListener: EvernoteBanner.DismissListener? = null

    /**
     * Inflated without a parent, so layout params from the layout's root tag are not applied; init
     * attaches it with full width and content height instead. layoutInflater must stay declared
     * above this line because property initializers run in declaration order, and every view field
     * below is looked up inside this tree once, at construction.
     */
    private val bannerView: ViewGroup = layoutInflater.inflate(R.layout.en_banner, null) as ViewGroup
    private val mainLayout: ViewGroup = bannerView.findViewById(R.id.banner_main_layout)
    private val shadowView: View = bannerView.findViewById(R.id.banner_shadow)

    private val titleView: TextView = bannerView.findViewById<View>(R.id.title) as TextView
    /**
     * Exposed as a public Java field, unlike the other child views, which are private.
     */
    @JvmField
    val descriptionView: TextView = bannerView.findViewById<View>(R.id.description) as TextView
    private val actionView: TextView = bannerView.findViewById<View>(R.id.action) as TextView

    private val imageView: ImageView = bannerView.findViewById<View>(R.id.image) as ImageView
    private val textArea: ViewGroup = bannerView.findViewById(R.id.text_area)
    private val dismissButton: ImageView = bannerView.findViewById<View>(R.id.dismiss) as ImageView

    private val buttonsArea: View = bannerView.findViewById(R.id.buttons_area)
    private val leftButton: Button = bannerView.findViewById<View>(R.id.left_button) as Button
    private val rightButton: Button = bannerView.findViewById<View>(R.id.right_button) as Button
    private val buttonMidDivider: View = bannerView.findViewById(R.id.button_mid_divider)
    private val lowerBanner: LinearLayout = bannerView.findViewById(R.id.lower_banner)
    private val textButtonsContainer: LinearLayout = bannerView.findViewById(R.id.text_buttons_container)
    private val lowerPositiveTextButton: TextView = bannerView.findViewById(R.id.lower_positive_text_button)
    private val lowerSecondaryTextButton: TextView = bannerView.findViewById(R.id.lower_secondary_text_button)
    private val dismissLowerBorder: View = bannerView.findViewById(R.id.dismiss_lower_border)
    private val editingLayout: LinearLayout = bannerView.findViewById(R.id.editing_layout)
    private val customLayout: ViewGroup = bannerView.findViewById(R.id.banner_custom_layout)

    @JvmField
    protected var bannerClickListener: EvernoteBanner.BannerClickListener? = null
    /**
     * Listener for the lower positive text button. The anonymous listener from
     * setLowerBannerAction reads this field at click time, so replacing the field changes what
     * later clicks call.
     */
    @JvmField
    protected var lowerBannerClickListener: EvernoteBanner.BannerClickListener? = null
    /**
     * Assigned in init rather than at declaration, and before applyStyle runs, because applyStyle
     * reads and rewrites its padding and layout params.
     */
    private val upperBanner: ViewGroup

    /**
     * Last code passed to applyImageLayout, one of the LAYOUT_IMAGE constants. onLayout re-applies
     * it, and init's text-anchoring rules branch on it.
     */
    private var imageLayout: Int = 0
    /**
     * Text appearance resource ids taken from attributes. applyStyle treats 0 or below as "use the
     * style's own appearance", so these must be read before applyStyle runs.
     */
    private var titleAppearance: Int = 0
    private var descriptionAppearance: Int = 0

    init {
        titleAppearance = 0
        descriptionAppearance = 0

        // Values from the attributes
        val style: Int
        val imagePosition: Int
        val textPosition: Int
        val imgDrawable: Int
        val icon: Int
        val title: String?
        val description: String?
        val action: String?
        val leftText: String?
        val rightText: String?
        val customLayoutId: Int
        val hideTitle: Boolean
        val hideDescription: Boolean
        val hideAction: Boolean

        // Read the attributes
        val a: TypedArray? = if (attrs != null) context.obtainStyledAttributes(attrs, StyleableAttrs.BANNER) else null
        if (a != null) {
            style = a.getInt(1, STYLE_INLINE)
            textPosition = a.getInt(13, TEXT_POSITION_BELLOW)
            imagePosition = a.getInt(10, IMAGE_POSITION_ABOVE)
            hideTitle = a.getBoolean(8, false)
            hideAction = a.getBoolean(6, false)
            hideDescription = a.getBoolean(7, false)
            titleAppearance = a.getResourceId(15, titleAppearance)
            descriptionAppearance = a.getResourceId(4, descriptionAppearance)
            leftText = a.getString(11)
            rightText = a.getString(12)
            imgDrawable = a.getResourceId(9, 0)
            icon = a.getResourceId(5, 0)
            title = a.getString(14)
            description = a.getString(3)
            action = a.getString(0)
            customLayoutId = a.getResourceId(2, 0)
            // Recycled only after every read; the TypedArray must not be touched afterwards.
            a.recycle()
        } else {
            style = STYLE_INLINE
            imagePosition = IMAGE_POSITION_ABOVE
            textPosition = TEXT_POSITION_BELLOW
            icon = 0
            hideTitle = false
            hideDescription = false
            hideAction = false
            leftText = null
            rightText = null
            imgDrawable = 0
            title = null
            description = null
            action = null
            customLayoutId = 0
        }

        val resources = context.resources
        val padding = resources.getDimensionPixelSize(R.dimen.banner_padding)

        upperBanner = bannerView.findViewById(R.id.upper_banner)

        //set padding if no delete button present
        val topPadding: Int
        // With a dismiss icon (icon != 0), the top padding goes to the text area in applyStyle
        // instead. For example, icon 0 with banner_padding resolving to 16 px gives a top padding
        // of 16 px here.
        topPadding = if (icon == 0) padding else 0

        // An image on the right sits flush against the edge, so the right padding drops to 0. The
        // button row on the next line repeats the same top and right rules.
        val rightPadding: Int = if (imagePosition == IMAGE_POSITION_RIGHT) 0 else padding
        upperBanner.setPadding(padding, topPadding, rightPadding, 0)
        buttonsArea.setPadding(padding, if (icon == 0) padding else 0, if (imagePosition == IMAGE_POSITION_RIGHT) 0 else padding, 0)

        // The style is applied before the image layout and text rules. For STYLE_INLINE it
        // overwrites the top padding set just above with banner_inline_padding_top, whether or not
        // there is an icon.
        applyStyle(style, icon)

        // imagePosition is passed straight through as a layout code, which relies on
        // IMAGE_POSITION_RIGHT and IMAGE_POSITION_ABOVE sharing the values 2 and 3 with
        // LAYOUT_IMAGE_RIGHT and LAYOUT_IMAGE_ABOVE. The call must come before the text rules
        // below, which read imageLayout. imageWidth and imageHeight are still 0 here because
        // setImage runs later; the layout pass re-applies the layout with the real size.
        applyImageLayout(imagePosition)

        // Rules are added in place to the text area's existing params, so they combine with any
        // rules from the layout XML. With the defaults (text position 2, image layout 3), neither
        // side branch matches and the last branch centres the text below the image.
        val textAreaParams = textArea.layoutParams as RelativeLayout.LayoutParams
        if (textPosition == TEXT_POSITION_LEFT) {
            if (imageLayout == LAYOUT_IMAGE_LEFT) {
                textAreaParams.addRule(RelativeLayout.RIGHT_OF, imageView.id)
            } else {
                textAreaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
        } else if (textPosition == TEXT_POSITION_RIGHT) {
            if (imageLayout == LAYOUT_IMAGE_RIGHT) {
                textAreaParams.addRule(RelativeLayout.LEFT_OF, imageView.id)
            } else {
                textAreaParams.addRule(RelativeLayout.RIGHT_OF, imageView.id)
                textAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        } else if (imageLayout == LAYOUT_IMAGE_ABOVE) {
            textAreaParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            textAreaParams.addRule(RelativeLayout.BELOW, imageView.id)

            val titleParams = titleView.layoutParams as LinearLayout.LayoutParams
            titleParams.gravity = Gravity.CENTER_HORIZONTAL
            titleView.layoutParams = titleParams

            val descriptionParams = descriptionView.layoutParams as LinearLayout.LayoutParams
            descriptionParams.gravity = Gravity.CENTER_HORIZONTAL
            descriptionParams.topMargin = resources.getDimensionPixelOffset(R.dimen.banner_description_margin_top)
            descriptionView.layoutParams = descriptionParams
            descriptionView.gravity = Gravity.CENTER_HORIZONTAL

            val actionParams = actionView.layoutParams as LinearLayout.LayoutParams
            actionParams.gravity = Gravity.CENTER_HORIZONTAL
            actionView.layoutParams = actionParams
        }

        if (hideTitle) {
            titleView.visibility = View.GONE
        }

        if (hideDescription) {
            descriptionView.visibility = View.GONE
        }

        if (hideAction) {
            actionView.visibility = View.GONE
        }

        // True when at least one button text is non-empty. For example, left "Later" with right
        // null shows the row with only the left button and no middle divider.
        val hasButtons = !(TextUtils.isEmpty(leftText) && TextUtils.isEmpty(rightText))

        buttonsArea.visibility = if (hasButtons) View.VISIBLE else View.GONE

        if (hasButtons) {
            var isHiddenLeft = false
            var isHiddenRight = false
            if (TextUtils.isEmpty(leftText)) {
                isHiddenLeft = true
                leftButton.visibility = View.GONE
                leftButton.setOnClickListener(null)
            } else {
                leftButton.visibility = View.VISIBLE
                leftButton.text = leftText
                leftButton.setOnClickListener(clickListener)
            }
            if (TextUtils.isEmpty(rightText)) {
                isHiddenRight = true
                rightButton.visibility = View.GONE
                rightButton.setOnClickListener(null)
            } else {
                rightButton.visibility = View.VISIBLE
                rightButton.text = rightText
                rightButton.setOnClickListener(clickListener)
            }
            // The divider separates two buttons, so it shows only when both are visible.
            if (isHiddenLeft || isHiddenRight) {
                buttonMidDivider.visibility = View.GONE
            } else {
                buttonMidDivider.visibility = View.VISIBLE
            }
        }

        // Content is filled after the layout decisions. A non-zero custom layout id hides the
        // action view even when hideAction was false.
        setImage(imgDrawable)
        setTitle(title)
        setDescription(description)
        setAction(action)
        setCustomLayout(customLayoutId)

        // Make sure we have only the root bannerView
        removeAllViews()

        // The inflated tree becomes this LinearLayout's only child, sized to full width and
        // content height.
        addView(bannerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // The banner's own background area also routes clicks into the shared listener.
        setOnClickListener(clickListener)
    }

    /**
     * Hides the image in landscape unless DisplayUtil.isTablet2() is true, and shows it in every
     * other case. The choice depends on orientation only, so calling setImage after
     * applyImageLayout(LAYOUT_IMAGE_NONE) shows the image again in portrait.
     */
    private fun updateImageVisibility() {
        if (context.isLandscape() && !DisplayUtil.isTablet2()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
        }
    }

    open fun getCustomLayout(): ViewGroup {
        return customLayout
    }

    interface DismissListener {
        fun onDismiss()
    }

    open fun getBannerView(): ViewGroup {
        return bannerView
    }

    /**
     * Also detaches the shared click listener from the icon.
     */
    open fun hideDismissButton() {
        dismissButton.visibility = View.GONE
        dismissButton.setOnClickListener(null)
    }

    open fun hideUpperBanner() {
        upperBanner.visibility = View.GONE
    }

    open fun showTitle() {
        titleView.visibility = View.VISIBLE
    }

    /** Shows the shadow line under the banner (the inline style shows it by itself). */
    open fun showShadow() {
        shadowView.visibility = View.VISIBLE
    }

    /**
     * Shows the dismiss icon and routes its clicks through the shared listener to
     * bannerClickListener, not to dismissListener. The image and text area get the dismiss top
     * padding; the text area keeps its bottom padding, while the image's other sides are set to 0.
     */
    open fun showDismissButton() {
        dismissButton.visibility = View.VISIBLE
        dismissButton.setOnClickListener(clickListener)
        val value = context.resources.getDimensionPixelSize(R.dimen.banner_dismiss_button_padding_top)
        imageView.setPadding(0, value, 0, 0)
        textArea.setPadding(0, value, 0, textArea.paddingBottom)
    }

    /**
     * Returns the inflated banner root instead of the window's root, so getRootView() on this
     * banner stays inside it.
     */
    override fun getRootView(): View {
        return bannerView
    }

    /**
     * Applies new image layout
     *
     * @param layout new layout
     */
    open fun applyImageLayout(layout: Int) {
        // A fresh params object on each call drops earlier rules, so switching layouts leaves no
        // stale alignment. The margin sits on the side facing the text: a right margin for a left
        // image, a left margin for a right image, and none when the image is above.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        val margin = context.resources.getDimensionPixelSize(R.dimen.banner_image_padding)

        // LAYOUT_IMAGE_NONE only hides the view and keeps its previous params. An unknown code
        // still applies the rule-less WRAP_CONTENT params and is recorded.
        if (layout == LAYOUT_IMAGE_NONE) {
            imageView.visibility = View.GONE
        } else if (layout == LAYOUT_IMAGE_LEFT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.setMargins(0, 0, margin, 0)
            params.width = imageWidth
            params.height = imageHeight
        } else if (layout == LAYOUT_IMAGE_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.setMargins(margin, 0, 0, 0)
            params.width = imageWidth
            params.height = imageHeight
        } else if (layout == LAYOUT_IMAGE_ABOVE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.setMargins(0, 0, 0, 0)
            params.width = imageWidth
            params.height = imageHeight
        }

        if (layout != LAYOUT_IMAGE_NONE) {
            imageView.layoutParams = params
            // Keeps the current top padding, which the dismiss logic sets, while forcing the side
            // padding to 0 and the bottom padding to 1dp.
            imageView.setPadding(0, imageView.paddingTop, 0, context.dpToPx(1))
        }
        imageLayout = layout
    }

    /**
     * Apply the appearance of the banner
     *
     * @param style banner appearance
     */
    open fun applyStyle(style: Int, icon: Int) {

        // Without a dismiss icon, the icon is hidden and the image and text area lose all padding.
        // With an icon, the inline style tints the drawable with a colour filter from
        // R.color.yxcommon_day_737373, other styles use the resource as-is, and the text area gets
        // banner_padding on top.
        if (icon == 0) {
            dismissButton.visibility = View.GONE
            dismissButton.setOnClickListener(null)
            imageView.setPadding(0, 0, 0, 0)
            textArea.setPadding(0, 0, 0, 0)
        } else {
            if (style == STYLE_INLINE) {
                val icon1 = ContextCompat.getDrawable(context, icon)
                DrawableUtils.applyColorFilter(icon1, ContextCompat.getColor(context, R.color.yxcommon_day_737373), false)
                dismissButton.setImageDrawable(icon1)
            } else {
                dismissButton.setImageResource(icon)
            }
            dismissButton.visibility = View.VISIBLE
            dismissButton.setOnClickListener(clickListener)

            val padding = context.resources.getDimensionPixelSize(R.dimen.banner_padding)
            textArea.setPadding(0, padding, 0, 0)
        }

        // The inline style overrides padding set earlier: the upper banner's top padding and the
        // text area's top and bottom padding all come from inline dimensions, whatever the icon.
        // It also shows the shadow and sets the bottom margins of the upper banner and the dismiss
        // border to 0.
        if (style == STYLE_INLINE) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yxcommon_day_ffffff))

            shadowView.visibility = View.VISIBLE

            upperBanner.setPadding(
                    upperBanner.paddingLeft,
                    resources.getDimensionPixelOffset(R.dimen.banner_inline_padding_top),
                    upperBanner.paddingRight,
                    upperBanner.paddingBottom)

            textArea.setPadding(0,
                    resources.getDimensionPixelOffset(R.dimen.banner_text_layout_padding_top),
                    0,
                    resources.getDimensionPixelOffset(R.dimen.banner_text_layout_padding_bottom))
            // A positive custom appearance overrides the style default. The typeface is set after
            // setTextAppearance, so the regular font is the one that stays.
            titleView.setTextAppearance(context,
                    if (titleAppearance <= 0) R.style.inline_banner_title else this.titleAppearance)
            titleView.typeface = FontFamily.ROBOTO_REGULAR.getTypeface(context)
            descriptionView.setTextAppearance(context,
                    if (descriptionAppearance <= 0) R.style.inline_banner_description else this.descriptionAppearance)

            buttonsArea.setBackgroundResource(R.drawable.banner_blue_btn_bg)
            actionView.setTextAppearance(context, R.style.banner_green_action_text)
            leftButton.setTextAppearance(context, R.style.banner_gray_button_text)
            rightButton.setTextAppearance(context, R.style.banner_gray_button_text)

            // The params are modified and then assigned back so the view picks up the new margin.
            var params = upperBanner.layoutParams as MarginLayoutParams
            params.bottomMargin = 0
            upperBanner.layoutParams = params


            var lowerBannerParams = dismissLowerBorder.layoutParams as LinearLayout.LayoutParams
            lowerBannerParams.bottomMargin = 0

            dismissLowerBorder.layoutParams = lowerBannerParams
            if (icon != 0)
                dismissButton.setBackgroundResource(R.drawable.bg_primary_light_only)
            buttonMidDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.yxcommon_day_e6e6e6))

        } else if (style == STYLE_OVERLAY) {
            // The overlay style keeps the text area padding chosen by the icon branch above and
            // does not touch the shadow or the action text appearance.
            mainLayout.setBackgroundResource(R.drawable.en_banner_bg_overlay)

            titleView.setTextAppearance(context,
                    if (titleAppearance <= 0) R.style.overlay_banner_title else this.titleAppearance)
            descriptionView.setTextAppearance(context,
                    if (descriptionAppearance <= 0) R.style.overlay_banner_text_small else this.descriptionAppearance)

            buttonsArea.setBackgroundResource(R.drawable.banner_blue_btn_bg)
            leftButton.setTextAppearance(context, R.style.banner_blue_button_text)
            rightButton.setTextAppearance(context, R.style.banner_blue_button_text)
            if (icon != 0)
                dismissButton.setBackgroundResource(R.drawable.state_list_blue)
            buttonMidDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.yxcommon_day_e6e6e6))
        } else if (style == STYLE_HOME) {
            // The home style sets the dismiss background even when no icon is shown, and leaves
            // the button row background and the divider colour as inflated.
            mainLayout.setBackgroundResource(R.drawable.banner_home_background)

            titleView.setTextAppearance(context,
                    if (titleAppearance <= 0) R.style.home_banner_title else this.titleAppearance)
            descriptionView.setTextAppearance(context,
                    if (descriptionAppearance <= 0) R.style.home_banner_text_small else this.descriptionAppearance)

            leftButton.setBackgroundResource(R.drawable.en_banner_state_list_dark)
            rightButton.setBackgroundResource(R.drawable.en_banner_state_list_dark)

            leftButton.setTextAppearance(context, R.style.home_banner_button_text)
            rightButton.setTextAppearance(context, R.style.home_banner_button_text)
            dismissButton.setBackgroundResource(R.drawable.en_banner_state_list_dark)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Image visibility is recomputed before the superclass handles the change, so a rotation
        // shows or hides the image.
        updateImageVisibility()
        super.onConfigurationChanged(newConfig)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Re-applies the stored image layout after each layout pass, so a size stored by a later
        // setImage reaches the image view's params.
        applyImageLayout(imageLayout)
    }

    /**
     * Sets the action text, a null action shows an empty text
     *
     * @param action to set
     */
    open fun setAction(action: String?) {
        actionView.text = action ?: ""
    }

    open fun setBannerClickListener(clickListener: EvernoteBanner.BannerClickListener?) {
        this.bannerClickListener = clickListener
    }

    /**
     * Applies a new custom layout
     *
     */
    open fun setCustomLayout(layoutId: Int) {
        // Id 0 hides the container. Otherwise the layout is inflated against bannerView only to
        // build matching layout params, without attaching it there, and is then added to the
        // custom container. Earlier custom views are never removed, so repeated calls stack
        // content.
        if (layoutId == 0) {
            customLayout.visibility = View.GONE
        } else {
            actionView.visibility = View.GONE
            customLayout.visibility = View.VISIBLE
            val view = layoutInflater.inflate(layoutId, bannerView, false)
            val params = view.layoutParams
            customLayout.addView(view, params)
        }
    }

    /**
     * Applies a custom view
     */
    open fun setCustomLayout(contentView: View) {
        // Unlike the id overload, this always shows the container and hides the action text. The
        // view is added with its own layout params.
        actionView.visibility = View.GONE
        customLayout.visibility = View.VISIBLE
        customLayout.addView(contentView, contentView.layoutParams)
    }

    /**
     * Sets the description, a null description shows an empty text
     *
     * @param description text
     */
    open fun setDescription(description: CharSequence?) {
        descriptionView.text = description ?: ""
    }

    /**
     * Sets the visibility of the editing layout
     */
    open fun setEditorBannerVisibility(visibility: Int) {
        editingLayout.visibility = visibility
    }

    /**
     * Sets the banner image
     */
    open fun setImage(resid: Int) {
        // Only positive ids load a drawable, and its intrinsic size is stored for applyImageLayout
        // on the next layout pass. An id of 0 or below clears the image but keeps the previous
        // size.
        if (resid > 0) {
            val dr = ContextCompat.getDrawable(context, resid)
            imageWidth = dr!!.intrinsicWidth
            imageHeight = dr.intrinsicHeight
            imageView.setImageDrawable(dr)
        } else {
            imageView.setImageDrawable(null)
        }
        // Bounds adjustment and the visibility refresh run in both branches, so even an empty
        // image view is shown in portrait.
        imageView.adjustViewBounds = true
        updateImageVisibility()
    }

    /**
     * Sets the action of the lower banner and shows the lower banner; a null action hides it
     */
    open fun setLowerBannerAction(action: String?, bannerClickListener: BannerClickListener?) {
        // A null action hides the whole lower banner, including any secondary action, and detaches
        // the positive button's listener.
        if (action == null) {
            lowerBanner.visibility = View.GONE
            lowerPositiveTextButton.setOnClickListener(null)
        } else {
            lowerPositiveTextButton.visibility = View.VISIBLE
            actionView.visibility = View.GONE
            lowerPositiveTextButton.text = action
            lowerPositiveTextButton.setTextAppearance(context, R.style.banner_green_action_text)
            lowerPositiveTextButton.typeface = FontFamily.ROBOTO_MEDIUM.getTypeface(context)
            // A null listener skips setOnClickListener. Any earlier anonymous listener then stays
            // attached but reads this now-null field and does nothing.
            lowerBannerClickListener = bannerClickListener
            if (bannerClickListener != null) {
                lowerPositiveTextButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        lowerBannerClickListener?.onBannerClick(v)
                    }
                })
            }
            lowerBanner.visibility = View.VISIBLE
        }
    }

    /**
     * Add a secondary action field to the lower banner
     *
     * @param secondaryAction the secondary action text
     * @param clickListener   optional - set it only if you need specific functionality
     *                        on the secondary text click
     * @param appearance      text appearance of the action
     */
    open fun setLowerBannerSecondaryAction(secondaryAction: String?,
                                           clickListener: BannerClickListener?,
                                           appearance: Int,
                                           isAllCaps: Boolean) {
        // Hides the upper action text and, through setLowerBannerSecondaryTextVisibility, pads the
        // positive button. A null text leaves the button empty, since TextView treats null as
        // empty.
        actionView.visibility = View.GONE
        setLowerBannerSecondaryTextVisibility(View.VISIBLE)
        lowerSecondaryTextButton.text = secondaryAction
        lowerSecondaryTextButton.setTextAppearance(context, appearance)
        lowerSecondaryTextButton.isAllCaps = isAllCaps
        lowerSecondaryTextButton.typeface = FontFamily.ROBOTO_MEDIUM.getTypeface(context)
        // The given listener is captured directly, so later calls to setBannerClickListener do not
        // affect it. Without one, clicks fall back to the shared listener and reach
        // bannerClickListener.
        if (clickListener != null) {
            lowerSecondaryTextButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickListener.onBannerClick(v)
                }
            })
        } else {
            lowerSecondaryTextButton.setOnClickListener(this.clickListener)
        }
        lowerBanner.visibility = View.VISIBLE
    }

    /**
     * Controls the visibility of the secondary action text button
     */
    open fun setLowerBannerSecondaryTextVisibility(visibility: Int) {
        // The 16dp start padding is only ever added. Hiding the secondary button again leaves the
        // padding on the positive button.
        lowerSecondaryTextButton.visibility = visibility

        // Add 16dp padding to the start of the positive button
        if (visibility == View.VISIBLE) {
            lowerPositiveTextButton.setPadding(context.dpToPx(16), 0, 0, 0)
        }
    }

    /**
     * Used to set the gravity of the lower banner text buttons container
     */
    fun setLowerBannerTextButtonsLayoutGravity(gravity: Int) {
        textButtonsContainer.gravity = gravity
    }

    /**
     * Changes the visibility of the lower banner
     */
    open fun setLowerBannerVisibility(visibility: Int) {
        lowerBanner.visibility = visibility
    }

    /**
     * Listener to call on dismissing the banner
     *
     * @param l listener
     */
    open fun setOnDismissListener(l: EvernoteBanner.DismissListener?) {
        dismissListener = l
    }

    /**
     * Sets the banner title, a null title shows an empty text
     *
     * @param title text
     */
    open fun setTitle(title: String?) {
        titleView.text = title ?: ""
    }

    /**
     * Changes the visibility of the upper banner
     */
    open fun setUpperBannerVisibility(visibility: Int) {
        upperBanner.visibility = visibility
    }

    interface BannerClickListener {
        fun onBannerClick(view: View)
    }

    companion object {
        /**
         * Integer codes for the style, text-position and image-position attributes and for
         * applyImageLayout. init passes the IMAGE_POSITION values straight through as LAYOUT_IMAGE
         * values.
         */
        private val STYLE_INLINE = 0
        private val STYLE_OVERLAY = 1
        private val STYLE_HOME = 2

        private val TEXT_POSITION_BELLOW = 2
        private val TEXT_POSITION_RIGHT = 1

        private val TEXT_POSITION_LEFT = 0
        private val IMAGE_POSITION_RIGHT = 2
        private val IMAGE_POSITION_ABOVE = 3

        private val LAYOUT_IMAGE_NONE = 0
        private val LAYOUT_IMAGE_LEFT = 1
        private val LAYOUT_IMAGE_RIGHT = 2
        private val LAYOUT_IMAGE_ABOVE = 3

        @JvmStatic
        fun <T : BetterFragmentActivity> showInlineBanner(activity: T?,
                                                          fragment: EvernoteFragment,
                                                          bannersContainer: ViewGroup,
                                                          l: EvernoteBanner.DismissListener?) {

            // Does nothing unless the activity exists and the fragment is attached. The built
            // banner gets the dismiss listener before it is added to the container.
            if (activity != null && fragment.isAttachedToActivity) {
                // buildBanner() gives null when there is nothing to show.
                val banner = MaterialQuotaBanner(activity, fragment, bannersContainer, false).buildBanner() ?: return
                banner.setOnDismissListener(l)
                ViewUtils.addBanner(bannersContainer, banner)
            }
        }

        @JvmStatic
        fun showNoteSizeBanner(activity: BetterFragmentActivity?, fragment: EvernoteFragment) {
            // The account info is read before the activity check, so that lookup happens even when
            // nothing is shown.
            val accountInfo = fragment.account.info()

            if (activity != null && fragment.isAttachedToActivity) {
                TaskPayWallHelper.getInstance().showNoteSizePayWall(activity)
                Tracker.trackAccountEvent(Tracker.getAccountCategory(accountInfo), "saw_upsell", "ctxt_notesize_banner_exceeded")
            }
        }

        @JvmStatic
        fun <T : BetterFragmentActivity> showOverlayBanner(activity: T?,
                                                           fragment: EvernoteFragment,
                                                           bannersContainer: ViewGroup,
                                                           l: EvernoteBanner.DismissListener?) {

            if (activity != null && fragment.isAttachedToActivity) {
                // buildBanner() gives null when there is nothing to show.
                val banner = OverQuotaBanner(activity, fragment, bannersContainer, false, null, null).buildBanner() ?: return
                banner.setOnDismissListener(l)
                ViewUtils.addBanner(bannersContainer, banner)
            }
        }

        @JvmStatic
        fun <T : BetterFragmentActivity> showOverquotaBanner(activity: T?,
                                                             fragment: EvernoteFragment,
                                                             bannersContainer: ViewGroup,
                                                             addedFromOnStart: Boolean) {
            // The tracking event uses the fragment's account, while the screen choice on the next
            // lines uses the account manager's current account.
            val accountInfo = fragment.account.info()
            if (activity != null && fragment.isAttachedToActivity) {
                val currentInfo = AppComponents.accountManager().account.info()
                // PLUS accounts get the upload-limit dialog with a limit_type extra; every other
                // service level gets the paywall dialog for "task_uploads".
                if (currentInfo.serviceLevel == ServiceLevel.PLUS) {
                    val intent = Intent(activity, UpLoadLimitDialogActivity::class.java)
                    intent.putExtra("limit_type", 2)
                    activity.startActivity(intent)
                } else {
                    activity.startActivity(PayWallDialogActivity.createIntent(activity, "task_uploads"))
                }
                Tracker.trackAccountEvent(Tracker.getAccountCategory(accountInfo), "saw_upsell", "ctxt_overquota_banner_exceeded")
            }
        }
    }
}
