/*
 * Lists suggested task titles per category, named like GuideViewModel's labels; each list may be
 * null.
 */
package com.obnevio.task.main.guidance

import androidx.annotation.Keep

@Keep
data class GuideApolloTask(
    val life: List<String>?,
    val reading: List<String>?,
    val work: List<String>?,
    val study: List<String>?,
    val anniversary: List<String>?,
    val goal: List<String>?,
)
