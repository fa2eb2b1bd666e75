/*
 * Shows a checkbox preference row in a custom layout whose background depends on the row's place
 * in its group. getView creates the view if needed, then picks a position. It uses the one given
 * through setCategoryPosition, or else scans the parent ListView's adapter for the first checkbox
 * preference with the same key. It passes that index and a count to applyRowBackground before
 * onBindView fills in the row. onCreateView swaps in the layout, fills or hides the widget frame,
 * and resizes the icon when both sizes were given.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.view.LayoutInflater;
import com.obnevio.evertask.R;

/**
 * Evernote style checkbox
 */
public class EvernoteCheckBoxPreference extends CheckBoxPreference implements EvernotePreferenceCategory.CategoryPositionAware {

  private EvernotePreferenceCategory.CategoryPosition categoryPosition;
  /**
   * -1 means unset; the icon keeps its layout size unless both values are set.
   */
  private int iconWidth = -1, iconHeight = -1;
  
  public EvernoteCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setPersistent(true);
  }

  public EvernoteCheckBoxPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setPersistent(true);
  }

  public EvernoteCheckBoxPreference(Context context) {
    super(context);
    setPersistent(true);
  }
  
  public EvernoteCheckBoxPreference(Context context, boolean persistent) {
    super(context);
    setPersistent(persistent);
  }
  
  /**
   * Height comes before width in this parameter list.
   */
  public EvernoteCheckBoxPreference(Context context, boolean persistent, int iconHeight, int iconWidth) {
    super(context);
    setPersistent(persistent);
    this.iconHeight = iconHeight;
    this.iconWidth = iconWidth;
  }
  
  /**
   * Styles the row according to its position in the list, then binds it.
   */
  @Override
  public View getView(View convertView, ViewGroup parent) {

    if (convertView == null) {
      convertView = onCreateView(parent);
    }

    String myKey = getKey();

    // With no category position, the index is found among all adapter items, not just this group.
    // If no key matches, ind stays -1 and count is the full adapter size; a match at item 3 of 5
    // passes (3, 5).
    if (categoryPosition == null) {
      int pos = 0;
      // The parent must be a ListView, or the cast throws ClassCastException.
      ListAdapter adapter = ((ListView)parent).getAdapter();
      Object item;
      int count = adapter.getCount();
      int ind = -1;

      for (pos = 0; pos < count; pos++) {
        item = adapter.getItem(pos);
        if (item instanceof EvernoteCheckBoxPreference) {
          // Rows without a key are skipped; duplicate keys resolve to the first match.
          if (myKey != null && myKey.equals(((EvernoteCheckBoxPreference)adapter.getItem(pos)).getKey())) {
            ind = pos;
            break;
          }
        }
      }
      EvernotePreferenceActivity.applyRowBackground(getContext(), convertView, ind, count);
    } else {
      EvernotePreferenceActivity.applyRowBackground(getContext(), convertView, categoryPosition.getPosition(), categoryPosition.getTotalCount());
    }

    onBindView(convertView);
    return convertView;
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    // The layout must be set before super.onCreateView, which inflates the current layout
    // resource.
    setLayoutResource(R.layout.evernote_preference);
    View view = super.onCreateView(parent);

    // Inflate extra views inside widget_frame if specified
    ViewGroup widgetFrame = (ViewGroup)view.findViewById(R.id.widget_frame);
    if (widgetFrame != null) {
      if (getWidgetLayoutResource() != 0) {
        LayoutInflater.from(getContext()).inflate(getWidgetLayoutResource(), widgetFrame);
      } else {
        // Hiding the empty frame keeps it from taking space in the row.
        widgetFrame.setVisibility(View.GONE);
      }
    }
    
    if (iconHeight != -1 && iconWidth != -1) {
      ImageView iconView = (ImageView)view.findViewById(android.R.id.icon);
      if (iconView != null) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        iconView.setLayoutParams(params);
      }
    }

    return view;
  }

  @Override
  public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition position) {
    categoryPosition = position;
  }
}
