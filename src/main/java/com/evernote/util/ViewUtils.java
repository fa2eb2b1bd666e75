package com.evernote.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.client.BaseAccount;
import com.evernote.AppPreferences.TestPreferences;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteBanner;
import com.obnevio.evertask.R;

import java.util.List;

import logging.Logger2;
public class ViewUtils
{

    public static final int NONE = 0;

    protected static final Logger2 logger = Logger2.create(ViewUtils.class);

    public static void setShadow(final Activity activity, View view, boolean hasShadow) {

        if (view == null) {
            return;
        }
        // sdkVersion is read but not used further.
        int sdkVersion = SystemUtils.SDK_VERSION;
        ViewCompat.setElevation(view, (hasShadow ? ToolbarUtils.DEFAULT_ELEVATION : 0));
        String warningMessage = "";
        boolean warningFound = false;

        if (view.getBackground() == null) {
            warningFound = true;
            warningMessage = "setShadowOnView(): For Lollipop versions, Without a proper background, shadows may not show. Offending view:" + view;
        }

        if (warningFound) {
            // The warning dialog appears only when the feature check and the test preference are
            // both on. Otherwise it is logged, but only when ToolbarUtils.IS_FEATURE_ENABLED is
            // set.
            if (AppComponents.features().isFeatureEnabled() && TestPreferences.testPrefShadowShowPopupWhenInvalid.get()) {
                new AlertDialog.Builder(activity)
                        .setTitle("Shadow Wrong Usage Detected")
                        .setMessage(warningMessage)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else if (ToolbarUtils.IS_FEATURE_ENABLED) {
                logger.error(warningMessage, null);
            }
        }
    }


    /**
     * Adds a banner to a view, typically the root ViewGroup, and shows that view on top.
     * A null banner is not added, but the view is still shown.
     * @param banner EvernoteBanner to be added.
     */
    public static void addBanner(ViewGroup bannerLayout,
                                 EvernoteBanner banner)
    {
        if (banner != null) {
            bannerLayout.addView(banner, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.bringToFront();
    }

    /**
     * Checks to see if the supplied point is located within the given view's bounds.
     *
     * @param x x coordinate of point, in pixels
     * @param y y coordinate of point, in pixels
     *
     * @return True if the point is within the bounds of the view.
     */
    public static boolean isPointInView(View view, int x, int y) {
        boolean result = false;

        if (view != null && view.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            // The bounds are strict on every side, so a point exactly on an edge is counted as
            // outside. Coordinates are screen coordinates.
            if ((x > location[0] && x < (location[0] + viewWidth)) &&
                    (y > location[1] && y < (location[1] + viewHeight))) {
                result = true;
            }
        }

        return result;
    }


    @SuppressWarnings("deprecation")
    public static void addGlobalLayoutListener(View target, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver obs = target.getViewTreeObserver();

        // need this so we can safely remove the listener
        target.setTag(R.id.tag_view_tree_observer_on_global_layout_listener, listener);
        obs.addOnGlobalLayoutListener(listener);
    }

    // prevent runnable from being fired unless there has been no user input
    // for a certain amount of time (milliseconds)
    public static void addDebouncedTextWatcher(EditText editText, final Runnable action, final Handler handler) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Both callbacks reschedule the action, so one edit resets the 600 ms timer twice.
                // The action fires once, after typing pauses.
                handler.removeCallbacks(action);
                handler.postDelayed(action, 600);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(action);
                handler.postDelayed(action, 600);  // run the action once input has paused for 600ms
            }
        });
    }

    // attaches the given view to the given parent if it currently has a different parent or no parent
    public static void reparentView(@NonNull ViewGroup parent, @NonNull View child) {
        // no reason to reparent if this view is already a child of the desired parent.
        ViewParent existingParent = child.getParent();
        if (existingParent == parent) {
            return;
        }

        // This detaches the child from any current parent first, because addView fails on a view
        // that already has a parent.
        detachViewIndex(child);
        parent.addView(child);
    }

    public static Bitmap captureView(View v)
    {
        // An unmeasured view has no size to draw into, so null is returned.
        if(v.getMeasuredHeight() == 0 || v.getMeasuredWidth() == 0)
        {
            return null;
        }

        // The old cache is destroyed first so the capture shows the current state. If the cache
        // cannot be built, the view is drawn into a new RGB_565 bitmap, which has no alpha.
        v.destroyDrawingCache();
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        if(bitmap == null)
        {
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
        }
        return bitmap;
    }

    /**
     * The search goes depth first and appends to the caller's list. With firstExactMatchesOnly
     * set, only exact class matches count, and subclasses are skipped. The recursion still visits
     * every descendant.
     */
    public static <T extends View> void findViewsByClass(ViewGroup root, Class<T> cls, List<T> found, boolean firstExactMatchesOnly)
    {
        for (int i = 0; i < root.getChildCount(); ++i)
        {
            View view = root.getChildAt(i);
            if (firstExactMatchesOnly && view.getClass().equals(cls) || !firstExactMatchesOnly && cls.isInstance(view))
            {
                found.add(cls.cast(view));
            }
            if (view instanceof ViewGroup)
            {
                findViewsByClass((ViewGroup) view, cls, found, firstExactMatchesOnly);
            }
        }
    }

    /**
     * Helper method to find the account associated with a context object directly
     */
    public static BaseAccount getAccountFromContext(@NonNull Context context) {
        // An activity that hosts an account wins. Another activity resolves the account from its
        // intent, and any other context falls back to the active account.
        if (context instanceof AppAccountProviderPlugin.ActiveAccountHost) {
            return ((AppAccountProviderPlugin.ActiveAccountHost)context).getAccount();
        } else if (context instanceof Activity) {
            return AppComponents.accountManager().accountFromIntent(((Activity) context).getIntent());
        } else {
            return AppComponents.accountManager().getActiveAccount();
        }
    }

    /**
     * Helper method to find the account associated with a view directly
     */
    @NonNull
    public static BaseAccount getAccountForView(@NonNull View view) {
        return resolveAccount(view, view.getContext());
    }

    /**
     * Helper method to resolve the account from a view hierarchy or a supplied context
     */
    @NonNull
    public static BaseAccount resolveAccount(@NonNull View view, @Nullable Context context) {
        if (context == null) {
            context = view.getContext();
        }
        if (context != null)
        {
            return getAccountFromContext(context);
        } else {
            logger.error("The view doesn't have a context, that shouldn't happen", null);
            return AppComponents.accountManager().getActiveAccount();
        }
    }

    @Nullable
    public static FragmentManager getChildFragmentManagerSafe(@Nullable Fragment fragment) {

        // Returns null for a fragment that is absent, unattached or being removed, because its
        // child manager cannot be used then.
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return null;
        }

        try {
            return fragment.getChildFragmentManager();
        } catch (Exception e) {
            logger.error("Error while getting child fragment manager", e);
            return null;
        }
    }

    /**
     * One array is shared by every call, so callers must read it before the next call overwrites
     * it. That is also why the method must run on the main thread.
     */
    private static final int[] screenLocation = new int[2];

    @MainThread
    public static int[] getScreenLocation(@NonNull View view) {
        view.getLocationOnScreen(screenLocation);
        return screenLocation;
    }

    public static Bitmap roundCorners(Bitmap bm, int radius,boolean roundTop, boolean roundBottom) {
        if(!roundTop && !roundBottom) {
            return bm;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(roundedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF424242);
        RectF maskRect = new RectF(0, 0, width, height);
        mCanvas.drawRoundRect(maskRect, radius, radius, paint);
        // Filling the half that should stay square covers its rounded corners. Example: with only
        // the top rounded, the rect from radius to the bottom squares off the bottom corners.
        if (!roundBottom) {
            mCanvas.drawRect(0,radius,width,height,paint);
        }
        if(!roundTop) {
            mCanvas.drawRect(0,0,width,height - radius,paint);
        }

        // SRC_IN keeps the source bitmap's pixels only where the mask was drawn, so the mask's
        // grey color never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvas.drawBitmap(bm, null, maskRect, paint);

        return roundedBitmap;
    }



    /**
     * Returns the number of vertical pixels that are visible in the View.
     */
    public static int getVisibleHeight(View v) {
        if (v != null && v.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            // Returns 0 when the view is hidden or fully clipped off screen.
            boolean visible = v.getGlobalVisibleRect(rect);
            if (visible) {
                return rect.height();
            }
        }

        return 0;
    }

    /**
     * Helper method to check if a screen is running in landscape orientation
     */
    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Dumps an entire ViewGroup hierarchy under the given view
     */
    static public void dumpViewHierarchy(ViewGroup root, String indent) {
        for (int i=0; i<root.getChildCount(); i++) {
            View v = root.getChildAt(i);

            String logMessage = indent + " | [" + i + "/" + (root.getChildCount() - 1) + "] " + v.getClass().getSimpleName();

            // try and determine the ID of the view.
            // if no ID exists, this will throw a Resources.NotFoundException
            Object maybeName = null;
            try {
                // A view without an id throws here, and the numeric id is logged instead.
                maybeName = v.getResources().getResourceName(v.getId());

            } catch (Exception e ) {
                // ignore if we can't get the ID
            }

            // if we could get the view ID, add it to the log message.
            if (maybeName != null) {
                logMessage += " " + maybeName;
            } else {
                logMessage += " " + v.getId();
            }

            logger.verbose(logMessage, null);


            if (v instanceof ViewGroup) {
                // The child's full log line becomes the indent, so nested entries carry their
                // ancestors' text as a prefix.
                dumpViewHierarchy((ViewGroup)v, logMessage);
            }
        }
    }

    /**
     * Detaches the view from it's parent ViewGroup.
     * This is typically used to safely prepare a view to be
     * re-added to a different parent ViewGroup.
     *
     * Note that after performing this operation, the view
     * is free to re-add into a different parent ViewGroup, but will
     * no longer be associated with the old parent ViewGroup.
     *
     * @param view The view to detach from it's parent.
     */
    static public void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }


    /**
     * Removes the GlobalLayoutListener stored in the view's tag tag_view_tree_observer_on_global_layout_listener.
     *
     * @param view - The view where this listener has been added to.
     */
    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListener(View view) {
        if (view == null) {
            logger.debug("removeOnGlobalLayoutListener - view is null; aborting", null);
            return;
        }

            // If no listener was stored through addGlobalLayoutListener, the tag is null and that
            // null is passed on.
            view.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) view.getTag(R.id.tag_view_tree_observer_on_global_layout_listener));
    }


    /**
     * Given a view, this will detach it from it's parent returning
     * it back to us so it can be reused.
     *
     * @param view - The view that will be detached
     * @return The index it was attached to prior to being detached. -1 if not found.
     */
    public static int detachViewIndex(View view) {
        int viewIndex = -1;
        if (view == null) return viewIndex;

        // The cast assumes the parent is a ViewGroup. A different ViewParent throws
        // ClassCastException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            viewIndex = parent.indexOfChild(view);
            parent.removeView(view);
        }

        return viewIndex;
    }


    /**
     * Calls View.setBackground(), logging an error if the view is null.
     *
     * @param view - Reference to the view
     * @param drawable - The drawable used for the new background of the view.
     */
    public static void setBackgroundSafe(View view, Drawable drawable) {
        if (view == null) {
            logger.error("setBackground - view is null; aborting!", null);
            return;
        }

        view.setBackground(drawable);
    }


    /**
     * Allows you to dynamically set a view's background to a solic color, but have rounded corners on it.
     *
     * @param view Reference to the view that will have it's background & shape adjusted.
     * @param color The color to apply to the background
     * @param radius The corner radius, in pixels.
     */
    public static void setRoundedBackground(View view, int color, int radius)  {
        if (view == null) {
            logger.debug("setBackgroundWithRoundedCorners - view param is null; aborting", null);
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);

        setBackgroundSafe(view, gradientDrawable);
    }

    public static void setDefaultRoundedBackground(View view, int colorId) {
        // Despite its name, colorId is passed on as the color value itself, and the radius is
        // fixed at 4 dp.
        setRoundedBackground(view, colorId, DisplayUtils.dpToPx(4.0F));
    }

    @SuppressWarnings("deprecation")
    public static void setPartialRoundedBackground(View view, int color, int radius,
                                                boolean isTopLeftRounded,
                                                boolean isTopRightRounded,
                                                boolean isBottomRightRounded,
                                                boolean isBottomLeftRounded) {
        if (view == null) {
            logger.debug("setBackgroundWithSomeRoundedCorners - view param is null; aborting", null);
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);

        final float noRadius = 0f;
        final int radiusArraySize = 8;
        float[] cornerRadiusArray = new float[radiusArraySize];

        // the array order is this:  [ topLeftRadiusX, topLeftRadiusY,
        //                              topRightRadiusX, topRightRadiusY,
        //                              bottomRightRadiusX, bottomRightRadiusY,
        //                              bottomLeftRadiusX, bottomLeftRadiusY ]
        //
        // Setting the radius to 0 means it won't be rounded.
        // Array Size == 8

        boolean[] isRoundedArray = new boolean[] {
                isTopLeftRounded, isTopRightRounded,         // we need to loop two at a time, since x & y are the same value
                isBottomRightRounded, isBottomLeftRounded
        };

        // Each corner takes two entries, its x and y radii, which are set equal. Example: corner
        // index 1, top right, fills entries 2 and 3.
        for (int i = 0; i < radiusArraySize; i+=2) {
            int index = i / 2;
            float actualRadius = isRoundedArray[index] ? radius : noRadius;

            cornerRadiusArray[i + 1] = actualRadius;

            cornerRadiusArray[i] = actualRadius;
        }

        gradientDrawable.setCornerRadii(cornerRadiusArray);

        setBackgroundSafe(view, gradientDrawable);

    }


    public static void setTopRoundedBackground(View view, int color, int radius) {
        setPartialRoundedBackground(view, color, radius, true, true, false, false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("ClickableViewAccessibility")
    public static void addRippleTouchListener(final View view) {
        int sdkVersion = SystemUtils.SDK_VERSION;
        if (view == null) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The ripple hotspot follows the finger. Returning false leaves the event for the
                // view's normal click handling.
                Drawable drawable = view.getBackground();
                try{
                    // move the ripple's hotspot to the touch point
                    if(drawable instanceof RippleDrawable) {
                        drawable.setHotspot(event.getX(), event.getY());
                    }
                }
                catch(Throwable ex)
                {
                    // ignored
                }
                return false;
            }
        });
    }

    /**
     * Set the padding for the view that doesn't change the padding other than the one targeted.
     * This is mainly a convenience method
     */
    public static void setPaddingBottom(View view, int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    /**
     * Set the padding for the view that doesn't change the padding other than the one targeted.
     * This is mainly a convenience method
     */
    public static void setPaddingHorizontal(View view, int paddingHorizontal) {
        // The same value is applied to both left and right padding, and top and bottom are kept.
        view.setPadding(paddingHorizontal, view.getPaddingTop(), paddingHorizontal, view.getPaddingBottom());
    }

    /**
     * Set the padding for the view that doesn't change the padding other than the one targeted.
     * This is mainly a convenience method
     */
    public static void setPaddingTop(View view, int paddingTop) {
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }

}
