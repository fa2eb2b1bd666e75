/*
 * Dagger factory that builds a new open-link parser on each get, using the Moshi instance the
 * provider returns at that moment.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.CeOpenLinkParser
import com.squareup.moshi.Moshi
import dagger.internal.Factory
import javax.inject.Provider

class CeOpenLinkParserFactory(
    private val moshiProvider: Provider<Moshi>
) : Factory<CeOpenLinkParser> {
    override fun get() = CeOpenLinkParser(moshiProvider.get())
}
