/*
 * RiteTBarView subclass with a protected no-argument constructor that passes null to the parent,
 * and its own onMeasure override.
 */
package com.evernote.eninkcontrol.bar;

import android.annotation.SuppressLint;

import java.util.Objects;

@SuppressLint("ViewConstructor")
public class RiteTBarPopupView extends RiteTBarView {
    protected RiteTBarPopupView() {
        super(null);
    }

    @Override
    protected void onMeasure(int i, int i1) {
        Objects.requireNonNull(null);
        throw null;
    }
}
