// Stand-in for Firebase App Indexing's Action (not served here): a user action on an object.
package com.google.firebase.appindexing;

public final class Action {
    private final String type;
    private final String name;
    private final String url;

    private Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        public Action build() {
            return new Action(type, name, url);
        }
    }
}
