/*
 * Handles the offer request's HTTP result. On a 200 with a non-empty body, it parses the JSON into
 * a WinbackOfferResponse with Gson and passes it to the controller. Request failures and parse or
 * handling exceptions are only logged.
 */
package app.calvafen

import com.evernote.ui.winback.WinbackOfferResponse
import com.google.gson.Gson
import httpcallback.JsonCallback
import logging.Logger2

class CalvafenOfferCallback internal constructor() : JsonCallback() {

    override fun onFailure(statusCode: Int, errorMsg: String?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "CalvafenOfferController onFailure : $errorMsg")
        }
    }

    override fun onSuccess(statusCode: Int, json: String?) {
        if (statusCode == 200 && json != null && json.isNotEmpty()) {
            // runCatching also catches exceptions thrown inside handleResponse, including those
            // raised while showing the dialog.
            runCatching {
                val gson = Gson()
                val response = gson.fromJson(json, WinbackOfferResponse::class.java)
                CalvafenOfferController.handleResponse(response)
            }.onFailure { exception ->
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "CalvafenOfferController onFailure : $exception")
                }
            }
        }
    }
}
