/*
 * Shows a tip popup whose settings are collected by the nested Builder and read when show() runs.
 * show() resolves the anchor: the provider's view first, then the view with the anchor id. It
 * drops the popup below the anchor, or centres it on the window when there is no attached anchor,
 * and it can dim the activity window and mark the anchor activated. Every dismissal, whether by
 * touch, by dismiss() or by the system, passes through one dismiss listener. That listener undoes
 * the dim and the highlight and tells the listener once per show.
 */
package tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * A tip shown in a popup next to a view of the screen (the anchor: a view id, or a view a provider
 * answers): a title and message, or a layout of its own, on a coloured background, optionally
 * dimming the screen behind it. A touch closes it when asked to; the listener hears when it shows
 * and when it goes, the touch listener hears touches inside or outside it.
 */
public class ListScrollHelper {

    /** Told when the tip shows (with the popup's content view) and when it is gone. */
    public interface ScrollListener {
        /**
         * Receives the popup's content view, so a caller that uses a custom layout can find and
         * fill its child views.
         */
        void onShown(View parent);

        void onDismissed();
    }

    /** Supplies the anchor view and hears touches; both have defaults. */
    public interface ScrollOffsetListener {
        /** The view the tip points at (null: the anchor id of the builder). */
        default View getTargetView() {
            return null;
        }

        /** A touch while the tip shows, inside or outside of it. */
        default void onTouched(MotionEvent event, boolean inside) {
        }
    }

    /**
     * Collects the tip's settings. Strings and colour resources are resolved through the activity
     * as soon as they are set. The defaults are a dark grey background, no dimming, no highlight,
     * and closing on touch.
     */
    public static class Builder {
        final Activity activity;
        ScrollOffsetListener viewProvider;
        ScrollOffsetListener touchListener;
        ScrollListener listener;
        int anchorViewId;
        CharSequence title;
        CharSequence message;
        int layoutRes;
        int backgroundColor = Color.DKGRAY;
        boolean dimBackground;
        boolean highlightAnchor;
        boolean dismissOnTouch = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setViewProvider(ScrollOffsetListener provider) {
            this.viewProvider = provider;
            return this;
        }

        public Builder setAnchorViewId(@IdRes int id) {
            this.anchorViewId = id;
            return this;
        }

        public Builder setTitle(@StringRes int title) {
            this.title = activity.getString(title);
            return this;
        }

        public Builder setMessage(@StringRes int message) {
            this.message = activity.getString(message);
            return this;
        }

        public Builder setLayout(@LayoutRes int layout) {
            this.layoutRes = layout;
            return this;
        }

