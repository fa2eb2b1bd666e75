/*
 * Sealed parcelable base carrying each dialog element's type tag and sort order.
 */
package com.evernote.android.ce.binding

import android.os.Parcelable

sealed class FormDialogElement(
    private val type: String,
    open val sortOrder: Int,
) : Parcelable
