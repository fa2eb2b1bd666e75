// Stand-in for an iText 5 class the app names q0_2: the page settings that
// app.composer.ComposerUtils fills in (two paddings, a scale, two flags and a box dictionary).
package com.itextpdf.text.pdf;

import com.itextpdf.text.d_2;

public class q0_2 {
    private d_2 paddingStart;
    private d_2 paddingEnd;
    private float scale;
    private int scaleMode;
    private int scaleFlag;
    private h1_2 box;

    public void h0(d_2 padding) {
        this.paddingStart = padding;
    }

    public void j0(d_2 padding) {
        this.paddingEnd = padding;
    }

    public void t0(float scale) {
        this.scale = scale;
    }

    public void o0(int mode) {
        this.scaleMode = mode;
    }

    public void s0(int flag) {
        this.scaleFlag = flag;
    }

    public void l0(h1_2 box) {
        this.box = box;
    }
}
