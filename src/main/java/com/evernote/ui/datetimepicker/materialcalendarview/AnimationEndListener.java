package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;

/**
 * Calls back into the picker so it can settle once the scroll or fling animation has finished.
 */
class AnimationEndListener extends AnimatorAdapter {
    final PickerView pickerView;

    AnimationEndListener(PickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        pickerView.settle();
    }
}
