/*
 * Declares the dependency graph for the gallery. Its builder takes the fragment and note data, and
 * the built component injects into the fragment through attach while also acting as an editor
 * provider.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.initializers.NoteData
import app.editor2.CeEditorProvider

interface TemplateGalleryComponent : CeEditorProvider {

    fun attach(fragment: TemplateGalleryFragment)

    interface TemplateGalleryComponentBuilder {
        fun fragment(fragment: TemplateGalleryFragment): TemplateGalleryComponentBuilder

        fun noteData(data: NoteData): TemplateGalleryComponentBuilder

        fun build(): TemplateGalleryComponent
    }
}
