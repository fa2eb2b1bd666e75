/*
 * PageAction subtype carrying an image's label, transform matrix, timestamp, selection flag and
 * child segments.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.util.List;

public class ImageAction extends PageAction {
    public String label;
    public Matrix transform;
    public long timestamp;
    public boolean selected;
    public List<Segment> children;
}
