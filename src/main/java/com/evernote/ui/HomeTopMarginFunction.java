package com.evernote.ui;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Puts a splash button below the status bar: its top margin becomes the status bar height.
 */
class HomeTopMarginFunction implements Function1<ViewGroup.LayoutParams, Unit> {
    final HomeActivity activity;
    final int top;

    HomeTopMarginFunction(HomeActivity activity, int top) {
        this.activity = activity;
        this.top = top;
    }

    @Override
    public Unit invoke(ViewGroup.LayoutParams params) {
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = top;
        }
        return Unit.INSTANCE;
    }
}
