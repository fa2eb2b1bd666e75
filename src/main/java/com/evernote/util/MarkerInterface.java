package com.evernote.util;

/**
 * Marker interface with no fields or methods.
 */
public interface MarkerInterface {
}
