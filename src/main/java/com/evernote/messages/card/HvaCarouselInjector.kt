/*
 * Injects dependencies into a HvaCarouselPageFragment; the fragment calls it first in onCreate.
 */
package com.evernote.messages.card

interface HvaCarouselInjector {
    fun inject(injected: HvaCarouselPageFragment)
}
