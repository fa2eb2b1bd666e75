package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

class FormDialogElementFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Only FormDialogElement itself is matched, not its supertypes or
        // subclasses, so subclass lookups fall through to their own adapters.
        return if (Types.getRawType(type) == FormDialogElement::class.java) {
            FormDialogElementJsonAdapter(moshi)
        } else {
            null
        }
    }
}
