/*
 * Works as RadioButtonView but inflates radio_button_view_v7, because the base constructor gets
 * its layout through the overridden getLayoutId.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.evertask.R;

public class RadioButtonView_v7 extends RadioButtonView {

    public RadioButtonView_v7(Context context) {
        super(context);
    }

    public RadioButtonView_v7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonView_v7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.radio_button_view_v7;
    }
}
