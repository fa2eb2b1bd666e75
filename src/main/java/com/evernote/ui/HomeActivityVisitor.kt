/*
 * Callback contract with a single method that receives a HomeActivity.
 */
package com.evernote.ui

interface HomeActivityVisitor {

    fun visit(evernoteHomeActivity: HomeActivity)
}
