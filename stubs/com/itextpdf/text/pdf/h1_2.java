// Stand-in for an iText 5 class the app names h1_2: a PDF dictionary (a PdfDictionary);
// C(key, value) puts an entry.
package com.itextpdf.text.pdf;

public class h1_2 extends PdfDictionary {
    public void C(t1_2 key, w1_2 value) {
        put(key, value);
    }
}
