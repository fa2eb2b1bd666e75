package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal row of {@link RadioButtonView} tiles of which at most one is checked: checking a
 * tile unchecks the one checked before (the tiles call back through {@link CheckedStateTracker}).
 */
public class HorizontalIconRadioGroup extends LinearLayout {

    /** The id of the checked tile, -1 when none is checked. */
    int checkedId = -1;

    /** Set while the group itself changes tiles, so their callbacks do not run the logic again. */
    boolean protectFromCheckedChange = false;

    private final CheckedStateTracker tracker = new CheckedStateTracker(this);

    public HorizontalIconRadioGroup(Context context) {
        this(context, null);
    }

    public HorizontalIconRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButtonView) {
            RadioButtonView button = (RadioButtonView) child;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeWidgetListener(tracker);
            if (button.checked) {
                // A tile added checked becomes the group's choice; the earlier one is unchecked.
                protectFromCheckedChange = true;
                if (checkedId != -1) {
                    setCheckedStateForView(checkedId, false);
                }
                protectFromCheckedChange = false;
                setCheckedId(button.getId());
            }
        }
        super.addView(child, index, params);
    }

    /** The id of the checked tile, or -1. */
    public int getCheckedId() {
        return checkedId;
    }

    /** Checks the tile with this id (unchecking the others); -1 clears the choice. */
    public void check(int id) {
        if (id != -1 && id == checkedId) {
            return;
        }
        protectFromCheckedChange = true;
        if (checkedId != -1) {
            setCheckedStateForView(checkedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        protectFromCheckedChange = false;
        setCheckedId(id);
    }

    void setCheckedId(int id) {
        checkedId = id;
    }

    void setCheckedStateForView(int viewId, boolean checked) {
        View view = findViewById(viewId);
        if (view instanceof RadioButtonView) {
            ((RadioButtonView) view).setChecked(checked);
        }
    }

    /** Set on every tile of the group; the tile reaches the group through {@link #outer}. */
    public static class CheckedStateTracker implements RadioButtonView.OnCheckedChangeWidgetListener {
        final HorizontalIconRadioGroup outer;

        CheckedStateTracker(HorizontalIconRadioGroup outer) {
            this.outer = outer;
        }
    }
}
