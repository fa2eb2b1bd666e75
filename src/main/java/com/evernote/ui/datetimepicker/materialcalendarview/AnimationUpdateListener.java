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
        // measured from previousIndex.
        float animatedValue = (float) animation.getAnimatedValue();
        int skippedItems = (int) (animatedValue / pickerView.itemSize);
        float offset = animatedValue % pickerView.itemSize;
        // Past half an item, the row that is nearest the centre changes. For example, with
        // itemSize 40 and value 130, there are 3 skipped items, the offset is 10 and selectedIndex
        // is previousIndex - 3. With value 150, the offset is 30, so it becomes -10 and
        // selectedIndex is previousIndex - 4.
        pickerView.selectedIndex = pickerView.previousIndex - skippedItems;
        if (offset > pickerView.itemSize / 2f) {
            offset = offset - pickerView.itemSize;
            pickerView.selectedIndex = pickerView.previousIndex - skippedItems - 1;
        } else if (offset < -pickerView.itemSize / 2f) {
            offset = offset + pickerView.itemSize;
            pickerView.selectedIndex = pickerView.previousIndex - skippedItems + 1;
        }
        // Wraps the index into 0..itemCount-1 so the list loops. This handles only one lap of
        // overflow in either direction.
        if (pickerView.selectedIndex < 0) {
            pickerView.selectedIndex += pickerView.itemCount;
        } else if (pickerView.selectedIndex >= pickerView.itemCount) {
            pickerView.selectedIndex -= pickerView.itemCount;
        }

        pickerView.offset = offset;
        pickerView.invalidate();
    }
}
