package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.ui.ActionBarInterface;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger2;
import com.evernote.util.ViewUtils;

/**
 * Contains utilities for the Toolbar
 */
public class ToolbarUtils {

    /**
     * Shared logger for this class.
     */
    protected static final Logger2 LOG = Logger2.forClass(ToolbarUtils.class);

    public static final boolean IS_FEATURE_ENABLED = AppComponents.features().isEnabled();

    /**
     * Default elevation, represents the default dimension value in the Evernote package
     */
    public static final int DEFAULT_ELEVATION;

    /**
     * The action bar title text size
     */
    public static final float ACTION_BAR_TITLE_TEXT_SIZE;

    /**
     * The action bar title small text size
     */
    public static final float ACTION_BAR_TITLE_SMALL_TEXT_SIZE;

    /**
     * A default value for the action bar height, used when the theme does not resolve one
     */
    final public static int ACTION_BAR_DEFAULT_HEIGHT;

    // Load dimensions right away
    static {
        // Runs once on first use of the class, so the app context must already be set; every
        // constant below is fixed at the density of that moment.
        final Resources resources = Evernote.getAppContext().getResources();
        // getDimension returns pixels as a float; the cast truncates, so 4.5px becomes 4.
        DEFAULT_ELEVATION = (int) resources.getDimension(R.dimen.default_elevation);
        ACTION_BAR_TITLE_TEXT_SIZE = resources.getDimension(R.dimen.action_bar_title_text_size);
        ACTION_BAR_TITLE_SMALL_TEXT_SIZE = resources.getDimension(R.dimen.action_bar_title_small_text_size);
        // Fallback for getActionBarSize when the theme has no actionBarSize attribute.
        ACTION_BAR_DEFAULT_HEIGHT = (int) resources.getDimension(androidx.appcompat.R.dimen.abc_action_bar_default_height_material);
    }

    /**
     * Default constructor, private to avoid instantiation
     */
    private ToolbarUtils() {

    }

