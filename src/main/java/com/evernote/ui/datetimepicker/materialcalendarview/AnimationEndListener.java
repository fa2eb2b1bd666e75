/*
 * Returns the picker view to rest once a scroll animation finishes, by calling settle on the
 * picker view it holds.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
    final PickerView pickerView;

    AnimationEndListener(PickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        pickerView.settle();
    }
}
