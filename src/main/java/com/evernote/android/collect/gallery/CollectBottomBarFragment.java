/*
 * Bottom bar of the Collect gallery. Its save and ignore buttons call back into the host activity,
 * and a two-tab switcher, index 0 for DOCUMENT and index 1 for PHOTO, changes the mode of the
 * image currently shown. A screenshot flag greys and disables the first tab and forces PHOTO. The
 * mode and the flag survive recreation through the saved state. A pre-draw listener fades out and
 * disables the switcher while it overlaps the button container. The host must be a
 * CollectGalleryActivity, because onAttach casts to it.
 */
package com.evernote.android.collect.gallery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import collectconfig.CollectImageTypeGroup;
import app.collect.CollectImage;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.collect.view.ModeSwitcherLayout;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.evernote.util.NotificationSettingsIntentFactory;
import com.obnevio.evertask.R;
import theme.ThemeUtils;

public class CollectBottomBarFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String IS_SCREENSHOT = "IS_SCREENSHOT";

    private ViewGroup buttonContainer;
    private ModeSwitcherLayout modeSwitcher;
    /**
     * Set in onAttach. A host of any other type fails there with ClassCastException.
     */
    private CollectGalleryActivity activity;
    private CollectImageMode mode;
    private boolean screenshot;
    private final ModeSwitcherPreDrawListener preDrawListener = new ModeSwitcherPreDrawListener();
    private TextView firstTabView;

    /**
     * Must stay the inverse of the index switch in onTabSelected. Modes other than DOCUMENT and
     * PHOTO throw.
     */
    private int modeToIndex(CollectImageMode mode) {
        switch (mode) {
            case DOCUMENT:
                return 0;
            case PHOTO:
                return 1;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    public ViewGroup getButtonContainer() {
        return buttonContainer;
    }

    /**
     * Before onViewCreated, modeSwitcher is null and the call is ignored entirely, so the field is
     * not stored either. It also does nothing when the mode is unchanged.
     */
    public void setMode(CollectImageMode mode) {
        if (modeSwitcher != null && this.mode != mode) {
            this.mode = mode;
            modeSwitcher.setSelectedIndex(modeToIndex(mode));
        }
    }

    /**
     * The flag is always stored, but the UI changes only once the view exists; onViewCreated calls
     * this again so an earlier value is applied. Turning screenshot off restores the colour and
     * enables the left tab but does not change the selected index.
     */
    public void setScreenshot(boolean screenshot) {
        if (this.screenshot != screenshot) {
            this.screenshot = screenshot;
        }
        screenshot = this.screenshot;
        if (modeSwitcher != null) {
            if (screenshot) {
                firstTabView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.typeTertiary));
                modeSwitcher.setSelectedIndex(modeToIndex(CollectImageMode.PHOTO));
                modeSwitcher.setLeftViewEnabled(false);
            } else {
                firstTabView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.typeSecondary));
                modeSwitcher.setLeftViewEnabled(true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (CollectGalleryActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments. When neither exists, mode stays null
        // and screenshot stays false.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            mode = args.getParcelable(EXTRA_MODE);
            screenshot = args.getBoolean(IS_SCREENSHOT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_bottom_bar, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the per-frame listener so it stops reading views after they are destroyed. A
        // null check covers the case where onViewCreated never ran.
        if (buttonContainer != null) {
            buttonContainer.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null mode is not written, so a restore leaves the mode null rather than storing a null
        // parcelable.
        if (mode != null) {
            outState.putParcelable(EXTRA_MODE, mode);
        }
        outState.putBoolean(IS_SCREENSHOT, screenshot);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View container = view.findViewById(R.id.collect_container);

        buttonContainer = view.findViewById(R.id.collect_button_container);

        TextView textViewSave = view.findViewById(R.id.collect_save_button);
        textViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.refreshImages();
            }
        });

        TextView textViewIgnoreButton = view.findViewById(R.id.collect_ignore_button);
        textViewIgnoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.refreshGallery();
            }
        });

        modeSwitcher = view.findViewById(R.id.collect_mode_switcher_layout);

        modeSwitcher.setTabSelectedListener(new ModeSwitcherLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(int imageModeIndex) {
                CollectGalleryActivity activity = CollectBottomBarFragment.this.activity;
                CollectImageMode mode;

                switch (imageModeIndex) {
                    case 0:
                        mode = CollectImageMode.DOCUMENT;
                        break;
                    case 1:
                        mode = CollectImageMode.PHOTO;
                        break;
                    default:
                        throw new IllegalStateException("not implemented");
                }
                if (activity.isEmptyState()) return;

                CollectImage image = activity.getImageAt(activity.getCurrentPosition());

                // Only update mode if it's changed
                if (mode != image.getMode()) {
                    CollectImage.Builder builder = image.builder();
                    builder.setMode(mode);
                    // build() stores the changed copy in the image manager; the returned image
                    // isn't needed here.
                    builder.build();
                }
            }
        });

        NotificationSettingsIntentFactory permissionsCollector = (NotificationSettingsIntentFactory) activity
                .getSaveAction();
        permissionsCollector.getClass();

        // The tab labels come from the test group's string resources rather than the layout.
        CollectImageTypeGroup t = CollectImageTypeCopyTest.getCollectTestGroup().getCollectImageTypeCopyGroup();

        ((TextView) this.modeSwitcher.findViewById(R.id.image_mode_switcher_tab_1))
                .setText(t.getFirstTabStringRes());
        ((TextView) this.modeSwitcher.findViewById(R.id.image_mode_switcher_tab_2))
                .setText(t.getSecondTabStringRes());
        // Must be assigned before setScreenshot, which dereferences it whenever modeSwitcher is
        // set.
        firstTabView = this.modeSwitcher.findViewById(R.id.image_mode_switcher_tab_1);
        setScreenshot(screenshot);

        // Runs after setScreenshot, so a stored mode is applied over the PHOTO selection that
        // setScreenshot forces.
        if (mode != null) {
            modeSwitcher.setSelectedIndex(modeToIndex(mode));
        }
        CoordinatorLayout.LayoutParams containerParams = (CoordinatorLayout.LayoutParams) container
                .getLayoutParams();
        // No scroll view is passed here, unlike the FLE screen's behavior, which gets both views.
        containerParams.setBehavior(new SnackbarBehavior(buttonContainer, null));
        // The listener stays registered until the view is destroyed and runs on every frame to
        // follow the overlap.
        buttonContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // The undo prompt is posted to the main looper, so it runs after the current view setup
        // finishes rather than inside it.
        int pendingDeletedCount = activity.getPendingDeletedCount();
        if (pendingDeletedCount > 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.showUndoOptionImage(pendingDeletedCount);
                }
            });
        }
    }

    /**
     * Tracks the last overlap state, so work happens only when that state flips, not on every
     * frame.
     */
    private class ModeSwitcherPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private ObjectAnimator animator;
        /**
         * Starts false, so frames that begin without an overlap change nothing and the switcher
         * keeps its initial alpha.
         */
        private boolean lastVisible;

        @Override
        public boolean onPreDraw() {
            boolean visible = ViewGeometry
                    .isOverlapping(buttonContainer, modeSwitcher);
            // On a flip, the switcher is disabled while overlapping and fades to alpha 0, then
            // re-enabled and faded back to 1, each over 250 ms. A running fade is cancelled first
            // so two animators never drive alpha at once.
            if (lastVisible != visible) {
                lastVisible = visible;
                modeSwitcher.setEnabled(!visible);
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                animator = ObjectAnimator.ofFloat(modeSwitcher, "alpha", visible ? 0.f : 1.f);
                animator.setDuration(250);
                animator.setInterpolator(SnackbarBehavior.INTERPOLATOR);
                animator.start();
            }
            // Returning true lets the frame draw. False would cancel the draw.
            return true;
        }
    }
}
