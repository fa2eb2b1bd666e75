package com.evernote.messaging;

/**
 * Provides a count of items.
 */

public interface CountProvider {

    public int size();
}
