// Stand-in for the Google HTTP client library (com.google.http-client): the JSON parser factory
// that the ID token verifier reads tokens with.
package com.google.api.client.json;

public abstract class JsonFactory {
}
