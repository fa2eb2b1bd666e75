/*
 * Shows an integer setting as a seek bar row whose title displays the current value through a
 * formatted string. Range, display offset and string come from XML attributes read in init, and
 * the stored value lives in the AppPreferences int pref found by this preference's key. Moving the
 * bar updates the title live, and letting go saves the raw progress.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.AppPreferences;
import com.obnevio.evertask.R;

import logging.Logger2;
import app.tortavex.StyleableAttrs;

public class EvernoteSeekBarPreference extends Preference implements EvernotePreferenceCategory.CategoryPositionAware {

    private static final Logger2 LOGGER = Logger2.forClass(EvernoteSeekBarPreference.class);

    /**
     * max is the seek bar's top value; offset is added to progress only for the title text, never
     * to the stored value.
     */
    private int max;
    private int offset;
    //string res id must include one arg data type so a int arg used here.
    private @StringRes
    int summaryResId;

    private AppPreferences.IntPref prefValue;
    private EvernotePreferenceCategory.CategoryPosition categoryPosition;


    public EvernoteSeekBarPreference(Context context) {
        super(context);
        init(context, null);
    }

    public EvernoteSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EvernoteSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = onCreateView(parent);
        }
        String prefKey = getKey();
        if (categoryPosition == null) {
            ListView listView = (ListView) parent;
            ListAdapter adapter = listView.getAdapter();
            int totalCount = adapter.getCount();
            int posAt = -1;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Matches any Preference item by key, so a seek bar row finds its own position.
                if (adapter.getItem(i) instanceof Preference) {
                    Preference item = (Preference) adapter.getItem(i);
                    // prefKey is the receiver, so an item without a key just fails to match.
                    if (prefKey.equals(item.getKey())) {
                        posAt = i;
                        break;
                    }
                }
            }
            EvernotePreferenceActivity.setItemBackground(getContext(), convertView, posAt, totalCount);
        } else {
            EvernotePreferenceActivity.setItemBackground(getContext(), convertView, categoryPosition.getPosition(),
                    categoryPosition.getTotalCount());
        }
        onBindView(convertView);
        return convertView;
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, StyleableAttrs.seekBarAttrs, 0, 0);
            // Attribute indices 0, 1 and 2 of seekBarAttrs are read as max, offset and the title
            // string; any that are missing default to 0.
            max = styled.getInt(0, 0);
            offset = styled.getInt(1, 0);
            summaryResId = styled.getResourceId(2, 0);
            styled.recycle();
        }
        // Looked up after super has read the key from attrs; all three constructors end here.
        prefValue = (AppPreferences.IntPref) AppPreferences.findPref(getKey());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setMax(max);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: offset 1 and progress 4 format the string with 5.
                titleView.setText(getContext().getString(summaryResId, progress + offset));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the touch ends, not on each step, and without the offset.
                prefValue.set(seekBar.getProgress());
            }
        });
        seekBar.setProgress(max); //reset progress，so progress changed can be triggered.
        // Example: max 10, offset 1, stored 4: the first call moves the bar to 10 and shows 11,
        // the second moves it to 4 and shows 5.
        seekBar.setProgress(prefValue.get());

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout must contain a seekbar view, since onBindView looks up R.id.seekbar and uses
        // it without a null check.
        setLayoutResource(R.layout.preference_seekbar);
        return super.onCreateView(parent);
    }
}
