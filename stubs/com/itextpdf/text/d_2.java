// Stand-in for an iText 5 value class the app names d_2: a whole-number measure (in pixels) that
// app.composer.ComposerUtils passes to q0_2.
package com.itextpdf.text;

public class d_2 {
    private final int value;

    public d_2(int value) {
        this.value = value;
    }
}
