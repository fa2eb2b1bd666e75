/*
 * Groups helpers that Java and Kotlin callers reach without an instance: the companion's @JvmField
 * arrays and @JvmStatic functions compile to static members, while the four Room converters are
 * instance methods, enum to Int when storing and Int to enum when loading. Each attribute array is
 * an index contract, so an entry's position, not its name, decides the index the reading view
 * uses. The vararg createIntent hands its pairs to the array overload, which adds each extra
 * through putExtra's type dispatch. scaleLarge and scaleSmall are linear with 0 kept as 0:
 * scaleLarge(40) is 10 × 3.62 + 194 = 230.2 and scaleSmall(10) is 2 × 3 + 25 = 31, while without
 * the zero check scaleLarge(0) would give 85.4.
 */
package app.tortavex

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.room.TypeConverter
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import messages.AttachmentType
import search.SearchDefinitionType
import java.io.Serializable

/**
 * Small shared helpers of the views and screens: the attribute arrays their
 * obtainStyledAttributes calls read by index (attributes in res/values/attrs_styleables.xml),
 * intents with extras, a home-screen shortcut, close-error suppression, spring value scaling and
 * the Room converters of two enum columns. A result callback slot (OcrManager) is typed with it.
 */
open class StyleableAttrs {

    /**
     * The Kotlin type is nullable because findByValue's result passes straight through, so
     * whatever it yields, null included, reaches the entity field.
     */
    @TypeConverter
    fun toSearchDefinitionType(value: Int): SearchDefinitionType? = SearchDefinitionType.findByValue(value)

    /**
     * Stores the enum's value property rather than its ordinal, so the stored number stays tied to
     * that property even if constants are reordered.
     */
    @TypeConverter
    fun fromSearchDefinitionType(type: SearchDefinitionType): Int = type.value

    /**
     * Same pattern as the search-definition pair: findByValue's result on the way in, and value on
     * the way back.
     */
    @TypeConverter
    fun toAttachmentType(value: Int): AttachmentType? = AttachmentType.findByValue(value)

    @TypeConverter
    fun fromAttachmentType(type: AttachmentType): Int = type.value

