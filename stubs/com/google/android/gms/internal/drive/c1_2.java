// Stand-in for Google Drive metadata fields under the name the app uses (c1_2): b and I are the
// file's link fields (alternate link, web view link).
package com.google.android.gms.internal.drive;

public final class c1_2<T> {
    public static final c1_2<String> b = new c1_2<>("alternateLink");
    public static final c1_2<String> I = new c1_2<>("webViewLink");

    private final String name;

    private c1_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
