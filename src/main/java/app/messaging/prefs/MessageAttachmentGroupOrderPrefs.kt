/*
 * Adds a read-write Bundle extension property that stores a MessageAttachmentGroupOrder as a
 * Parcelable through a shared BundleProperty delegate.
 */
package app.messaging.prefs

import android.os.Bundle
import android.os.Parcelable
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import delegates.BundleProperty

private val bundleAccessor = object : BundleProperty<Parcelable>(null) {
    // Bundle.getParcelable returns null when the key is absent.
    override fun getFromBundle(bundle: Bundle, key: String): Parcelable? {
        return bundle.getParcelable(key)
    }

    override fun putToBundle(bundle: Bundle, key: String, value: Parcelable) {
        bundle.putParcelable(key, value)
    }
}

var Bundle.messageAttachmentGroupOrder: MessageAttachmentGroupOrder by bundleAccessor
