package com.obnevio.library.bean;

/** Which field of a material a library search matched ("matchedFields" of MaterialInfoBean). */
public enum MatchType {
    TITLE("title"),
    CONTENT("content");

    private final String value;

    MatchType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
