/*
 * Exposes the builder that InterstitialActivity uses to inject itself.
 */
package com.evernote.messages

interface InterstitialComponent {

    fun getInjectorBuilder(): InterstitialActivityInjector.InterstitialActivityInjectorBuilder
}
