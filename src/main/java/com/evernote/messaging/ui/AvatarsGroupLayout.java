package com.evernote.messaging.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The senders of a chat thread as a row of round initials (the latest sender first, at most
 * MAX_AVATARS); an unread thread draws them bold.
 */
public class AvatarsGroupLayout extends LinearLayout {

    private static final int MAX_AVATARS = 3;
    private static final int[] COLORS = {0xFF2DBE60, 0xFF4A90E2, 0xFFF5A623, 0xFF9B59B6, 0xFFE74C3C};

    public AvatarsGroupLayout(Context context) {
        this(context, null);
    }

    public AvatarsGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Shows the distinct names of senderNames (null: none). */
    public void setAvatars(String[] senderNames, boolean unread) {
        removeAllViews();
        if (senderNames == null) {
            return;
        }
        Set<String> distinct = new LinkedHashSet<>();
        for (String name : senderNames) {
            if (!TextUtils.isEmpty(name)) {
                distinct.add(name);
            }
        }
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        // side by side, they fit in the width the row gives them (a thread row's 40dp slot)
        if (getLayoutParams().width > 0 && !distinct.isEmpty()) {
            size = Math.min(size, getLayoutParams().width / Math.min(distinct.size(), MAX_AVATARS));
        }
        int shown = 0;
        for (String name : distinct) {
            if (shown == MAX_AVATARS) {
                break;
            }
            TextView avatar = new TextView(getContext());
            avatar.setGravity(Gravity.CENTER);
            avatar.setTextColor(Color.WHITE);
            avatar.setText(name.substring(0, 1).toUpperCase());
            avatar.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            avatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2f);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length]);
            avatar.setBackground(circle);
            addView(avatar, new LayoutParams(size, size));
            shown++;
        }
    }
}
