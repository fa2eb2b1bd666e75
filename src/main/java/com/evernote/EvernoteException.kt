/*
 * An exception type with no message, cause or extra state.
 */
package com.evernote

class EvernoteException : Exception()
