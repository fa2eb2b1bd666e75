package com.evernote.cardscan;

/**
 * Why a social (LinkedIn) search could not deliver everything it was asked for.
 */
public class SocialSearchErrorStatus {

    /** The search ran without a LinkedIn login, so only public or cached data is present. */
    public static final int NOT_LOGGED_IN = 3;

    public final int code;

    public SocialSearchErrorStatus(int code) {
        this.code = code;
    }

    public boolean isNotLoggedIn() {
        return code == NOT_LOGGED_IN;
    }

    @Override
    public String toString() {
        return "SocialSearchErrorStatus{" + code + "}";
    }
}
