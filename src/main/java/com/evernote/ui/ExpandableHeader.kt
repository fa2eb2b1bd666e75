/*
 * A header row that is a notebook group with the given title, an empty subtitle and no child
 * items.
 */
package com.evernote.ui

class ExpandableHeader(title:String): ExpandableNotebookItem(title,"", emptyList(),null) {

}
