/*
 * Declares an empty final class with no fields or methods.
 */
package com.evernote.messages.card;

public final class CardStateSwitchMap {
}
