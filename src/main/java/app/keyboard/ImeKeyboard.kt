/*
 * Enumerates recognised input methods by component id, with a table from id to constant; an
 * unmatched id falls back to UNKNOWN.
 */
package app.keyboard

internal enum class ImeKeyboard(val id: String =
                                        "", internal val flushingCommandsRequired: Boolean = false
) : SupportedImeKeyboard {
    /**
     * UNKNOWN, LG and CHEETAH set flushingCommandsRequired to true; every other constant keeps the
     * default false.
     */
    UNKNOWN("", true),
    SWIFTKEY("com.touchtype.swiftkey/com.touchtype.KeyboardService"),
    GBOARD("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME"),
    KIKA("com.qisiemoji.inputmethod/com.android.inputmethod.latin.LatinIME"),
    GO_KEYBOARD("com.jb.emoji.gokeyboard/com.jb.gokeyboard.GoKeyboard"),
    SAMSUNG("com.sec.android.inputmethod/.SamsungKeypad"),
    LG("com.lge.ime/.LgeImeImpl", true),
    CHEETAH("panda.keyboard.emoji.theme/com.android.inputmethod.latin.LatinIME", true),
    GOOGLE_VOICE("com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService");

    override fun toSupportedImeKeyboard(): ImeKeyboard? {
        return this
    }

    companion object {
        /**
         * Built once from values(); the ids here are distinct, so no entry overwrites another.
         */
        private val keyboardById: Map<String, ImeKeyboard> = values().associateBy({ it.id }, { it })

        internal fun fromId(id: String): ImeKeyboard {
            // Example: fromId("com.lge.ime/.LgeImeImpl") gives LG, while any unlisted id gives
            // UNKNOWN.
            return keyboardById[id] ?: UNKNOWN
        }
    }
}
