/*
 * Iterable view that walks a list from its last element to its first, reading the list itself
 * rather than a copy.
 */
package com.evernote.eninkcontrol.model;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ReverseIterable<T> implements Iterable<T> {
    private final List<T> items;

    public ReverseIterable(List<T> items) {
        this.items = items;
    }

    public Iterator<T> iterator() {
        // Starting at index size puts the cursor after the last element, so previous() yields
        // items in reverse; on an empty list hasNext is false at once.
        final ListIterator<T> iterator = items.listIterator(items.size());

        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return iterator.hasPrevious();
            }

            @Override
            public T next() {
                return iterator.previous();
            }

            @Override
            public void remove() {
                // Removes the element last returned by next from the backing list.
                iterator.remove();
            }
        };
    }
}
