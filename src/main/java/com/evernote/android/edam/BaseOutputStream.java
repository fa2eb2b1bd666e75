/*
 * Abstract OutputStream subclass that adds no members of its own.
 */
package com.evernote.android.edam;

import java.io.OutputStream;

public abstract class BaseOutputStream extends OutputStream {
}
