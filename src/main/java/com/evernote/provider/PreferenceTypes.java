package com.evernote.provider;

/**
 * The value types of the preferences the provider exposes (AppPreferences2.defaultValues maps
 * each exposed preference name to one of them).
 */
public final class PreferenceTypes {
    /** No type: the preference is not exposed. */
    public static final int DEFAULT_TYPE = 0;
    public static final int BOOLEAN = 1;
    public static final int INT = 2;
    public static final int LONG = 3;
    public static final int STRING = 4;

    private PreferenceTypes() {
    }
}
