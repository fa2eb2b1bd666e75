// Stand-in for the Google HTTP client library (com.google.http-client): the transport that the
// ID token verifier would fetch Google's signing keys with.
package com.google.api.client.http;

public abstract class HttpTransport {
}
