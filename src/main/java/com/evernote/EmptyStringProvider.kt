/*
 * A text provider whose getText always returns the empty string.
 */
package com.evernote

import text.TextProvider

class EmptyStringProvider internal constructor() : TextProvider {
    override fun getText(): String = ""
}
