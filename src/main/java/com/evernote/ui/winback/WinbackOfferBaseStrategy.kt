package com.evernote.ui.winback

/**
 * A discount offer the server hands out: its group (a user sees each group once), the image the
 * alert shows and the URL it opens.
 */
class WinbackOfferBaseStrategy(
    val groupName: String? = null,
    val discountImageUrl: String? = null,
    val discountUrl: String = ""
)
