/*
 * Event carrying the now-current account, possibly null, and whether the UI should refresh.
 */
package com.evernote.client

data class AppAccountChangedEvent(val currentAccount: BaseAccount?, val shouldRefreshUI: Boolean)
