/*
 * Per-account dependency component that merges twelve provider, holder and callback interfaces
 * into one type, so a single built instance serves all of them for one BaseAccount and also
 * exposes that account through templateAccess().
 */
package com.evernote.client

import resolver.AccountResolver

import com.evernote.android.ce.formdialogrequest.ComponentProvider
import com.evernote.messages.InterstitialComponent
import com.evernote.messages.card.HvaCarouselComponent
import com.evernote.messaging.notesoverview.SharedWithMeComponentProvider
import com.evernote.sync.TokenProviderHolder
import com.evernote.ui.templates.gallery.TemplateGalleryComponentProvider
import com.evernote.ui.workspace.detail.ComponentBuilderProvider
import app.data.ThirdPartyProviderCallback
import env.EnvComponent
import app.filter.SharedWithMeFilterComponentProvider

interface AccountComponent : AccountResolver,
    ComponentBuilderProvider,
    ThirdPartyProviderCallback,
    HvaCarouselComponent,
    TemplateGalleryComponentProvider,
    EnvComponent,
    ComponentProvider,
    InterstitialComponent,
    SharedWithMeFilterComponentProvider,
    SharedWithMeComponentProvider,
    TokenProviderHolder,
    AppAccountComponent {

    /** The account, for what it may do with templates. */
    fun templateAccess(): BaseAccount

    /**
     * Builder for the component: setAccount returns a Factory, so calls chain as
     * setAccount(account).build(), and build() yields the AccountComponent.
     */
    interface Factory {
        fun setAccount(account: BaseAccount): Factory
        fun build(): AccountComponent
    }
}