    /**
     * Helper method that adds an overlay, by LayerDrawable on top of an existing icon.
     *
     * @param menuItem The menu item to add the overlay to
     * @param overlay  The drawable with the overlay
     */
    public static void addIconOverlay(MenuItem menuItem, Drawable overlay) {
        // If the item has no icon, the icon slot of the layer is null.
        final Drawable icon = menuItem.getIcon();
        // Later layers draw on top, so the overlay covers the icon; both layers take the full
        // bounds.
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{icon, overlay});
        menuItem.setIcon(layerDrawable);
    }

    /**
     * Converts a Menu object into a list of MenuItems
     *
     * @param menu The menu
     * @return List of MenuItem objects, never null but may be empty
     */
    public static List<MenuItem> getMenuItems(@Nullable Menu menu) {

        if (menu == null) {
            // Returns the shared immutable empty list; callers must not add to it.
            return Collections.emptyList();
        }

        // Capacity is the current size; the list is a snapshot and does not follow later menu
        // changes.
        final List<MenuItem> items = new ArrayList<>(menu.size());
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }

    /**
     * Resolves the action bar height from the context's theme,
     * falling back to {@link #ACTION_BAR_DEFAULT_HEIGHT}
     *
     * @param context The context
     * @return Returns the provided context's action bar height,
     */
    public static int getActionBarSize(Context context) {
        int actionBarHeight = ACTION_BAR_DEFAULT_HEIGHT;
        final TypedValue tv = new TypedValue();
        // Passing true resolves references, so tv.data holds a complex dimension value and not a
        // reference id.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts to whole pixels for the current display metrics, rounding instead of
            // truncating.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Iterates over a toolbar and if one of its children is an ImageButton, it returns it
     *
     * @param toolbar The toolbar to work with
     * @return The ImageButton, if it's present in the toolbar, or null otherwise
     */
    public static View findToolbarImageButton(Toolbar toolbar) {

        // A null toolbar gives null, the same as a toolbar with no ImageButton.
        if (toolbar != null) {

            final int count = toolbar.getChildCount();

            for (int i = 0; i < count; i++) {
                final View child = toolbar.getChildAt(i);
                // Only the first ImageButton in child order is returned, usually the navigation
                // button.
                if (child instanceof ImageButton) {
                    // Found it, break the loop
                    return child;
                }
            }

        }

        // Not found
        return null;
    }

    /**
     * Hides all the menu items
     *
     * @param menu The menu the hide
     */
    public static void hideMenuItems(@Nullable Menu menu) {
        if (menu == null) {
            return;
        }

        // Only top-level items are hidden; sub-menu items keep their own visibility.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
    }

    /**
     * Updates the tool bar to have a title and back button.
     *
     * @param titleResourceId The string resource Id that will be the title of the toolbar
     * @param onBack          OnBack click listener for the back navigation button
     */
    public static void setToolbarTitleRes(@NonNull Activity activity, @NonNull Toolbar toolbar, @StringRes int titleResourceId, @Nullable final View.OnClickListener onBack) {
        setToolbarTitle(activity, toolbar, activity.getString(titleResourceId), onBack);
    }

    /**
     * Updates the tool bar to have a title and back button.
     *
     * @param toolbarTitle The string that will be the title of the toolbar
     * @param onBack       OnBack click listener for the back navigation button. If the listener is null
     *                     no navigation icon is set.
     */
    public static void setToolbarTitle(@NonNull Activity activity, @NonNull Toolbar toolbar, @NonNull CharSequence toolbarTitle, @Nullable View.OnClickListener onBack) {
        // Inflated with no parent, so its layout params come from the toolbar in addView.
        final TextView tv = (TextView) View.inflate(activity, R.layout.ab_title, null);
        tv.setTextColor(activity.getResources().getColor(R.color.white));
        tv.setText(toolbarTitle);
        // Each call adds another title view; calling it twice shows two titles.
        toolbar.addView(tv);
        // With a null listener an existing navigation icon and its listener stay as they are.
        if (onBack != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back_green);
            toolbar.setNavigationOnClickListener(onBack);
        }
    }

    /**
     * Set or clear the shadow for the header view.
     *
     * @param activity The activity
     * @param info     Provides the toolbar and whether it should cast a shadow
     */
    public static void refreshToolbarShadow2(Activity activity, ActionBarInterface info) {

        final Toolbar toolbar = info.getToolbar();

        if (toolbar == null) {
            LOG.warn("refreshToolbarShadow(): Received null mHeader", null);
            return;
        }

        final boolean shouldCastShadow = info.shouldToolbarCastShadow();
        final View shadowableView;
        // When the toolbar sits inside a FrameLayout, the shadow goes on that wrapper, not on the
        // toolbar.
        if (toolbar.getParent() instanceof FrameLayout) {
            shadowableView = (View) toolbar.getParent();
        } else {
            shadowableView = toolbar;
        }
        ViewUtils.setShadow(activity, shadowableView, shouldCastShadow);

    }

    /**
     * Sets the status bar to the given color and the navigation bar to black; null activity does
     * nothing.
     */
    public static void setWindowColors(Activity activity, int color) {
        if (activity == null) return;
        // On the main screen on a tablet or large screen in landscape, the window bars are left
        // alone.
        if (activity instanceof MainActivity && (DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && ViewUtils.isLandscape(activity))
            return;

        final Window window = activity.getWindow();
        // The bar colors below only take effect with this flag set and the translucent status flag
        // cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(Color.BLACK);
        window.setStatusBarColor(color);
        // Dark status icons are set only for these near-white colors; other colors leave the
        // visibility flags unchanged.
        if (color == Color.WHITE || color == android.graphics.Color.parseColor("#fcfcfc")
                || color == Color.parseColor("#fafafc") || color == Color.parseColor("#f7fafa"))
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
