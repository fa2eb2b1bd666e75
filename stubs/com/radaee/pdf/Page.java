// Stand-in for the Radaee PDF viewer (com.radaee.pdf): one page of a Document. The stand-in has no
// rendering engine, so a(bitmap, matrix) draws nothing and answers false (not rendered).
package com.radaee.pdf;

import android.graphics.Bitmap;

public class Page {
    Page() {
    }

    /** Renders the page into the bitmap; here no engine renders, so the answer is false. */
    public boolean a(Bitmap bitmap, Matrix matrix) {
        return false;
    }
}
