// Stand-in for Google Drive file metadata under the name the app uses (b_2): a(field) reads one
// metadata field. The Drive service cannot be reached here, so no metadata is ever delivered.
package com.google.android.gms.internal.drive;

public abstract class b_2 {
    public abstract <T> T a(c1_2<T> field);
}
