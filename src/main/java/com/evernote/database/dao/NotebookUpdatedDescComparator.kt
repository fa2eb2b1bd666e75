/*
 * Orders notebook workspace items by updatedOn, newest first, by swapping the operands; nulls or
 * other element types throw.
 */
package com.evernote.database.dao

import java.util.Comparator

class NotebookUpdatedDescComparator<T> : Comparator<T?> {
    override fun compare(leftHandSide: T?, rightHandSide: T?): Int {
        return ((rightHandSide as NotebookWorkspaceItem).updatedOn).compareTo((leftHandSide as NotebookWorkspaceItem).updatedOn)
    }
}
