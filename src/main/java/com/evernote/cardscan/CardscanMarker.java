package com.evernote.cardscan;

/**
 * Marker type with no members.
 */
public interface CardscanMarker {

}
