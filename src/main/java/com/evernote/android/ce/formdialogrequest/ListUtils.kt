/*
 * Declares an empty singleton object that has no members.
 */
package com.evernote.android.ce.formdialogrequest

object ListUtils
