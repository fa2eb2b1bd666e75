/*
 * ExpandableNotebookItem built from empty strings, an empty list and null that carries only a
 * click listener.
 */
package com.evernote.ui

import android.view.View

class RemoveFromSpaceFooter(val listener: View.OnClickListener) : ExpandableNotebookItem("", "", emptyList(), null)
