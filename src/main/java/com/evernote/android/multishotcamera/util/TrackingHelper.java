/*
 * Records analytics events and delivers them to the camera app service, queueing any it can't
 * deliver and storing that queue in preferences. Callers get the shared object from instance(),
 * which also swaps in the current helper and service. trackEvent, trackDataWarehouseEvent,
 * trackPageView, trackUpSell and the permission listener all end in track(). track() either sends
 * the event straight to the service or appends it to the pending list and rewrites the stored
 * copy. consumeEvents() later replays that list against a given service. The queue and all
 * deliveries share one lock, the TrackingHelper class monitor.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.IMagicCameraAppService;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

import app.auth.ServiceLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import logging.Logger2;

/**
 * A {@code TrackingHelper} collects tracking events and sends them to the {@link IMagicCameraAppService}.
 * Events that can't be sent yet are kept and persisted until a service is available.
 */
public final class TrackingHelper {
    /**
     * Single shared object, created on the first instance() call and kept for the process; guarded
     * by the class monitor.
     */
    private static TrackingHelper instance;

    /**
     * Replaced on every instance() call; may be null, in which case queued events are kept only in
     * memory and not persisted.
     */
    private EvernoteAppHelper mAppHelper;
    /**
     * Default target for the public track methods; when null, every event goes to the pending
     * queue instead.
     */
    private IMagicCameraAppService mAppService;

    /**
     * Events not yet delivered, in arrival order; read and changed only while holding the
     * TrackingHelper class lock.
     */
    private final List<TrackingEvent> mPendingEvents;

    /**
     * Use {@link #instance(EvernoteAppHelper, IMagicCameraAppService)} instead!
     */
    private TrackingHelper(Context context) {
        // load() also deletes the stored key, so from here on the only copy is in memory until a
        // failed track() persists the queue again.
        mPendingEvents = new ArrayList<TrackingEvent>(TrackingEvent.load(context));
    }

    private boolean canTrackUpsell() {
        return !mAppHelper.isPremium();
    }

