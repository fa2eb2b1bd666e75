/*
 * Three item states: enabled, disabled, and enabled but not selectable.
 */
package com.evernote.ui

enum class SelectionState {
    ENABLED,
    DISABLED,
    ENABLED_NOT_SELECTABLE
}
