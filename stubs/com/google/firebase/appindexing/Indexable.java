// Stand-in for Firebase App Indexing's Indexable (not served here): a document for the index.
package com.google.firebase.appindexing;

import android.os.Bundle;

public final class Indexable {
    private final String url;
    private final Bundle properties;
    private final boolean worksOffline;

    public Indexable(String url, Bundle properties, boolean worksOffline) {
        this.url = url;
        this.properties = properties;
        this.worksOffline = worksOffline;
    }

    public String getUrl() {
        return url;
    }

    public static class Metadata {
        public static class Builder {
            public boolean worksOffline;

            public Builder setWorksOffline(boolean worksOffline) {
                this.worksOffline = worksOffline;
                return this;
            }
        }
    }
}
