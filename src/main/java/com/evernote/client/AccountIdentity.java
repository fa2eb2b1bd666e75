package com.evernote.client;

import service.ServiceInfo;

/**
 * What identifies an account to code outside the client: its user id, the service it lives on and
 * its basic state. {@link BaseAccount} implements it; being a Java interface, Kotlin callers read
 * {@code account.userId} / {@code account.serviceInfo} as properties.
 */
public interface AccountIdentity {

    /** True while the account is not premium/business invalidated (see BaseAccount). */
    boolean isNotInvalidated();

    /** True when the account's user is a business user. */
    boolean isBusinessLoggedIn();

    /** The service's user id of the account. */
    int getUserId();

    /** The host the account's service runs on. */
    ServiceInfo getServiceInfo();
}
