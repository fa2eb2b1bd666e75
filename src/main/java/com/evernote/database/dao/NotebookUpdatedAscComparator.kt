/*
 * Orders notebook workspace items by updatedOn, oldest first; a null or any other element type
 * fails the cast and throws.
 */
package com.evernote.database.dao

import java.util.Comparator

class NotebookUpdatedAscComparator<T> : Comparator<T?> {
    override fun compare(leftHandSide: T?, rightHandSide: T?): Int {
        return ((leftHandSide as NotebookWorkspaceItem).updatedOn).compareTo((rightHandSide as NotebookWorkspaceItem).updatedOn)
    }
}
