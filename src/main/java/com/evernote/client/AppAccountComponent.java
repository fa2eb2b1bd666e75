package com.evernote.client;

import javax.inject.Provider;

/**
 * What an account's dependency graph hands to code that calls the service for that account
 * (e.g. the web price request of billing): the account's credentials.
 */
public interface AppAccountComponent {

    AccountCredentials accountManager();

    /** The credentials of the graph's account. */
    interface AccountCredentials {

        /** Gives the account's current auth token each time it is asked. */
        Provider<String> authTokenProvider();
    }
}
