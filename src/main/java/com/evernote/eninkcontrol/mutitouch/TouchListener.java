/*
 * Declares TouchListener, an interface with no members.
 */
package com.evernote.eninkcontrol.mutitouch;

public interface TouchListener
{
}
