package com.evernote.android.pagecam

/**
 * Reading the engine's XML names into the enums. Names are compared without case, spaces and
 * underscores ("PostIt" finds POST_IT, "WhiteBoard" finds WHITE_BOARD).
 */
private fun normalized(name: String?): String = name.orEmpty().filter { it.isLetterOrDigit() }.uppercase()

/** UNDEFINED for a missing or unknown name. */
fun TextType.Companion.fromString(value: String?): TextType =
    TextType.values().firstOrNull { normalized(it.value) == normalized(value) } ?: TextType.UNDEFINED

/** DEFAULT for a missing name, INVALID for an unknown one. */
fun OutputFormat.Companion.fromString(value: String?): OutputFormat {
    if (value.isNullOrEmpty()) return OutputFormat.DEFAULT
    return OutputFormat.values().firstOrNull { normalized(it.name) == normalized(value) } ?: OutputFormat.INVALID
}

/** NONE for an unknown name. */
fun ProcessingType.Companion.fromString(value: String): ProcessingType =
    ProcessingType.values().firstOrNull { normalized(it.name) == normalized(value) } ?: ProcessingType.NONE
