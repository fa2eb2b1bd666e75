/*
 * Shows a settings category header using evernote_preference_category and tells its children where
 * they sit in the card the category forms. When attached to the activity it hands each
 * CategoryPositionAware child a CategoryPosition, counting the title row as slot 0 when a title
 * exists. An untitled header is hidden, so its children start at slot 0.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.evertask.R;

public class EvernotePreferenceCategory extends PreferenceCategory {

    public interface CategoryPositionAware {
        void setCategoryPosition(CategoryPosition categoryPosition);
    }

    /**
     * Run by all three constructors after super, so every instance uses the category layout.
     */
    protected void constructor(Context context, AttributeSet attrs, int defStyleAttr) {
        setLayoutResource(R.layout.evernote_preference_category);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        constructor(context, attrs, defStyle);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0);
    }

    public EvernotePreferenceCategory(Context context) {
        super(context);
        constructor(context, null, 0);
    }

    /**
     * Slot index and slot count that child rows pass on to setItemBackground.
     */
    public static class CategoryPosition {

        private final int totalCount;
        private final int position;

        public CategoryPosition(int totalCount, int position) {
            this.totalCount = totalCount;
            this.position = position;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getPosition() {
            return position;
        }
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();

        // Example: a titled category with three children gives them positions 1, 2 and 3 of 4;
        // untitled, 0, 1 and 2 of 3. Children that are not CategoryPositionAware still take up a
        // slot.
        int offset = TextUtils.isEmpty(getTitle()) ? 0 : 1;
        int count = getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference pref = getPreference(i);
            if (pref instanceof CategoryPositionAware) {
                CategoryPositionAware categoryPositionAware = (CategoryPositionAware) pref;
                categoryPositionAware.setCategoryPosition(new CategoryPosition(count + offset, i + offset));
            }
        }
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);
        CharSequence title = getTitle();
        if (TextUtils.isEmpty(title)) {
            // A zero minimum height together with GONE keeps the empty header from taking any
            // space.
            view.setMinimumHeight(0);
            view.setVisibility(View.GONE);
        } else {
            view.setBackgroundResource(R.drawable.state_list_card_snippet_top);
            TextView titleTextView = ((TextView) view.findViewById(android.R.id.title));
            titleTextView.setText(title);
        }
    }
}
