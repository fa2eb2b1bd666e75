/*
 * Tracks live activities in two registries: a map from each activity's exact runtime class to its
 * instances, and one set of all instances. Both are changed only inside static synchronized
 * methods that share the class lock. An activity shows up in getActivities and getAllActivities
 * only between its registerActivity and unregisterActivity calls, so the two must be paired across
 * its lifecycle. Alongside the registry sit stateless helpers for display names, orientation,
 * clip-reveal launches and resolving intents to activities of other apps that this app may open.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.ui.BetterFragmentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;
public class ActivityUtil {
    protected static final Logger2 logger = Logger2.getLogger(ActivityUtil.class);

    private ActivityUtil() {
    }

    /**
     * Keys are exact runtime classes, so a subclass instance is stored under its own class and
     * does not appear when its parent class is queried.
     */
    private static final Map<Class, Set<Activity>> activitiesByClass   = new HashMap<>();
    private static final Set<Activity>             allActivities;

    static {
        new AtomicInteger(1);
        allActivities = new HashSet<>();
    }

    /**
     * Returns a read-only view over the live backing set, not a snapshot, so later register and
     * unregister calls show through it. Asking for a class that never registered still creates and
     * stores an empty set.
     */
    public static synchronized Set<Activity> getActivities(Class<? extends Activity> clazz) {
        return Collections.unmodifiableSet(getOrCreateActivities(clazz));
    }

    private static synchronized Set<Activity> getOrCreateActivities(Class<? extends Activity> clazz) {
        Set<Activity> activities;
        if (!activitiesByClass.containsKey(clazz)) {
            activities = new HashSet<>();
            activitiesByClass.put(clazz, activities);
        } else {
            activities = activitiesByClass.get(clazz);
        }
        return activities;
    }

    public static synchronized Set<Activity> getAllActivities() {
        return Collections.unmodifiableSet(allActivities);
    }

    /**
     * Uses getGAName for BetterFragmentActivity instances and the local class name for other
     * activities. A null activity gives the literal string "null".
     */
    public static String getActivityName(Activity activity) {
        String activityName = "null";
        if (activity instanceof BetterFragmentActivity) {
            activityName = ((BetterFragmentActivity) activity).getGAName();
        } else if (activity != null) {
            activityName = activity.getLocalClassName();
        }
        return activityName;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isInMultiWindow(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    public static Bundle makeClipRevealBundle(@Nullable View v) {
        // The reveal starts at the view's top-left corner (0, 0) and grows to the view's full
        // width and height.
        return ActivityOptions.makeClipRevealAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
    }

    public static synchronized void registerActivity(Activity activity) {
        // Sets ignore duplicates, so registering one instance twice leaves a single entry, which a
        // single unregister removes.
        getOrCreateActivities(activity.getClass()).add(activity);
        allActivities.add(activity);
    }

    public static synchronized void unregisterActivity(Activity activity) {
        getOrCreateActivities(activity.getClass()).remove(activity);
        allActivities.remove(activity);
    }

    /**
     * Uses {@link PackageManager#queryIntentActivities(Intent, int)} and drops the activities of
     * other applications that are not exported or whose required permission this application lacks.
     *
     * @param sourceIntent intent object.
     */
    @NonNull
    public static List<ResolveInfo> queryFilteredActivities(Intent sourceIntent) {
        Context context = Evernote.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(sourceIntent, PackageManager.MATCH_DEFAULT_ONLY);
        try {
            // Walks backwards so that removing the current entry only shifts entries already
            // visited. With three results, i takes 2, 1, 0, and a removal at 1 leaves index 0
            // where it was.
            for (int i = resolveInfos.size(); --i >= 0; ) {
                ResolveInfo info = resolveInfos.get(i);
                if (info.activityInfo == null) {
                    continue;
                }
                if (info.activityInfo.applicationInfo != null &&
                        info.activityInfo.applicationInfo.packageName != null &&
                        info.activityInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }
                if (!info.activityInfo.exported) {
                    resolveInfos.remove(info);
                    continue;
                }
                // A null or empty activity-level permission falls back to the application-level
                // permission; an activity with neither is kept.
                String permission = info.activityInfo.permission;
                if (permission == null || permission.isEmpty()) {
                    permission = info.activityInfo.applicationInfo.permission;
                }
                if (permission != null && !permission.isEmpty()) {
                    if (packageManager.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                        resolveInfos.remove(info);
                    }
                }
            }
        } catch (Exception e) {
            // Any error is caught here, leaving the returned result not filtered
            logger.error("Failed to filter resolve infos -- falling back to non-filtered result", e);
            CrashReporter.reportException(new Exception(e));
            // Re-queries rather than returning the list, because some entries may already have
            // been removed before the exception.
            resolveInfos = packageManager.queryIntentActivities(sourceIntent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        return resolveInfos;
    }

    /**
     * Does nothing for a finishing activity; otherwise a true result from DisplayUtil.isTablet2
     * selects landscape and false selects portrait.
     */
    public static void setAdaptiveOrientation(Activity activity) {
        if (!activity.isFinishing()) {
            if (DisplayUtil.isTablet2()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * A null view starts the activity with no options bundle, so there is no clip-reveal
     * animation.
     */
    public static void startActivityWithTransition(Context context, Intent intent, @Nullable View view) {
        if (view != null) {
            context.startActivity(intent, ActivityUtil.makeClipRevealBundle(view));
        } else {
            context.startActivity(intent);
        }
    }
}
