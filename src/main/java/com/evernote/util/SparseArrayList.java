/*
 * Adds iteration to SparseArray: the iterator walks the stored values by index, which is ascending
 * key order, and skips the keys. An empty array gets the shared empty iterator.
 */
package com.evernote.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;

/**
 * A SparseArray that can be iterated over its values.
 */
public class SparseArrayList<E> extends SparseArray<E> implements Iterable<E> {
  @NonNull
  @Override
  public Iterator<E> iterator() {
    return size() == 0 ? Collections.emptyIterator() : new ValueIterator<>(this);
  }

  private static final class ValueIterator<E> implements Iterator<E> {

    private final SparseArray<E> array;
    /**
     * Size is taken once, so values added after the iterator is created are not visited.
     */
    private final int size;
    private int position;

    ValueIterator(SparseArray<E> array) {
      this.array = array;
      this.size = array.size();
    }

    @Override
    public boolean hasNext() {
      return position < size;
    }

    @Override
    public E next() {
      E value = array.valueAt(position);
      position++;
      return value;
    }
  }
}
