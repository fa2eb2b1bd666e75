/*
 * Supplies the injector that fills a carousel page fragment's dependencies.
 */
package com.evernote.messages.card

interface HvaCarouselComponent {
    fun getInjector(): HvaCarouselInjector
}