        public Builder setBackgroundColor(@ColorInt int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setBackgroundColorRes(@ColorRes int color) {
            this.backgroundColor = ContextCompat.getColor(activity, color);
            return this;
        }

        public Builder setDimBackground(boolean dim) {
            this.dimBackground = dim;
            return this;
        }

        public Builder setHighlightAnchor(boolean highlight) {
            this.highlightAnchor = highlight;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            this.dismissOnTouch = dismiss;
            return this;
        }

        public Builder setListener(ScrollListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTouchListener(ScrollOffsetListener touchListener) {
            this.touchListener = touchListener;
            return this;
        }

        public ListScrollHelper build() {
            return new ListScrollHelper(this);
        }

        /** Builds the tip and shows it. */
        public ListScrollHelper show() {
            // Returns the helper so the caller can check isShowing or close the tip later.
            ListScrollHelper helper = build();
            helper.show();
            return helper;
        }
    }

    /**
     * The settings are kept rather than applied, so each call to show() builds a fresh popup from
     * them.
     */
    private final Builder builder;
    private PopupWindow popup;
    /**
     * Reset on each show. It keeps onDismissed to one call per show.
     */
    private boolean dismissed;

    ListScrollHelper(Builder builder) {
        this.builder = builder;
    }

    /** The view the tip points at, or null when it is not on screen. */
    View findAnchor() {
        // The provider's view wins; the id is used only when there is no provider or it answers
        // null, and an id of 0 means no id.
        View anchor = builder.viewProvider == null ? null : builder.viewProvider.getTargetView();
        if (anchor == null && builder.anchorViewId != 0) {
            anchor = builder.activity.findViewById(builder.anchorViewId);
        }
        return anchor;
    }

    public void show() {
        Activity activity = builder.activity;
        // Nothing is shown while the activity finishes, and a second call while showing does not
        // stack another popup.
        if (activity.isFinishing() || isShowing()) {
            return;
        }
        dismissed = false;
        final View anchor = findAnchor();
        View root = activity.getWindow().getDecorView();
        View content = createContent(activity);
        // The popup is not focusable, so with outside touches enabled a touch outside reaches the
        // interceptor as ACTION_OUTSIDE.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor((v, event) -> {
            // Every action other than ACTION_OUTSIDE, including DOWN and MOVE inside the popup,
            // counts as inside.
            boolean inside = event.getAction() != MotionEvent.ACTION_OUTSIDE;
            if (builder.touchListener != null) {
                builder.touchListener.onTouched(event, inside);
            }
            // Closes on a finger lift inside the tip or on any touch outside it, and consumes that
            // event. Without dismissOnTouch, events go on to the content views.
            if (builder.dismissOnTouch && (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
                dismiss(true);
                return true;
            }
            return false;
        });
        // Runs for every dismissal, including ones the system makes, so the window's dim and the
        // anchor's activated state are always undone.
        popup.setOnDismissListener(() -> {
            setDim(false);
            if (anchor != null && builder.highlightAnchor) {
                anchor.setActivated(false);
            }
            if (!dismissed) {
                dismissed = true;
                if (builder.listener != null) {
                    builder.listener.onDismissed();
                }
            }
        });
        // A view without a window token is not attached, and a drop-down needs an attached anchor;
        // such a tip is centred on the decor view instead.
        if (anchor != null && anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
            if (builder.highlightAnchor) {
                anchor.setActivated(true);
            }
        } else {
            popup.showAtLocation(root, Gravity.CENTER, 0, 0);
        }
        // Dimming follows the setting on every show; with dimBackground off it sets the alpha to
        // 1.
        setDim(builder.dimBackground);
        if (builder.listener != null) {
            builder.listener.onShown(content);
        }
    }

    private View createContent(Context context) {
        View content;
        // A layout resource, when set, replaces the title and message entirely; neither is added
        // to an inflated layout.
        if (builder.layoutRes != 0) {
            content = LayoutInflater.from(context).inflate(builder.layoutRes, null, false);
        } else {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            // 12 dp of padding in pixels; at density 2 this gives 24 px.
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            if (builder.title != null) {
                TextView title = new TextView(context);
                title.setText(builder.title);
                title.setTextColor(Color.WHITE);
                title.getPaint().setFakeBoldText(true);
                box.addView(title);
            }
            if (builder.message != null) {
                TextView message = new TextView(context);
                message.setText(builder.message);
                message.setTextColor(Color.WHITE);
                box.addView(message);
            }
            content = box;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        // The rounded background replaces any background of an inflated layout's root; 8 dp gives
        // a 16 px radius at density 2.
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        content.setBackground(background);
        return content;
    }

    private void setDim(boolean dim) {
        WindowManager.LayoutParams params = builder.activity.getWindow().getAttributes();
        // The alpha applies to the activity's whole window; the popup is its own window and stays
        // opaque.
        params.alpha = dim ? 0.6f : 1f;
        builder.activity.getWindow().setAttributes(params);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /** Closes the tip (animate is kept for callers; the popup closes at once). */
    public void dismiss(boolean animate) {
        // Does nothing before the first show or after the tip has closed; otherwise the dismiss
        // listener does the cleanup and notifies the listener.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
