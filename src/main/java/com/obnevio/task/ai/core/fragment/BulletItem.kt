/*
 * Selectable bullet row. Its pattern captures the text between paragraph tags.
 */
package com.obnevio.task.ai.core.fragment

import java.util.regex.Pattern

class BulletItem : BaseAIResultItem() {
    companion object {
        val paragraphPattern = Pattern.compile("<p>([\\s\\S]*?)<\\/p>")

    }
}
