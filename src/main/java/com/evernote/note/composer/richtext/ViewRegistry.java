/*
 * Name-keyed store of ViewGroupFactory objects with one optional current factory, plus a way to
 * give every registered factory the same content change listener.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.ViewGroupFactory;

import java.util.HashMap;
import java.util.Map;

public class ViewRegistry {

    private Map<String, ViewGroupFactory> views = new HashMap<>();

    private ViewGroupFactory current;

    public ViewRegistry register(ViewGroupFactory factory, String name, boolean setCurrent) {
        // Registering an existing name replaces its factory; current changes only when setCurrent
        // is true, and this is returned for chaining.
        views.put(name, factory);

        if (setCurrent) {
            current = factory;
        }

        return this;
    }

    public ViewGroupFactory getCurrent() {
        return current;
    }

    public ViewGroupFactory getView(String name) {
        return views.get(name);
    }

    public void applyToAll(RichTextComposer.ContentChangeListener listener) {
        for (ViewGroupFactory factory : views.values()) {
            factory.setComposerCallback(listener);
        }

    }
}
