package com.obnevio.task.ai.core.fragment

internal suspend fun runAutoSubmit(fragment: TaskAiResultFragment, content: String) {
    val start = System.currentTimeMillis()
    // waits at most 10 seconds for the view model to become ready
    while (!fragment.taskViewModel.isRequesting() && (System.currentTimeMillis() - start <= 10_000)) {}
    fragment.autoSubmit(content)
}
