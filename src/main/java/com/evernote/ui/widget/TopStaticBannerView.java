package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The banner at the top of a list screen: a message and up to two small buttons (negative,
 * positive) or one large button. {@link #reset()} clears it before each use.
 */
public class TopStaticBannerView extends LinearLayout {

    private final TextView messageView;
    private final LinearLayout buttonRow;
    private final Button negativeButton;
    private final Button positiveButton;
    private final Button largeButton;

    public TopStaticBannerView(Context context) {
        this(context, null);
    }

    public TopStaticBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(HORIZONTAL);
        buttonRow.setGravity(Gravity.END);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttonRow.addView(negativeButton);
        buttonRow.addView(positiveButton);
        addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        largeButton = new Button(context);
        addView(largeButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    /** Empty message, no buttons, visible. */
    public void reset() {
        messageView.setText(null);
        negativeButton.setVisibility(GONE);
        positiveButton.setVisibility(GONE);
        largeButton.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void setMessage(int messageRes) {
        messageView.setText(messageRes);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        bind(negativeButton, textRes, listener);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        bind(positiveButton, textRes, listener);
    }

    public void setLargeButton(int textRes, View.OnClickListener listener) {
        bind(largeButton, textRes, listener);
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }

    private static void bind(Button button, int textRes, View.OnClickListener listener) {
        button.setText(textRes);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }
}
