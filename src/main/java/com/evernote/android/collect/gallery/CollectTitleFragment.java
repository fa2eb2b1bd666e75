/*
 * Shows the gallery's toolbar and an editable image title in a ScrollView whose height the host
 * activity can set or animate. onViewCreated installs the toolbar as the activity's action bar and
 * pushes the images container down by the action-bar offset. Title edits and left rotations are
 * written through CollectImage builders for the activity's current image. Text set before the view
 * exists waits in pendingText until onViewCreated. Save and rotate menu items are hidden while the
 * activity is in its empty state.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuKt;
import androidx.fragment.app.Fragment;

import app.collect.CollectImage;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.view.TitleEditText;
import com.evernote.util.NotificationSettingsIntentFactory;
import com.obnevio.evertask.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
public class CollectTitleFragment extends Fragment {

    /**
     * Set in onAttach; the cast throws ClassCastException unless the host is a
     * CollectGalleryActivity.
     */
    private CollectGalleryActivity activity;
    private TitleEditText titleEditText;
    private ScrollView scrollView;
    /**
     * Cached by getActionBarOffset; 0 means not yet computed.
     */
    private int actionBarOffset;
    /**
     * Holds text from setText calls made before titleEditText exists; cleared once applied.
     */
    private CharSequence pendingText;

    /**
     * Without this the options-menu callbacks below are never called for this fragment.
     */
    public CollectTitleFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Lazily computes the theme's actionBarSize plus the large gallery spacing, and keeps it.
     * While the sum is 0 or less it is recomputed on each call.
     */
    private int getActionBarOffset() {
        if (actionBarOffset <= 0) {
            TypedArray styledAttributes = activity.getTheme().obtainStyledAttributes(
                    new int[]{R.attr.actionBarSize});
            int actionBarSize = styledAttributes.getDimensionPixelSize(0, 0);
            // A TypedArray must be recycled after use.
            styledAttributes.recycle();
            final int spacingLarge = activity.getResources().getDimensionPixelSize(R.dimen.collect_gallery_spacing_large);
            actionBarOffset = actionBarSize + spacingLarge;
        }
        return actionBarOffset;
    }

    /**
     * Sets the ScrollView height to globalOffset plus the action-bar offset, minus its own
     * margins. For example, 300 + 200 - (16 + 16) = 468.
     */
    public void animateTopOffset(int globalOffset, long duration, boolean animate) {
        // Cancels any running HeightAnimation so it cannot overwrite the new height.
        scrollView.clearAnimation();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        int targetHeight = globalOffset + getActionBarOffset() -
                (params.topMargin + params.bottomMargin);
        if (animate) {
            HeightAnimation animation = new HeightAnimation(scrollView,
                    targetHeight, scrollView.getHeight());
            animation.setDuration(duration);
            scrollView.startAnimation(animation);
        } else {
            params.height = targetHeight;
            // Sets the minimum height as well as the layout height, the same two values
            // HeightAnimation writes on each frame.
            scrollView.setMinimumHeight(targetHeight);
            scrollView.requestLayout();
        }
    }

    /**
     * Returns scrollView when the touch lands inside it, otherwise null.
     */
    public View findTouchedView(MotionEvent ev) {
        return ViewGeometry.isTouchInside(scrollView, ev) ? scrollView : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (CollectGalleryActivity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.collect_fragment_title, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_title, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // Hides the soft keyboard when this fragment is hidden, using the window token of
            // whichever view has focus.
            final View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.collect_action_save_all) {
            activity.flushPendingChanges();
            return true;
        } else if (itemId == R.id.collect_action_notification_settings) {
            ((NotificationSettingsIntentFactory) CollectManager.requireInstance().getAppAdapter())
                    .createSettingsIntent(activity).launch(activity, activity.getIntent());
            return true;
        } else if (itemId == R.id.collect_action_rotate_left) {
            // In the empty state there is no current image, so the item is consumed without
            // changes.
            if (!activity.isEmptyState()) {
                CollectImage image = activity.getImageAt(activity.getCurrentPosition());
                final CollectImage.Builder builder = image.builder();
                // Subtracts 90 with no wrapping, so 0 becomes -90; the full-screen rotateImage
                // accepts negative multiples of 90.
                builder.setRotation(image.getRotation() - 90);
                builder.build();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides or shows only the save and rotate items, by empty state; all other items keep
        // their visibility.
        MenuKt.forEach(menu, new Function1<MenuItem, Unit>() {
            @Override
            public Unit invoke(MenuItem item) {
                final int itemId = item.getItemId();
                if (itemId == R.id.collect_action_save_all || itemId == R.id.collect_action_rotate_left) {
                    item.setVisible(!activity.isEmptyState());
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View container = activity.findViewById(R.id.collect_gallery_images_container);
        ViewGroup.MarginLayoutParams containerLp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // Moves the images container below the toolbar area by the same offset used for the
        // ScrollView height.
        containerLp.topMargin = getActionBarOffset();
        container.setLayoutParams(containerLp);
        titleEditText = view.findViewById(R.id.collect_editText_title);
        scrollView = (ScrollView) view.findViewById(R.id.collect_scrollView);
        // setRawInputType sets a plain text class without changing the view's other settings;
        // newlines that still arrive are replaced in the listener below.
        titleEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        Toolbar toolbar = view.findViewById(R.id.collect_toolbar);
        activity.setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because the edit field shows the title.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ToolbarInsetsListener(this, toolbar));
        // Starts without animation at offset 0, so the height is the action-bar offset minus the
        // margins.
        animateTopOffset(0, 0, false);

        titleEditText.setTextChangeListener(new TitleEditText.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Each newline becomes a space. Replacing one character with one character keeps
                // the length, so the saved selection stays valid: "a\nb" becomes "a b" with the
                // cursor at the same index.
                if (text.indexOf('\n') >= 0) {
                    text = text.replaceAll("\n", " ");
                    final int start = titleEditText.getSelectionStart();
                    final int end = titleEditText.getSelectionEnd();
                    titleEditText.setText(text);
                    titleEditText.setSelection(start, end);
                } else if (!activity.isEmptyState() && titleEditText.hasFocus()) {
                    final CollectImage.Builder builder =
                            activity.getImageAt(activity.getCurrentPosition()).builder();
                    builder.setTitle(text);
                    builder.build();
                }
            }
        });
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                titleEditText.scheduleHideKeyboard();
                // Returning false lets the default editor action handling still run.
                return false;
            }
        });

        // Applies a title that arrived before the view was created.
        if (pendingText != null) {
            setText(pendingText);
        }
    }

    /**
     * Sets the title at once when the view exists, otherwise stores it for onViewCreated; a later
     * call before the view exists replaces the stored text.
     */
    public void setText(CharSequence text) {
        if (titleEditText != null) {
            titleEditText.setText(text);
            titleEditText.requestLayout();
            titleEditText.scheduleHideKeyboard();
            pendingText = null;
        } else {
            pendingText = text;
        }
    }

    /**
     * Animates a view's height from startHeight to targetHeight with an accelerate-decelerate
     * curve, setting both minimum and layout height on each frame.
     */
    private static class HeightAnimation extends Animation {

        private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

        private final View view;
        private final int targetHeight;
        private final int startHeight;

        HeightAnimation(View view, int targetHeight, int startHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
            setInterpolator(INTERPOLATOR);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // With start 200, target 468 and interpolated time 0.5, the frame height is 200 + 268
            // × 0.5 = 334.
            final int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.setMinimumHeight(newHeight);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
