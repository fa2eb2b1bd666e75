/*
 * Group, child and flat index of a list item; UNSET uses MIN_VALUE, MIN_VALUE and -1.
 */
package com.evernote.ui

internal data class ListPosition(val group: Int, val child: Int, val flatPos: Int) {

    override fun toString(): String {
        return "Position(group=$group, child=$child, flatPos=$flatPos)"
    }

    companion object {
        val UNSET = ListPosition(Integer.MIN_VALUE, Integer.MIN_VALUE, -1)
    }
}
