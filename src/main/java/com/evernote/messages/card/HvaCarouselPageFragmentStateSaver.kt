/*
 * Saves and restores the fragment's cardConsumed flag in a Bundle under the key "CardConsumed". A
 * page whose action was already handled therefore keeps that fact when the fragment is recreated.
 */
package com.evernote.messages.card

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

/**
 * StateSaver to keep track of HvaCarouselPageFragment's state
 */
open class `HvaCarouselPageFragment$$StateSaver`<T : HvaCarouselPageFragment> : Injector.Object<T>() {

    override fun restore(target: T, savedState: Bundle) {
        // The key must match the one that save writes, or the restored flag will not reflect the
        // saved one.
        target.cardConsumed = HELPER.getBoolean(savedState, "CardConsumed")
    }

    override fun save(target: T, toSave: Bundle) {
        HELPER.putBoolean(toSave, "CardConsumed", target.cardConsumed)
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.evernote.messages.card.HvaCarouselPageFragment\$\$StateSaver", BUNDLERS)
    }
}
