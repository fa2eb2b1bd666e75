package com.evernote.client;

/**
 * Thrown when account info is missing.
 */
public class AccountInfoMissingException extends Exception {

    public AccountInfoMissingException() {
        // The message is fixed; callers cannot add context.
        super("Account info is null");
    }
}
