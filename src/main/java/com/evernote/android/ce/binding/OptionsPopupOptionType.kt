package com.evernote.android.ce.binding

/**
 * How an option of an options popup is shown.
 */
enum class OptionsPopupOptionType {
    NORMAL
}
