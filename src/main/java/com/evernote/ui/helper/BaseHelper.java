/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.evernote.ui.helper;

public abstract class BaseHelper {
}
