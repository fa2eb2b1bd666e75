/*
 * Builds its child views in code: a row holding an icon and a message, a right-aligned row holding
 * the negative and positive buttons, and a full-width large button beneath them. Everything starts
 * hidden except the message row. Each set*Button call sets the button's text and listener and
 * shows it. reset hides the icon and buttons again and empties the message, so a caller reusing
 * the banner resets it first and then sets only the parts it needs.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.evertask.R;

/**
 * The banner at the top of a list screen: a message and up to two small buttons (negative,
 * positive) or one large button. {@link #reset()} clears it before each use.
 */
public class TopStaticBannerView extends LinearLayout {

    private final ImageView leftIcon;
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
        // The same 12dp padding goes on every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        LinearLayout messageRow = new LinearLayout(context);
        messageRow.setOrientation(HORIZONTAL);
        messageRow.setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        leftIcon.setId(R.id.left_icon);
        messageRow.addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        // Width 0 with weight 1 gives the message the row's width left over after the icon, so
        // long text wraps.
        messageRow.addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(messageRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(HORIZONTAL);
        // Gravity END sets the small buttons against the end edge, the negative one first.
        buttonRow.setGravity(Gravity.END);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttonRow.addView(negativeButton);
        buttonRow.addView(positiveButton);
        addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        largeButton = new Button(context);
        // The large button takes its own row below the small buttons, as wide as the banner.
        addView(largeButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Puts a new banner in the same state reset leaves, so it shows no empty buttons.
        reset();
    }

    /** Empty message, no icon, no buttons, visible. */
    public void reset() {
        // Buttons are only hidden: their text and click listeners stay until bound again, and the
        // text colour is kept.
        messageView.setText(null);
        leftIcon.setVisibility(GONE);
        negativeButton.setVisibility(GONE);
        positiveButton.setVisibility(GONE);
        largeButton.setVisibility(GONE);
        // Also undoes an earlier setHidden(true).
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

    /** The colour of the message text. */
    public void setTextColor(int color) {
        messageView.setTextColor(color);
    }

    /** A plain button in the button row (the place of the positive button). */
    public void setNormalButton(int textRes, View.OnClickListener listener) {
        // This binds the same button as setPositiveButton, so whichever of the two runs last
        // decides its text and listener.
        bind(positiveButton, textRes, listener);
    }

    public void setHidden(boolean hidden) {
        // GONE, not INVISIBLE, so a hidden banner takes no space.
        setVisibility(hidden ? GONE : VISIBLE);
    }

    /**
     * A bound button stays visible until reset hides it.
     */
    private static void bind(Button button, int textRes, View.OnClickListener listener) {
        button.setText(textRes);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }
}
