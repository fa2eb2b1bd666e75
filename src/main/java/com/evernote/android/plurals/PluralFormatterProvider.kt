package com.evernote.android.plurals

/**
 * Lets callers obtain a PluralFormatter without knowing which context created it.
 */
internal interface PluralFormatterProvider {
    fun getFormatter(): PluralFormatter
}
