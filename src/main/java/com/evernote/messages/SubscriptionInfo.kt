/*
 * Holds a nullable subscription value and a required sku string.
 */
package com.evernote.messages

data class SubscriptionInfo (
    val subscription: String?,
    val sku: String
)
