package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/** SwitchCompat that does not fire its listener when the checked state is set to its own value. */
public class SwitchCompatFix extends SwitchCompat {

    /** The listener last set, kept so {@link #setCheckedDontNotify(boolean)} can hold it back. */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    public SwitchCompatFix(Context context) {
        super(context);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != isChecked()) {
            super.setChecked(checked);
        }
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the checked state without telling the OnCheckedChangeListener. */
    public void setCheckedDontNotify(boolean checked) {
        CompoundButton.OnCheckedChangeListener listener = mCheckedChangeListener;
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
