/*
 * Three text kinds, each carrying a display string.
 */
package com.evernote.android.pagecam

enum class TextType(val value: String) {
    PRINTED("Printed"),
    HANDWRITTEN("Handwritten"),
    UNDEFINED("Undefined");

    companion object
}
