/*
 * Declares an empty public class with no fields or methods; SocialProfile keeps a list of them.
 */
package com.evernote.cardscan.socialsearch;

public class ProfileEmployment {
}
