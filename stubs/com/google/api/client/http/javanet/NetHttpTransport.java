// Stand-in for the Google HTTP client library (com.google.http-client): the java.net transport.
package com.google.api.client.http.javanet;

import com.google.api.client.http.HttpTransport;

public class NetHttpTransport extends HttpTransport {
}