    /**
     * Returns null for any level other than BASIC or PLUS, and when the level is unknown, which
     * makes trackUpSell drop the event.
     */
    private String getUpsellTrackerCategory() {
        ServiceLevel serviceLevel = mAppHelper.getServiceLevel();
        if (serviceLevel != null) {
            switch (serviceLevel) {
                case BASIC:
                    return Category.UPGRADE_BASIC;
                case PLUS:
                    return Category.UPGRADE_PLUS;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Being static synchronized, this holds the same class monitor that track() and
     * consumeEvents() lock on; the activity context is read only on the first call, but helper and
     * service are overwritten on each call.
     */
    static synchronized TrackingHelper instance(EvernoteAppHelper appHelper, IMagicCameraAppService appService) {
        if (instance == null) {
            instance = new TrackingHelper(appHelper.mActivity);
        }
        instance.mAppHelper = appHelper;
        instance.mAppService = appService;
        return instance;
    }

    void consumeEvents(IMagicCameraAppService service) {
        synchronized (TrackingHelper.class) {
            if (!mPendingEvents.isEmpty()) {
                // Copy and clear first because track() appends failed events back to
                // mPendingEvents; iterating that list directly while it grows would throw
                // ConcurrentModificationException.
                List<TrackingEvent> copy = new ArrayList<TrackingEvent>(mPendingEvents);
                mPendingEvents.clear();
                for (TrackingEvent event : copy) {
                    // Calling track() here re-enters the class monitor already held, which Java
                    // allows; each event that fails again goes back into the queue.
                    track(event.mEventType, event.mCategory, event.mAction, event.mLabel, event.mScreenName,
                            event.mValue, service);
                }
                // The stored key is removed only when every replay succeeded; otherwise track()
                // has already rewritten it with the events still pending.
                if (mPendingEvents.isEmpty() && mAppHelper != null) {
                    MagicPref.get(mAppHelper.mActivity).edit().remove("TRACKING_EVENTS").apply();
                }
            }
        }
    }

    /**
     * Returns true once the event is handed to the service, false when it was queued instead; the
     * service argument overrides mAppService so replays can target a specific one.
     */
    boolean track(EventType eventType, String category, String action, String label, String screenName,
                         long value, IMagicCameraAppService appService) {
        synchronized (TrackingHelper.class) {
            if (appService != null) {
                try {
                    switch (eventType) {
                        case EVENT:
                            appService.trackEvent(category, action, label, value);
                            return true;
                        case DATA_WAREHOUSE:
                            appService.trackDataWarehouseEvent(category, action, label);
                            return true;
                        case PAGE_VIEW:
                            appService.trackPageView(screenName);
                            return true;
                        default:
                            throw new IllegalStateException("not implemented");
                    }
                } catch (RemoteException ex) {
                    Logger2.INSTANCE.log(6, null, ex, null);
                }
            }

            mPendingEvents.add(new TrackingEvent(eventType, category, action, label, screenName, value));
            if (mAppHelper != null) {
                // Writes the whole queue each time, replacing the previously stored set rather
                // than adding to it.
                TrackingEvent.persist(mAppHelper.mActivity, mPendingEvents);
            }
            return false;
        }
    }

    public enum EventType {
        EVENT,
        DATA_WAREHOUSE,
        PAGE_VIEW
    }

    /**
     * One queued event, stored in preferences as a six-field comma-separated string.
     */
    private static final class TrackingEvent {
        private final EventType mEventType;
        private final String mCategory;
        private final String mAction;
        private final String mLabel;
        private final String mScreenName;
        private final long mValue;

        /**
         * Parses toSimpleString() output; e.g. "EVENT,magic_mode,picture_taken,auto_capture,,0"
         * splits into six tokens, the empty fifth becomes a null screen name and the last parses
         * to 0.
         */
        public static TrackingEvent fromSimpleString(String string) {
            if (TextUtils.isEmpty(string)) {
                return null;
            }

            String[] tokens = string.split(",");
            // Any field that itself contains a comma yields more than six tokens, so that event is
            // rejected and dropped by load().
            if (tokens.length != 6) {
                return null;
            }

            return new TrackingEvent(
                    TextUtils.isEmpty(tokens[0]) ? null : EventType.valueOf(tokens[0]),
                    TextUtils.isEmpty(tokens[1]) ? null : tokens[1],
                    TextUtils.isEmpty(tokens[2]) ? null : tokens[2],
                    TextUtils.isEmpty(tokens[3]) ? null : tokens[3],
                    TextUtils.isEmpty(tokens[4]) ? null : tokens[4],
                    TextUtils.isEmpty(tokens[5]) ? 0 : Long.parseLong(tokens[5]));
        }

        public static List<TrackingEvent> load(Context context) {
            SharedPreferences prefs = MagicPref.get(context);
            Set<String> keyset = prefs.getStringSet("TRACKING_EVENTS", null);

            // No stored set, or an empty one, yields an immutable empty list, which the
            // constructor copies into a mutable ArrayList.
            if (keyset == null || keyset.isEmpty()) {
                return Collections.emptyList();
            } else {
                List<TrackingEvent> result = new ArrayList<TrackingEvent>();
                for (String value : keyset) {
                    TrackingEvent event = fromSimpleString(value);
                    if (event != null) {
                        result.add(event);
                    }
                }
                // Stored events are cleared once read; unparseable entries are lost at this point.
                prefs.edit().remove("TRACKING_EVENTS").apply();
                return result;
            }
        }

        public static void persist(Context context, List<TrackingEvent> events) {
            // An empty queue is not written, so clearing the stored key on success is left to
            // consumeEvents().
            if (events == null || events.isEmpty()) {
                return;
            }

            // A set stores identical events only once and does not keep their order, so after a
            // reload duplicates collapse and replay order may differ.
            Set<String> hashSet = new HashSet<String>();
            for (TrackingEvent event : events) {
                hashSet.add(event.toSimpleString());
            }
            MagicPref.get(context).edit().putStringSet("TRACKING_EVENTS", hashSet).apply();
        }

        /**
         * Null or empty fields become empty strings so there are always five commas; the value is
         * never empty, so String.split keeps all six tokens.
         */
        public String toSimpleString() {
            StringBuilder sb = new StringBuilder();
            return sb
                    .append(mEventType == null? "" : mEventType.toString()).append(',')
                    .append(TextUtils.isEmpty(mCategory)? "" : mCategory).append(',')
                    .append(TextUtils.isEmpty(mAction)? "" : mAction).append(',')
                    .append(TextUtils.isEmpty(mLabel)? "" : mLabel).append(',')
                    .append(TextUtils.isEmpty(mScreenName)? "" : mScreenName).append(',')
                    .append(mValue)
                    .toString();
        }

        private TrackingEvent(EventType eventType, String category, String action, String label, String screenName,
                              long value) {
            mEventType = eventType;
            mCategory = category;
            mAction = action;
            mLabel = label;
            mScreenName = screenName;
            mValue = value;
        }
    }

    public static class Category {
        public static final String MAGIC_MODE = "magic_mode";
        public static final String UPGRADE_BASIC = "upgrade_basic";
        public static final String UPGRADE_PLUS = "upgrade_plus";
        public static final String INTERNAL_ANDROID_PERMISSIONS = "internal_android_permissions";

        @Deprecated
        public static final String CAMERA = "camera";
    }

    public enum Event {
        SWITCH_TO_FRONT_CAM (Category.MAGIC_MODE,   Action.CAMERA_ACTIONS),
        SWITCH_TO_BACK_CAM(Category.MAGIC_MODE,     Action.CAMERA_ACTIONS),
        SWITCH_TO_MAGIC_MODE(Category.MAGIC_MODE,   Action.CAMERA_ACTIONS),
        SWITCH_TO_MANUAL_MODE(Category.MAGIC_MODE,  Action.CAMERA_ACTIONS),

        /*
        gAction =“picture_taken”, gLabel=“auto_capture”|“manual_mode”|“magic_mode_manual”|“front_camera”.
        */
        PICTURE_TAKEN_MANUAL_MODE(Category.MAGIC_MODE, Action.PICTURE_TAKEN, "manual_mode", 0),
        PICTURE_TAKEN_AUTO_CAPTURE(Category.MAGIC_MODE, Action.PICTURE_TAKEN, "auto_capture", 0),
        PICTURE_TAKEN_MAGIC_MODE_MANUAL(Category.MAGIC_MODE, Action.PICTURE_TAKEN, "magic_mode_manual", 0),
        PICTURE_TAKEN_FRONT_CAMERA(Category.MAGIC_MODE, Action.PICTURE_TAKEN, "front_camera", 0),

        /*
        gAction =“auto_capture”, gLabel=“capable”|“not_capable_sdk_version”|“not_capable_heap”|“not_capable_cpu_frequency”
        */
        AUTO_CAPTURE_CAPABLE(Category.MAGIC_MODE, Action.AUTO_CAPTURE, "capable", 0),
        AUTO_CAPTURE_NOT_CAPABLE_SDK_VERSION(Category.MAGIC_MODE, Action.AUTO_CAPTURE, "not_capable_sdk_version", 0),
        AUTO_CAPTURE_NOT_CAPABLE_HEAP(Category.MAGIC_MODE, Action.AUTO_CAPTURE, "not_capable_heap", 0),
        AUTO_CAPTURE_NOT_CAPABLE_CPU_FREQUENCY(Category.MAGIC_MODE, Action.AUTO_CAPTURE, "not_capable_cpu_frequency", 0),

        /**
         * The label is computed once when the enum is initialised, from the device manufacturer
         * and model joined by an underscore.
         */
        BLACK_IMAGE_ISSUE(Category.MAGIC_MODE, Action.BLACK_IMAGE_ISSUE, String.format("%s_%s", Build.MANUFACTURER, Build.MODEL), 0),
        BLACK_IMAGE_ISSUE_WORKING(Category.MAGIC_MODE, Action.BLACK_IMAGE_ISSUE, "working", 0),
        ;

        final private String mCategory;
        final private String mAction;
        final private String mLabel;
        final private long mValue;

        /**
         * Label is the lower-cased constant name, e.g. SWITCH_TO_FRONT_CAM gives
         * "switch_to_front_cam", with value 0.
         */
        private Event(String category, String action) {
            mCategory = category;
            mAction = action;
            mLabel = name().toLowerCase(Locale.US);
            mValue = 0;
        }

        private Event(String category, String action, String label, long value) {
            mCategory = category;
            mAction = action;
            mLabel = label;
            mValue = value;
        }

        /**
         * A null helper makes this a no-op, so callers can track before the helper exists.
         */
        public void track(TrackingHelper trackingHelper) {
            if (trackingHelper != null) {
                trackingHelper.trackEvent(mCategory, mAction, mLabel, mValue);
            }
        }
    }

    public static class Action {
        public static final String CAMERA_ACTIONS = "camera_actions";

        public static final String PREVIEW_FORMAT = "preview_format";

        public static final String PICTURE_FORMAT = "picture_format";

        public static final String PICTURE_PROCESSED = "picture_processed";

        public static final String PICTURE_TAKEN = "picture_taken";  // used for magic mode

        public static final String PICTURE_MODE_CHANGED = "picture_mode_changed";

        public static final String DENIED_PERMISSIONS = "permission_denied";
        public static final String GRANTED_PERMISSIONS = "permission_granted";

        // gValue=ms
        public static final String PHOTO_PROCESSING_TIME_MS = "photo_processing_time_ms";
        public static final String DOCUMENT_PROCESSING_TIME_MS = "document_processing_time_ms";

        public static final String DOCUMENTS_PER_MINUTE = "documents_per_minute";

        public static final String PHOTOS_PER_MINUTE = "photos_per_minute";

        //auto_capture FE, gAction =“auto_capture”, gLabel=“capable”|“not_capable_sdk_version”|“not_capable_heap”|“not_capable_cpu_frequency”
        public static final String AUTO_CAPTURE = "auto_capture";

        public static final String BLACK_IMAGE_ISSUE = "black_image_issue_2";
    }

    public static class Label {
        public static final String PERMISSIONS_CAMERA = "permissions_camera";
        public static final String PERMISSIONS_LOCATION = "permissions_location";
        public static final String PERMISSIONS_VOICE = "permissions_voice";
        public static final String PERMISSIONS_STORAGE = "permissions_storage";
        public static final String PERMISSIONS_READ_CALENDAR = "permissions_calendar";
        public static final String PERMISSIONS_READ_CONTACTS = "permissions_contacts";
        public static final String PERMISSIONS_PHONE_STATE = "permissions_phone_state";
        public static final String PERMISSIONS_SMS = "permissions_sms";
        public static final String PERMISSIONS_SENSORS = "permissions_sensors";

        @Deprecated
        public static final String DOCUMENT = "document";
        @Deprecated
        public static final String BUSINESS_CARD = "business_card";
        @Deprecated
        public static final String PHOTO = "photo";
    }

    /**
     * Upsell actions; the flag chooses a data warehouse event or a regular event with value 0.
     */
    public enum UpSellEvent {
        SAW_UPSELL("saw_upsell", true),
        ACCEPTED_UPSELL("accepted_upsell", true),
        UNLOCKED_FEATURE("unlocked_feature", true),
        CLICKED_LINKEDIN("clicked_linkedin", false);

        private final String mAction;
        private final String mLabel;

        private final boolean mDataWarehouseEvent;

        private UpSellEvent(String action, boolean dataWarehouseEvent) {
            mAction = action;
            // Every constant shares this same label.
            mLabel = "ctxt_businesscard_overlay_unlock";
            mDataWarehouseEvent = dataWarehouseEvent;
        }

        public String getAction() {
            return mAction;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isDataWarehouseEvent() {
            return mDataWarehouseEvent;
        }
    }

    public void trackEvent(String category, String action, String label, long value) {
        track(EventType.EVENT, category, action, label, null, value, mAppService);
    }

    public void trackDataWarehouseEvent(String category, String action, String label) {
        track(EventType.DATA_WAREHOUSE, category, action, label, null, -1, mAppService);
    }

    public void trackPageView(String screenName) {
        track(EventType.PAGE_VIEW, null, null, null, screenName, -1, mAppService);
    }

    /**
     * Sent only for non-premium users whose service level maps to an upgrade category; otherwise
     * silently skipped.
     */
    public void trackUpSell(@NonNull UpSellEvent event) {
        if (!canTrackUpsell()) {
            return;
        }

        String category = getUpsellTrackerCategory();
        if (category == null) {
            return;
        }

        if (event.isDataWarehouseEvent()) {
            trackDataWarehouseEvent(category, event.getAction(), event.getLabel());
        } else {
            trackEvent(category, event.getAction(), event.getLabel(), 0);
        }
    }

    final PermissionManager.PermissionStateListener mPermissionTracker = new PermissionManager.PermissionStateListener() {

        // Permissions without a mapping return null, and onPermissionStateChange then tracks
        // nothing.
        private String gaTrackerValue(Permission permission) {
            switch (permission) {
                case MICROPHONE:
                    return Label.PERMISSIONS_VOICE;
                case STORAGE:
                    return Label.PERMISSIONS_STORAGE;
                case LOCATION:
                    return Label.PERMISSIONS_LOCATION;
                case CAMERA:
                    return Label.PERMISSIONS_CAMERA;
                case CALENDAR:
                    return Label.PERMISSIONS_READ_CALENDAR;
                case CONTACTS:
                    return Label.PERMISSIONS_READ_CONTACTS;
                case PHONE:
                    return Label.PERMISSIONS_PHONE_STATE;
                case SENSORS:
                    return Label.PERMISSIONS_SENSORS;
                case SMS:
                    return Label.PERMISSIONS_SMS;
                default:
                    return null;
            }
        }

        @Override
        public void onAskForPermission(Permission permission) {
        }

        @Override
        public void onPermissionStateChange(Permission permission, PermissionManager.Result state) {
            String label = gaTrackerValue(permission);
            if (!TextUtils.isEmpty(label)) {
                // Only GRANTED and DENIED produce an event; any other result is ignored.
                switch (state) {
                    case GRANTED:
                        trackDataWarehouseEvent(
                                Category.INTERNAL_ANDROID_PERMISSIONS,
                                Action.GRANTED_PERMISSIONS,
                                label
                        );
                        break;
                    case DENIED:
                        trackDataWarehouseEvent(
                                Category.INTERNAL_ANDROID_PERMISSIONS,
                                Action.DENIED_PERMISSIONS,
                                label
                        );
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Goes through the listener so a manual grant is labelled and categorised exactly like one
     * reported by PermissionManager.
     */
    public void trackPermissionGranted(Permission permission) {
        mPermissionTracker
                .onPermissionStateChange(permission, PermissionManager.Result.GRANTED);
    }
}
