package com.evernote.ui.winback

/**
 * The server's answer to the client discount request, as Gson reads it from JSON.
 */
class WinbackOfferResponse(val result: Result? = null) {

    class Result(val discountInfo: WinbackOfferBaseStrategy? = null)
}
