// Stand-in for the Radaee PDF viewer (com.radaee.pdf): the page-to-bitmap transform
// (x scale, y scale, x offset, y offset); with no rendering engine here nothing uses it.
package com.radaee.pdf;

public class Matrix {
    public Matrix(float scaleX, float scaleY, float offsetX, float offsetY) {
    }
}
