/*
 * Exposes a way to get a new gallery component builder.
 */
package com.evernote.ui.templates.gallery

interface TemplateGalleryComponentProvider {
    fun builder2(): TemplateGalleryComponent.TemplateGalleryComponentBuilder
}
