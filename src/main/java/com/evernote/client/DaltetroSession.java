/*
 * Opens a regular session from a token and URLs that are already known, and sets the user agent
 * built with the "Daltetro" label.
 */
package com.evernote.client;

import net.HttpClientFactory;
import net.UserAgentInterceptor;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

public class DaltetroSession extends EvernoteSession {
    public DaltetroSession(String serviceUrl, BaseAccount baseAccount, String authToken, String noteStoreUrl, String webPrefixUrl, String utilityUrl) throws com.evernote.thrift.ThriftException, UnsupportedVersionChecker.UnsupportedVersionException, ServiceException, AuthException, AlreadyLinkedException {
        super(serviceUrl, baseAccount, authToken, noteStoreUrl, webPrefixUrl, utilityUrl);
        int i = HttpClientFactory.FLAG_NONE;
        this.mUserAgent = UserAgentInterceptor.buildUserAgent("Daltetro");
    }
}
