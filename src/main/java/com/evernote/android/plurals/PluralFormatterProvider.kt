/*
 * Gives callers access to a PluralFormatter through a single method.
 */
package com.evernote.android.plurals

interface PluralFormatterProvider {
    fun getFormatter(): PluralFormatter
}
