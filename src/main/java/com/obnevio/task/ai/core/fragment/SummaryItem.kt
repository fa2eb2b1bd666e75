/*
 * Summary row that can never be selected. Its patterns extract a title and strip tags.
 */
package com.obnevio.task.ai.core.fragment

import java.util.regex.Pattern

class SummaryItem : BaseAIResultItem() {
    override fun isChecked(): Boolean {
        return false
    }

    override fun setChecked(isChecked: Boolean) {
    }

    companion object {
        val titlePattern = Pattern.compile("<title>([\\s\\S]*?)<\\/title>")
        val tagPattern = Pattern.compile("<[^>]*?>")

        fun stripTags(input: String): String {
            // Removes everything from a < to the nearest >, so "<b>Plan</b>" becomes "Plan".
            return tagPattern.matcher(input).replaceAll("")
        }
    }
}
