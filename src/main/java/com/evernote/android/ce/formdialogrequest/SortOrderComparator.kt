/*
 * Orders form dialog elements by ascending sortOrder, casting each compared item to
 * FormDialogElement first.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.binding.FormDialogElement
import java.util.Comparator

class SortOrderComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        return compareValues((e1 as FormDialogElement).sortOrder, (e2 as FormDialogElement).sortOrder)
    }
}
