/*
 * Builds a Material transient bottom bar that shows a message and an optional action, using a
 * custom content layout. make walks up the view tree to choose a parent, inflates the content
 * against it, and sets the text and duration. setAction and setActionTextColor then change the
 * action view inside that content and return the same bar, so calls can be chained.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.media.LayoutHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.obnevio.evertask.R;


public final class HackedSnackbar extends BaseTransientBottomBar<HackedSnackbar> {
    public static final int DURATION_LONG;

    static {
        DURATION_LONG = 0;
    }

    /**
     * The constructor is private, so bars come only from make. There, content and callback are the
     * same inflated layout.
     */
    private HackedSnackbar(ViewGroup parent, View content,
            com.google.android.material.snackbar.ContentViewCallback callback) {
        super(parent, content, callback);
    }

    /**
     * Walks up from view through its ancestors. A CoordinatorLayout, or the FrameLayout with id
     * android.R.id.content, ends the search at once. Any other FrameLayout is remembered as a fallback while
     * the walk goes on, so the outermost one found wins. If no ancestor qualifies, targetParent
     * stays null.
     */
    @NonNull
    public static HackedSnackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        ViewGroup targetParent = null;
        do {
            if (view instanceof CoordinatorLayout) {
                targetParent = (CoordinatorLayout) view;
                break;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    targetParent = (FrameLayout) view;
                    break;
                }
                targetParent = (FrameLayout) view;
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            } else {
                view = null;
            }
        } while (view != null);
        // targetParent only supplies layout params here. Passing false leaves the inflated content
        // unattached at this point.
        SnackbarContentLayout content = (SnackbarContentLayout) LayoutHelper.inflate(targetParent, R.layout.design_layout_snackbar_include, targetParent, false);
        // The one SnackbarContentLayout goes in twice: as the content view and as the
        // ContentViewCallback.
        HackedSnackbar snackbar = new HackedSnackbar(targetParent, content, content);
        ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(text);
        // The duration int is stored as given, with no range check in this code.
        snackbar.setDuration(duration);
        return snackbar;
    }

    /**
     * If the text is null or empty, or the listener is null, the action view is hidden and its
     * listener cleared. Otherwise it is shown with the text and a wrapping listener. Either way
     * the method returns this bar, so calls can be chained.
     */
    @NonNull
    public HackedSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        TextView tv = ((SnackbarContentLayout) this.view.getChildAt(0)).getActionView();
        if (TextUtils.isEmpty(text) || listener == null) {
            tv.setVisibility(View.GONE);
            tv.setOnClickListener(null);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    // The bar is dismissed only after the caller's listener has returned. The event
                    // marks the dismissal as caused by the action.
                    HackedSnackbar.this.dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION);
                }
            });
        }
        return this;
    }

    /**
     * Only the action view's text color changes; the message view keeps its color.
     */
    @NonNull
    public HackedSnackbar setActionTextColor(@ColorInt int color) {
        ((SnackbarContentLayout) this.view.getChildAt(0)).getActionView().setTextColor(color);
        return this;
    }

    /**
     * Passes through both SnackbarBaseLayout constructors, so the layout can be made in code or
     * inflated from XML, where the AttributeSet constructor is used.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static final class SnackbarLayout extends BaseTransientBottomBar.SnackbarBaseLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
