package com.evernote.util

/**
 * Holder of app-wide helpers that the app component fills by field injection
 * (EvernoteComponent.injectUtility); it declares no injected fields of its own.
 */
open class UtilityHelper
