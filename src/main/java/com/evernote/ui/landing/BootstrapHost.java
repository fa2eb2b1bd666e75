/*
 * Operations an activity offers for fetching and checking bootstrap info and registration URLs.
 */
package com.evernote.ui.landing;

public interface BootstrapHost {
    String getBootstrapError();

    void getBootstrapInfo();

    String getDeviceEmailList();

    String getUsedEmailList();

    boolean hasValidBootstrapInfo();

    void requestRegistrationUrls();
}
