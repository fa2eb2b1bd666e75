/*
 * Draws a vertical wheel of text rows and lets the user drag or fling it to pick one entry,
 * reporting the choice through OnPickerSelectListener. Touch handling moves a shared pixel offset,
 * and each time the offset passes half a row it shifts selectedIndex. The selection wraps around
 * when loop is on and stops at the ends when it is off. On release, a ValueAnimator runs from the
 * current offset toward a whole number of rows chosen from the fling velocity, with listener
 * objects attached that receive this view. onDraw reads selectedIndex and offset to lay out rows,
 * scaling size, colour and alpha by distance from the centre, and relies on the centre coordinates
 * that onMeasure computes.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends View {

    /**
     * Callback given the view, the text of the selected row and its index in the data list.
     */
    public interface OnPickerSelectListener {
        void onSelect(View v, String content, int position);
    }

    private List<String> dataList = new ArrayList<>();
    private int lineColor;
    private int textColor;
    private int checkColor;
    private int maxFlingVelocity;
    private Paint paint;
    private float centerX;
    private float centerY;
    private float maxTextSize;
    private float minTextSize;
    private float textSizeDelta;
    private ArgbEvaluator argbEvaluator;
    /**
     * Size of the list given to setDataList; onDraw and the touch code use it for wrap-around and
     * end checks.
     */
    int itemCount;
    /**
     * Index of the row drawn at the centre; the touch code keeps it within 0 to itemCount - 1.
     */
    int selectedIndex;
    private float lastY;
    private VelocityTracker velocityTracker;
    private Context context;
    private OnPickerSelectListener listener;
    private boolean canScroll = true;
    private boolean loop = true;
    float itemSize;
    private float minWidth;
    private ValueAnimator animator;
    /**
     * Pixel displacement of all rows from their rest position, positive when dragged downward.
     */
    float offset;
    /**
     * Selection recorded just before a release animation starts.
     */
    int previousIndex;
    /**
     * Number of rows drawn above and below the selected one; setPaddingCount accepts only values
     * of at least 1.
     */
    private int paddingCount = 1;

    public PickerView(Context context) {
        this(context, null);
    }

    public void setCanShowAnim(boolean showAnim) {
    }

    public PickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.CENTER);

        textColor = 0xffcccccc;
        lineColor = 0xffcccccc;
        checkColor = 0xff000000;

        // Sizes are converted from sp and dp to whole pixels with rounding: at density 2 the row
        // height is 80 px, and at scaled density 2 text ranges from 32 to 40 px.
        this.maxTextSize = (int) ((context.getResources().getDisplayMetrics().scaledDensity * 20) + 0.5f);
        this.minTextSize = (int) ((context.getResources().getDisplayMetrics().scaledDensity * 16) + 0.5f);
        this.itemSize = (int) ((context.getResources().getDisplayMetrics().density * 40) + 0.5f);
        this.minWidth = (int) ((context.getResources().getDisplayMetrics().density * 40) + 0.5f);
        this.textSizeDelta = maxTextSize - minTextSize;

        argbEvaluator = new ArgbEvaluator();

        ViewConfiguration viewConfiguration = ViewConfiguration.get(this.context);
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        viewConfiguration.getScaledMinimumFlingVelocity();
    }

    final void notifySelect(){
        // The bound check stops an index left over from a longer list, or a list that is still
        // empty, from throwing.
        if (listener != null && selectedIndex < dataList.size()){
            listener.onSelect(PickerView.this, dataList.get(selectedIndex), selectedIndex);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Stops an enclosing scroller from taking over the gesture while it is in
                // progress; it is released on up so the parent regains control.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning false when scrolling is disabled means the view does not take the gesture, so
        // onTouchEvent never sees it.
        if (canScroll){
            return super.dispatchTouchEvent(ev);
        }else {
            return false;
        }
    }

    /**
     * Runs when a fling or snap-back animation ends: the row under the centre becomes the rest
     * position (no offset left) and the listener is told the selection.
     */
    final void settle() {
        offset = 0;
        invalidate();
        notifySelect();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener and the animator prevents callbacks after detach; the next release
        // builds a fresh animator.
        listener = null;
        if(animator != null){
            animator.cancel();
        }
        if ( animator != null){
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a list has been set, because selectedIndex 0 is not below an
        // empty size.
        if (selectedIndex >= dataList.size()){
            return;
        }
        for (int i = -paddingCount ; i <= paddingCount; i++) {
            int index = selectedIndex + i;
            // Without loop, rows beyond the ends are left blank instead of wrapping.
            if (!loop && (index < 0 || index >= itemCount)) {
                continue;
            }
            // Wraps neighbours around the list: with 5 items and selectedIndex 0, i = -1 gives
            // index 4. The remainder below covers padding wider than the list.
            if (index < 0){
                index += itemCount;
            }
            if (index >= itemCount) {
                index = index - itemCount;
            }
            if (index < 0){
                index = -index;
            }
            index = index % itemCount;
            // Row i sits i row heights from the centre, shifted by the current drag offset.
            float y = i * itemSize + offset;
            String text = dataList.get(index);
            if (TextUtils.isEmpty(text)){
                continue;
            }
            // radio is 1 for the centre row and falls with distance. With itemSize 80 and centerY
            // 120 the next row gets 0.33, giving text of 34.7 px, alpha 165 and a colour a third
            // of the way from textColor to checkColor.
            float radio = Math.abs(Math.abs(y) - centerY) / centerY;
            if (radio < 0) {
                radio = 0;
            } else if (radio > 1) {
                radio = 1;
            }
            paint.setTextSize(minTextSize + textSizeDelta * radio);
            int lineColor = (int) argbEvaluator.evaluate(radio, textColor, checkColor);
            paint.setColor(lineColor);
            int alpha = 120 + (int) (radio * 135);
            paint.setAlpha(alpha);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Baseline shift that centres the glyphs vertically on y rather than sitting them on
            // it.
            float distance = (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.descent;
            y = centerY + y + distance;
            canvas.drawText(text, centerX, y, paint);
        }

        paint.setColor(lineColor);
        paint.setAlpha(255);
        // Two lines a row height apart frame the selected row; centerX * 2 is the full measured
        // width.
        float y0 = centerY + itemSize / 2f;
        canvas.drawLine(0, y0, centerX * 2, y0, paint);
        float y1 = centerY - itemSize / 2f;
        canvas.drawLine(0, y1, centerX * 2, y1, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Minimum height of three rows: for itemSize 80 the view is at least 240 px tall, putting
        // centerY at 120 or more.
        int centerY = (int) (itemSize * 3);
        if (measureWidth < minWidth){
            measureWidth = (int) minWidth;
        }
        if (measureHeight < centerY){
            measureHeight = centerY;
        }
        setMeasuredDimension(measureWidth, measureHeight);
        // Centre coordinates are cached here for onDraw, so drawing needs a measure pass first.
        centerX = getMeasuredWidth() / 2f;
        this.centerY = getMeasuredHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops any running fling, so the drag continues from the offset
                // where it was caught.
                if (animator != null){
                    animator.cancel();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Accumulates the finger's movement since the last event.
                offset = offset + y - lastY;
                // Without loop, pulling past the first or last row is held at zero offset.
                if (!loop &&
                        ((offset > 0 && selectedIndex == 0) || (offset < 0 && selectedIndex == itemCount - 1))) {
                    offset = 0;
                }
                // Past half a row, the selection moves one step and the offset shifts by a full
                // row so the rows don't jump. For example, itemSize 80 and offset 45 become
                // selectedIndex - 1 and offset -35.
                if (offset > itemSize / 2f) {
                    selectedIndex--;
                    if (loop) {
                        offset = offset - itemSize;
                        if (selectedIndex < 0) {
                            selectedIndex = Math.max(itemCount - 1, 0);
                        }
                    } else {
                        if (selectedIndex >= 0) {
                            offset = offset - itemSize;
                        } else {
                            selectedIndex = 0;
                            offset = 0;
                            y = 0;
                        }
                    }
                } else if (offset < -itemSize / 2f) {
                    selectedIndex++;
                    if (loop) {
                        offset = offset + itemSize;
                        if (selectedIndex >= itemCount) {
                            selectedIndex = 0;
                        }
                    } else {
                        if (selectedIndex < itemCount) {
                            offset = offset + itemSize;
                        } else {
                            selectedIndex = itemCount - 1;
                            offset = 0;
                            y = 0;
                        }
                    }
                }
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float initialVelocity = velocityTracker.getYVelocity();
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                int step = 0;
                long duration = 200;
                // Slow releases snap back over 200 ms with no step. Faster ones move one row per
                // 1500 px/s, so 4500 px/s gives step 3 over 450 ms, and the sign follows the
                // direction.
                if (Math.abs(initialVelocity) > 1500){
                    step = (int) (initialVelocity / 1500f);
                    duration = (long) (Math.abs(initialVelocity) / 10f);
                }
                if (!loop){
                    // Clamp the fling so it stops at the first or last item
                    if (selectedIndex - step < 0){
                        // selectedIndex - step is the row the fling lands on: for selectedIndex 1
                        // and step 3 the step becomes 1, landing on row 0.
                        step = selectedIndex;
                    } else if (selectedIndex - step > itemCount - 1){
                        step = -(itemCount - 1 - selectedIndex);
                    }
                }
                // Target offset for the animation: a whole number of rows, positive when the fling
                // moves downward.
                float dy = step * itemSize;
                previousIndex = selectedIndex;
                // The animator and its listeners are built once and reused for later releases
                // until detach.
                if (animator == null){
                    animator = new ValueAnimator();
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addListener(new AnimationEndListener(this));
                    animator.addUpdateListener(new AnimationUpdateListener(this));
                }
                // Animates the offset from where the finger left it to the target.
                animator.setFloatValues(offset, dy);
                animator.setDuration(duration);
                animator.start();
                break;
        }
        return true;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
        postInvalidate();
    }

    /**
     * A null or empty list is ignored and the current one kept. The list is stored as given and
     * its size captured in itemCount; the selection resets to 0 and the listener is told at once.
     */
    public void setDataList(List<String> list){
        if (list == null || list.isEmpty()){
            return;
        }
        this.dataList = list;
        selectedIndex = 0;
        itemCount = list.size();
        invalidate();
        notifySelect();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        postInvalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnSelectListener(OnPickerSelectListener listener){
        this.listener = listener;
    }

    /**
     * Values below 1 are ignored.
     */
    public void setPaddingCount(int paddingCount) {
        if (paddingCount <= 0){
            return;
        }
        this.paddingCount = paddingCount;
        postInvalidate();
    }

    public void setSelected(int selected){
        // Out-of-range indices are ignored; a valid one is applied immediately with no animation
        // and reported to the listener.
        if (selected >= dataList.size() || selected < 0){
            return;
        }
        selectedIndex = selected;
        invalidate();
        notifySelect();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }
}
