/*
 * Lets a component handle a back press and return a Boolean result.
 */
package com.evernote.ui.templates.gallery

interface BackPressHandler {
    fun onBackPressed(): Boolean
}
