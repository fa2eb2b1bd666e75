// Stand-in for the Google HTTP client library (com.google.http-client-gson): the Gson JSON factory.
package com.google.api.client.json.gson;

import com.google.api.client.json.JsonFactory;

public class GsonFactory extends JsonFactory {

    private static final GsonFactory INSTANCE = new GsonFactory();

    public static GsonFactory getDefaultInstance() {
        return INSTANCE;
    }
}
