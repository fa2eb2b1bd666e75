/*
 * Wraps the picker dialog and shrinks it when the screen is too short to show it at its designed
 * height. fitToScreen compares the dimen-defined dialog height with the screen height minus a
 * status-bar-based margin and applies a uniform scale. It runs at construction and again on
 * configuration changes. While scaled, onMeasure measures the frame at its full designed size so
 * the scale transform alone makes it smaller.
 */
package com.evernote.ui.datetimepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

public class DateTimePickerDialogFrame extends FrameLayout
{
  /**
   * True while a scale below 1 is applied; onMeasure checks it.
   */
  boolean scaled;
  float width;
  float height;

  public DateTimePickerDialogFrame(Context context)
  {
    this(context, null);
  }

  public DateTimePickerDialogFrame(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public DateTimePickerDialogFrame(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.scaled = false;
    fitToScreen();
  }

  /**
   * The frame is scaled down only, never up. When the screen is tall enough again, the scale and
   * the scaled flag are reset.
   */
  private void fitToScreen() {
    this.height = getResources().getDimension(R.dimen.picker_dialog_height);
    this.width = getResources().getDimension(R.dimen.picker_dialog_width);
    double screenHeight = DisplayUtils.getScreenHeight();
    int statusBarHeight = 0;


    // Looks up the platform status bar height by name; 0 means the resource was not found.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    }

    // Falls back to 24 dp when the platform value is missing or zero.
    if (statusBarHeight == 0) {
      statusBarHeight = DisplayUtils.dpToPx(24.0F);
    }

    // Reserves 2.4 status-bar heights. For example, a 1280 px screen with a 50 px bar leaves 1160
    // px; a 1200 px dialog then gets a ratio of about 0.967 and is scaled.
    float neededHeight = (float)(screenHeight - statusBarHeight * 2.4D);
    float viewScaleRatio = neededHeight / this.height;

    if (viewScaleRatio < 1.0F) {
      setScaleX(viewScaleRatio);
      setScaleY(viewScaleRatio);
      this.scaled = true;
    } else {
      setScaleX(1.0F);
      setScaleY(1.0F);
      this.scaled = false;
    }
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    fitToScreen();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Forces the designed width and height while keeping the parent's measure modes, so the
    // content lays out unscaled before the transform applies.
    if (this.scaled)
      super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)this.width, View.MeasureSpec.getMode(widthMeasureSpec)), View.MeasureSpec.makeMeasureSpec((int)this.height, View.MeasureSpec.getMode(heightMeasureSpec)));
    else
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
