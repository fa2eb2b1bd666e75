// Stand-in for the Google API client library (com.google.api-client): a verified Google ID token.
package com.google.api.client.googleapis.auth.oauth2;

public class GoogleIdToken {
}
