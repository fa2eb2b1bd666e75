package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PickerView pickerView;

    AnimationUpdateListener(PickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Animated value is the total scroll distance in pixels since the animation began,
        // measured from startIndex.
        float animatedValue = (float) animation.getAnimatedValue();
        int skippedItems = (int) (animatedValue / pickerView.itemHeight);
        float offset = animatedValue % pickerView.itemHeight;
        // Past half an item, the row that is nearest the centre changes. For example, with
        // itemHeight 40 and value 130, there are 3 skipped items, the offset is 10 and the index
        // stays the same. With value 150, the offset is 30, so it becomes -10 and currentIndex is
        // startIndex - 3.
        if (offset > pickerView.itemHeight / 2f) {
            offset = offset - pickerView.itemHeight;
            pickerView.currentIndex = pickerView.startIndex - skippedItems;
        } else if (offset < -pickerView.itemHeight / 2f) {
            offset = offset + pickerView.itemHeight;
            pickerView.currentIndex = pickerView.startIndex - skippedItems;
        }
        // Wraps the index into 0..itemCount-1 so the list loops. This handles only one lap of
        // overflow in either direction.
        if (pickerView.currentIndex < 0) {
            pickerView.currentIndex += pickerView.itemCount;
        } else if (pickerView.currentIndex >= pickerView.itemCount) {
            pickerView.currentIndex -= pickerView.itemCount;
        }

        pickerView.scrollOffset = offset;
        pickerView.invalidate();
    }
}
