// Stand-in for the Google API client library (com.google.api-client): the Google ID token
// verifier. Verifying needs Google's signing keys from the network, which this stand-in does not
// fetch, so it accepts no token (verify gives null, as for an invalid token).
package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GoogleIdTokenVerifier {

    private final List<String> audience;
    private final List<String> issuers;

    GoogleIdTokenVerifier(Builder builder) {
        this.audience = Collections.unmodifiableList(new ArrayList<>(builder.audience));
        this.issuers = Collections.unmodifiableList(new ArrayList<>(builder.issuers));
    }

    public final Collection<String> getAudience() {
        return audience;
    }

    public final Collection<String> getIssuers() {
        return issuers;
    }

    /** The verified token, or null when the token is not accepted. */
    public GoogleIdToken verify(String idTokenString) {
        return null;
    }

    public static class Builder {

        private final HttpTransport transport;
        private final JsonFactory jsonFactory;
        private Collection<String> audience = Collections.emptyList();
        private Collection<String> issuers = Collections.emptyList();

        public Builder(HttpTransport transport, JsonFactory jsonFactory) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
        }

        public Builder setAudience(Collection<String> audience) {
            this.audience = audience;
            return this;
        }

        public Builder setIssuers(Collection<String> issuers) {
            this.issuers = issuers;
            return this;
        }

        public GoogleIdTokenVerifier build() {
            return new GoogleIdTokenVerifier(this);
        }
    }
}
