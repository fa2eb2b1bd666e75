/*
 * Singleton Dagger factory whose get creates a fresh TemplateGalleryConstants on every call; only
 * the factory object itself is shared.
 */
package com.evernote.ui.templates.gallery;

public final class TemplateViewModelProvider implements dagger.internal.Factory<Object> {
    private static final TemplateViewModelProvider instance = new TemplateViewModelProvider();

    public static TemplateViewModelProvider getInstance() {
        return instance;
    }

    @Override
    public Object get() {
        return new TemplateGalleryConstants();
    }
}
