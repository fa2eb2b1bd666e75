package com.obnevio.task.tomato

/**
 * What the focus tab shows: not started, focusing (in the tab or full screen), paused, focus done,
 * resting, rest done.
 */
enum class TomatoFocusState {
    TOMATO_FOCUS_NOT_START,
    TOMATO_FOCUSING,
    TOMATO_FOCUSING_FULL_SCREEN,
    TOMATO_FOCUS_PAUSE,
    TOMATO_FOCUS_COMPLETED,
    TOMATO_RESTING,
    TOMATO_REST_COMPLETED
}
