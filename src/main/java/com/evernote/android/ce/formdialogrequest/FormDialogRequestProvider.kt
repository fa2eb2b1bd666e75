/*
 * Dagger factory that reads the FormDialogRequest parcelable from the activity's launch intent and
 * throws IllegalArgumentException when it is missing; get() fetches the activity from its provider
 * on each call.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogRequest
import dagger.internal.Factory
import javax.inject.Provider

class FormDialogRequestProvider(private val provider: Provider<FormDialogRequestActivity>) : Factory<FormDialogRequest> {

    companion object {
        @JvmStatic
        fun getRequest(activity: FormDialogRequestActivity): FormDialogRequest {

            val intent = activity.intent

            return intent.getParcelableExtra<FormDialogRequest>("EXTRA_FORM_DIALOG_REQUEST")
                    ?: throw IllegalArgumentException("Required value was null.")
        }
    }

    override fun get(): FormDialogRequest {
        return getRequest(provider.get())
    }
}
