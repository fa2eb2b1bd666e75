/*
 * Signals a PageCam state error. Any handler that catches IllegalStateException also catches it.
 */
package com.evernote.android.pagecam

class PageCamStateException(message: String) : IllegalStateException(message)