    companion object {
        /**
         * Indices follow position: ringColor 0, ringWidth 3, textMargin 6, progressWidth 8; the
         * unusedStyleableSlot entries at 1, 2, 4, 5 and 7 hold the gaps, so removing one shifts
         * every later index.
         */
        @JvmField
        val countDownProgressView: IntArray = intArrayOf(
            R.attr.countDownProgress_ringColor,
            R.attr.unusedStyleableSlot,
            R.attr.unusedStyleableSlot,
            R.attr.countDownProgress_ringWidth,
            R.attr.unusedStyleableSlot,
            R.attr.unusedStyleableSlot,
            R.attr.countDownProgress_textMargin,
            R.attr.unusedStyleableSlot,
            R.attr.countDownProgress_progressWidth
        )

        /**
         * Order is the index contract, not alphabetical: for example dotColor sits at 5 after the
         * slot at 4, viewMode at 27, and workdayTextColor last at 45.
         */
        @JvmField
        val CalendarView: IntArray = intArrayOf(
            R.attr.calendarView_cellLineColor,
            R.attr.calendarView_dateTextColor,
            R.attr.calendarView_titleHeight,
            R.attr.calendarView_todayIcon,
            R.attr.unusedStyleableSlot,
            R.attr.calendarView_dotColor,
            R.attr.calendarView_todayText,
            R.attr.calendarView_maxYear,
            R.attr.calendarView_eventBackgroundColor,
            R.attr.calendarView_systemEventBackgroundColor,
            R.attr.calendarView_systemEventTextColor,
            R.attr.calendarView_eventTextColor,
            R.attr.calendarView_dayCellCornerRadius,
            R.attr.calendarView_festivalTextColor,
            R.attr.calendarView_dateTextMargin,
            R.attr.calendarView_firstDayOfWeek,
            R.attr.calendarView_holidayBackgroundColor,
            R.attr.calendarView_lunarTextMargin,
            R.attr.calendarView_taskIconMargin,
            R.attr.calendarView_holidayTextColor,
            R.attr.calendarView_dayCellHeight,
            R.attr.calendarView_longPressBackgroundColor,
            R.attr.calendarView_longPressTextColor,
            R.attr.calendarView_lunarTextColor,
            R.attr.calendarView_isShowLunarDate,
            R.attr.calendarView_otherMonthTextColor,
            R.attr.calendarView_selectedBackgroundColor,
            R.attr.calendarView_viewMode,
            R.attr.calendarView_minYear,
            R.attr.calendarView_dayCellMargin,
            R.attr.calendarView_taskBackgroundColor,
            R.attr.calendarView_taskFinishBackgroundColor,
            R.attr.calendarView_finishedIcon,
            R.attr.calendarView_taskFinishTextColor,
            R.attr.calendarView_taskTextColor,
            R.attr.calendarView_weekTextSize,
            R.attr.calendarView_notFinishIcon,
            R.attr.calendarView_timeLineColor,
            R.attr.calendarView_todayTextColor,
            R.attr.calendarView_weekBarBackgroundColor,
            R.attr.calendarView_rowHeight,
            R.attr.calendarView_dateTextSize,
            R.attr.calendarView_weekdayTextColor,
            R.attr.calendarView_weekendTextColor,
            R.attr.calendarView_workdayBackgroundColor,
            R.attr.calendarView_workdayTextColor
        )

        /**
         * verticalSpacing is read at index 1, behind the slot at 0.
         */
        @JvmField
        val FLOW_LAYOUT: IntArray = intArrayOf(
            R.attr.unusedStyleableSlot,
            R.attr.flowLayout_verticalSpacing
        )

        /**
         * wrapEnabled at 0, horizontalSpacing at 1, verticalSpacing at 2.
         */
        @JvmField
        val WRAP_LAYOUT: IntArray = intArrayOf(
            R.attr.wrapLayout_wrapEnabled,
            R.attr.wrapLayout_horizontalSpacing,
            R.attr.wrapLayout_verticalSpacing
        )

        @JvmField
        val VIEW_PRESENCE_LAYOUT: IntArray = intArrayOf(
            R.attr.viewPresenceLayout_removeFarLeftMargin
        )

        /**
         * Sixteen entries, indices 0 to 15, from action to titleAppearance; title is at 14.
         */
        @JvmField
        val BANNER: IntArray = intArrayOf(
            R.attr.evernoteBanner_action,
            R.attr.evernoteBanner_bannerStyle,
            R.attr.evernoteBanner_customLayout,
            R.attr.evernoteBanner_description,
            R.attr.evernoteBanner_descriptionAppearance,
            R.attr.evernoteBanner_icon,
            R.attr.evernoteBanner_hideAction,
            R.attr.evernoteBanner_hideDescription,
            R.attr.evernoteBanner_hideTitle,
            R.attr.evernoteBanner_image,
            R.attr.evernoteBanner_imagePosition,
            R.attr.evernoteBanner_leftText,
            R.attr.evernoteBanner_rightText,
            R.attr.evernoteBanner_textPosition,
            R.attr.evernoteBanner_title,
            R.attr.evernoteBanner_titleAppearance
        )

        /**
         * Three entries at indices 0 to 2; PRICING_TIER_VIEW below is a distinct array with its
         * own attributes at the same indices.
         */
        @JvmField
        val NEW_PRICING_TIER_VIEW: IntArray = intArrayOf(
            R.attr.newPricingTierView_useCustomFont,
            R.attr.newPricingTierView_useFilledSelection,
            R.attr.newPricingTierView_lightTheme
        )

        @JvmField
        val PRICING_TIER_VIEW: IntArray = intArrayOf(
            R.attr.pricingTierView_useCustomTypeface,
            R.attr.pricingTierView_circleStyle,
            R.attr.pricingTierView_colorTheme
        )

        /**
         * Landscape bounds fill 0 to 3 and portrait bounds fill 4 to 7, each in the order
         * maxHeight, minHeight, maxWidth, minWidth, so a portrait index is its landscape
         * counterpart plus 4, for example portraitMaxWidth at 6.
         */
        @JvmField
        val WEIGHTED_LINEAR_LAYOUT: IntArray = intArrayOf(
            R.attr.weightedLinearLayout_landscapeMaxHeight,
            R.attr.weightedLinearLayout_landscapeMinHeight,
            R.attr.weightedLinearLayout_landscapeMaxWidth,
            R.attr.weightedLinearLayout_landscapeMinWidth,
            R.attr.weightedLinearLayout_portraitMaxHeight,
            R.attr.weightedLinearLayout_portraitMinHeight,
            R.attr.weightedLinearLayout_portraitMaxWidth,
            R.attr.weightedLinearLayout_portraitMinWidth
        )

        /**
         * text is at 2 because of the slot at 1; selector is last at 5.
         */
        @JvmField
        val RadioButtonView: IntArray = intArrayOf(
            R.attr.radioButtonView_iconBackground,
            R.attr.unusedStyleableSlot,
            R.attr.radioButtonView_text,
            R.attr.radioButtonView_textColor,
            R.attr.radioButtonView_icon,
            R.attr.radioButtonView_selector
        )

        /**
         * icon at 2 and label at 5, with slots at 0, 1 and 4 holding those positions.
         */
        @JvmField
        val PuckImageButton: IntArray = intArrayOf(
            R.attr.unusedStyleableSlot,
            R.attr.unusedStyleableSlot,
            R.attr.puckImageButton_icon,
            R.attr.puckImageButton_iconColor,
            R.attr.unusedStyleableSlot,
            R.attr.puckImageButton_label,
            R.attr.puckImageButton_labelCentered,
            R.attr.puckImageButton_labelColor
        )

        /**
         * The slot at 7 keeps boxSize at 8 and passwordWidth at 9.
         */
        @JvmField
        val TRADE_CODE_INPUT_VIEW: IntArray = intArrayOf(
            R.attr.tradeCodeInputView_borderColor,
            R.attr.tradeCodeInputView_borderRadius,
            R.attr.tradeCodeInputView_borderWidth,
            R.attr.tradeCodeInputView_passwordColor,
            R.attr.tradeCodeInputView_passwordLength,
            R.attr.tradeCodeInputView_passwordRadius,
            R.attr.tradeCodeInputView_passwordTextSize,
            R.attr.unusedStyleableSlot,
            R.attr.tradeCodeInputView_boxSize,
            R.attr.tradeCodeInputView_passwordWidth
        )

        @JvmField
        val seekBarAttrs: IntArray = intArrayOf(
            R.attr.seekBarPreference_max,
            R.attr.seekBarPreference_offset,
            R.attr.seekBarPreference_summary
        )

        @JvmField
        val shareAttrs: IntArray = intArrayOf(
            R.attr.permissionsSpinner_hideLastEntry
        )

        /** Index 5 is the maximum width (android:maxWidth). */
        @JvmField
        val layoutAttrs: IntArray = intArrayOf(
            R.attr.unusedStyleableSlot,
            R.attr.unusedStyleableSlot,
            R.attr.unusedStyleableSlot,
            R.attr.unusedStyleableSlot,
            R.attr.unusedStyleableSlot,
            android.R.attr.maxWidth
        )

        /** Same layout as [layoutAttrs]: index 5 is the maximum width. */
        @JvmField
        val RedesignMaxWidthLinearLayout: IntArray = layoutAttrs

        /** Text size, text style, text color and link color of a text appearance. */
        @JvmField
        val TEXT_APPEARANCE: IntArray = intArrayOf(
            android.R.attr.textSize,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.textColorLink
        )

        /** An intent for [cls] with the given extras. */
        @JvmStatic
        @JvmName("createIntentWithExtras")
        fun createIntent(context: Context, cls: Class<*>, extras: Array<out Pair<String, Any?>>): Intent {
            // The explicit component targets cls; each pair then adds one extra, and a key given
            // twice keeps the later value, as Intent extras replace on the same key.
            val intent = Intent(context, cls)
            for ((key, value) in extras) {
                putExtra(intent, key, value)
            }
            return intent
        }

        /** An intent for [cls] with the given extras. */
        @JvmStatic
        fun createIntent(context: Context, cls: Class<*>, vararg extras: Pair<String, Any?>): Intent =
            createIntent(context, cls, extras)

        /**
         * when takes the first matching branch, so String is tested before CharSequence and Bundle
         * before Parcelable to reach the narrower putExtra overload; boxed Short, Byte and Char,
         * and arrays, fall to Serializable, and anything else throws IllegalArgumentException
         * naming the key and class.
         */
        private fun putExtra(intent: Intent, key: String, value: Any?) {
            when (value) {
                // The cast picks one putExtra overload for a null value, which stores the key with
                // a null value.
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is android.os.Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has an unsupported type: ${value.javaClass.name}")
            }
        }

        /** Keeps [closeException] (thrown while closing) as suppressed by [cause]. */
        @JvmStatic
        fun closeFinally(cause: Throwable, closeException: Throwable) {
            // Identity, not equality, is compared because addSuppressed rejects the throwable
            // itself with IllegalArgumentException; a distinct but equal exception is still
            // attached.
            if (cause !== closeException) {
                cause.addSuppressed(closeException)
            }
        }

        /** Spring tension from a bounciness value (0 stays 0). */
        @JvmStatic
        fun scaleLarge(value: Double): Double = if (value == 0.0) 0.0 else (value - 30.0) * 3.62 + 194.0

        /** Spring friction from a speed value (0 stays 0). */
        @JvmStatic
        fun scaleSmall(value: Double): Double = if (value == 0.0) 0.0 else (value - 8.0) * 3.0 + 25.0

        /**
         * Asks the launcher to pin a shortcut [label] that starts [intent] for [account]. The icon
         * is [icon] scaled to [iconSizeDp] when given, else the drawable [iconRes]; unless
         * [allowDuplicate], one shortcut per account and label.
         */
        @JvmStatic
        fun createShortcut(
            account: BaseAccount,
            label: String,
            intent: Intent,
            iconRes: Int,
            icon: Bitmap?,
            allowDuplicate: Boolean,
            iconSizeDp: Int
        ): Boolean {
            val context = Evernote.getAppContext()
            // The caller's intent is modified in place: the account goes into it before it is
            // wrapped in the shortcut.
            AppComponents.accountManager().putAccountInIntent(intent, account)
            // A shortcut intent must have an action for the launcher to accept it; ACTION_VIEW is
            // the default when the caller set none.
            if (intent.action == null) {
                intent.action = Intent.ACTION_VIEW
            }
            val iconCompat = if (icon != null) {
                // Converts dp to pixels and truncates: 48 dp at density 2.625 gives 126 px, and
                // the bitmap is scaled to a square of that side whatever its aspect ratio.
                val size = (iconSizeDp * context.resources.displayMetrics.density).toInt()
                IconCompat.createWithBitmap(Bitmap.createScaledBitmap(icon, size, size, true))
            } else {
                IconCompat.createWithResource(context, iconRes)
            }
            // For user 42 and label Inbox the id is shortcut_42_Inbox, so repeating the call
            // reuses that id.
            var id = "shortcut_" + account.getUserId() + "_" + label
            if (allowDuplicate) {
                // The millisecond suffix gives each call its own id, so the launcher can hold
                // several shortcuts with the same label.
                id += "_" + System.currentTimeMillis()
            }
            val shortcut = ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(label)
                .setIcon(iconCompat)
                .setIntent(intent)
                .build()
            // With no callback the caller learns nothing about the user's choice; the result only
            // reports whether the launcher supports pinning requests.
            return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
        }
    }
}
