package com.evernote.payment

/**
 * Posted (sticky) on the app's RxBus when a payment ends: success, or the error code and message.
 */
data class PaymentEvent(val success: Boolean, val code: String?, val error: String?)
