/*
 * Turns HTML fetched from the server into web view state, pairing it with the URL of the request
 * this mapper was built for.
 */
package com.evernote.ui.templates.gallery

import io.reactivex.functions.Function

internal class TemplateWebViewMapper(private val source: TemplateGalleryViewModel.ServerHtmlRequest) :
    Function<String, TemplateGalleryState.WebViewUrl.WebViewFromServer> {
    override fun apply(htmlFromServer: String): TemplateGalleryState.WebViewUrl.WebViewFromServer {
        return TemplateGalleryState.WebViewUrl.WebViewFromServer(source.url, htmlFromServer)
    }
}
