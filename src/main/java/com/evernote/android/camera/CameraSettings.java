/*
 * Holds a camera's current settings and its supported capabilities, while subclasses supply the
 * hardware queries and the apply hooks. A change goes through a pooled Editor, which records
 * requested values by Key. Editor.apply compares each value with the current Snapshot and calls
 * the matching hook only for values that differ. It then merges every requested value into the
 * Snapshot and returns an AppliedSettings that holds copies from before and after. Supported-value
 * lists are queried on first use and cached sorted and unmodifiable, and ParcelableHelper carries
 * a copy of the current values that Editor.merge can replay.
 */
package com.evernote.android.camera;

import android.graphics.Matrix;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pools;

import logging.Logger2;

import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeFilter;
import com.evernote.android.camera.util.SizeSupport;


import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public abstract class CameraSettings
{

    /**
     * Keys are equal by type and name, so a Key rebuilt from a parcel with the same name and class
     * matches these constants.
     */
    public static final Key<FlashMode> FLASH_MODE_KEY = new Key(FlashMode.class, "FLASH_MODE_KEY");
    public static final Key<Float> ZOOM_DIGITAL_KEY = new Key(Float.class, "ZOOM_DIGITAL_KEY");
    public static final Key<FocusMode> FOCUS_MODE_KEY = new Key(FocusMode.class, "FOCUS_MODE_KEY");
    public static final Key<Integer> JPEG_QUALITY_KEY = new Key(Integer.class, "JPEG_QUALITY_KEY");
    public static final Key<Integer> JPEG_ORIENTATION_KEY = new Key(Integer.class, "JPEG_ORIENTATION_KEY");
    public static final Key<RangeSupportInteger> FPS_RANGE_KEY = new Key(RangeSupportInteger.class, "FPS_RANGE_KEY");
    public static final Key<Location> GPS_LOCATION_KEY = new Key(Location.class, "GPS_LOCATION_KEY");

    public static final Key<ViewPosition> FOCUS_AREA_KEY = new Key(ViewPosition.class, "FOCUS_AREA_KEY");
    public static final Key<ViewPosition> EXPOSURE_AREA_KEY = new Key(ViewPosition.class, "EXPOSURE_AREA_KEY");
    public static final Key<SceneMode> SCENE_MODE_KEY = new Key(SceneMode.class, "SCENE_MODE_KEY");
    /**
     * The two size keys are private and only index cached lists in valueLists; the Editor has no
     * setter for them, and apply throws for any key without a branch.
     */
    private static final Key<SizeSupport> PREVIEW_SIZE_KEY = new Key(SizeSupport.class, "PREVIEW_SIZE_KEY");

    private static final Key<SizeSupport> JPEG_SIZE_KEY = new Key(SizeSupport.class, "JPEG_SIZE_KEY");
    /**
     * Each pool keeps at most 20 released objects. When a pool is empty, acquire returns null and
     * the obtain methods allocate a new object instead.
     */
    private static final Pools.SynchronizedPool<Editor> EDITOR_POOL = new Pools.SynchronizedPool(20);
    private static final Pools.SynchronizedPool<AppliedSettings> APPLIED_SETTINGS_POOL = new Pools.SynchronizedPool(20);
    private static final Pools.SynchronizedPool<Snapshot> SNAPSHOT_POOL = new Pools.SynchronizedPool(20);

    /**
     * Lazily filled cache of supported-value lists, keyed by the setting they describe; each
     * getSupported method writes its entry on its first call.
     */
    private final Map<Key<?>, List<?>> valueLists;
    /**
     * Current settings as last applied. Editor.apply merges requested values into it, and the
     * getters read from it.
     */
    private final Snapshot values = Snapshot.obtain(null);
    /**
     * Largest JPEG size by area, computed on the first getMaxPictureSize call and then reused.
     */
    private SizeSupport maxSize;

    protected CameraSettings()
            throws Exception
    {
        CameraController.getInstance();
        valueLists = new HashMap();
    }

    /**
     * Builds text such as "Editor{FLASH_MODE_KEY=OFF, ZOOM_DIGITAL_KEY=2.0}" from key names. The
     * separator is added only between entries, so an empty map gives "Editor{}", and order follows
     * HashMap iteration.
     */
    private static String toDebugString(Map<Key<?>, Object> paramMap, String paramString)
    {
        StringBuilder localStringBuilder = new StringBuilder(paramString);
        localStringBuilder.append('{');
        Iterator localIterator = paramMap.keySet().iterator();
        while (true)
        {
            if (!localIterator.hasNext())
            {
                localStringBuilder.append('}');
                return localStringBuilder.toString();
            }
            Key localKey = (Key)localIterator.next();
            localStringBuilder.append(localKey.toString());
            localStringBuilder.append('=');
            localStringBuilder.append(paramMap.get(localKey));
            if (localIterator.hasNext()) {
                localStringBuilder.append(", ");
            }
        }

    }

    /**
     * Sorts the given list in place before wrapping it, so the list returned by a query method
     * must be mutable and is itself reordered; enums sort in declaration order.
     */
    private static <T extends Comparable<T>> List<T> sortedUnmodifiable(List<T> paramList)
    {
        Collections.sort(paramList);
        return Collections.unmodifiableList(paramList);
    }

    public abstract int[] getSupportedPictureFormats();

    public abstract int[] getSupportedPreviewFormats();

    public abstract int getHardwareLevel();

    protected abstract void applyExposureArea(ViewPosition paramViewPosition)
            throws Exception;

    protected abstract void applyFlashMode(FlashMode paramFlashMode)
            throws Exception;

    protected abstract void applyFocusArea(ViewPosition paramViewPosition)
            throws Exception;

    protected abstract void applyFocusMode(FocusMode paramFocusMode)
            throws Exception;

    protected abstract void applyFpsRange(RangeSupportInteger paramRangeSupportInteger)
            throws Exception;

    protected abstract void applyGpsLocation(Location paramLocation)
            throws Exception;

    protected abstract void applyJpegOrientation(int paramInt)
            throws Exception;

    protected abstract void applyJpegQuality(int paramInt)
            throws Exception;

    protected abstract void applySceneMode(SceneMode paramSceneMode)
            throws Exception;

    protected abstract void applyZoomDigital(float paramFloat)
            throws Exception;

    public abstract int getDisplayRotation();

    public abstract float getMaxZoomDigital();

    /**
     * Prefers OFF, then AUTO, and otherwise takes the first supported mode in sorted order. For
     * example, supported [TORCH, RED_EYE] sorts to [RED_EYE, TORCH] and yields RED_EYE; with no
     * supported modes the result is null.
     */
    protected FlashMode getDefaultFlashMode()
    {
        FlashMode localFlashMode = FlashMode.OFF;
        if (supportsFlashMode(localFlashMode))
        {
            return localFlashMode;
        }
        else
        {
            localFlashMode = FlashMode.AUTO;
            if (supportsFlashMode(localFlashMode))
            {
                return localFlashMode;
            }
            else
            {
                List<FlashMode> flashModes = getSupportedFlashModes();
                return !flashModes.isEmpty() ? flashModes.get(0) : null;
            }
        }
    }

    /**
     * Prefers CONTINUOUS_PICTURE, then AUTO, and otherwise the first sorted mode. For example,
     * supported [FIXED, MACRO] sorts by declaration order to [MACRO, FIXED] and yields MACRO,
     * while an empty list yields null.
     */
    protected FocusMode getDefaultFocusMode()
    {
        FocusMode localFocusMode = FocusMode.CONTINUOUS_PICTURE;
        if (supportsFocusMode(localFocusMode))
        {
            return localFocusMode;
        }
        else
        {
            localFocusMode = FocusMode.AUTO;
            if (supportsFocusMode(localFocusMode))
            {
                return localFocusMode;
            }
            else
            {
                List<FocusMode> focusModes = getSupportedFocusModes();
                return !focusModes.isEmpty() ? focusModes.get(0) : null;
            }
        }
    }

    protected abstract SceneMode getDefaultSceneMode();

    /**
     * Returns null when no flash mode has been stored in the current values.
     */
    public FlashMode getFlashMode()
    {
        return values.getFlashMode();
    }

    public FocusMode getFocusMode()
    {
        return values.getFocusMode();
    }

    public Location getGpsLocation()
    {
        return values.getGpsLocation();
    }

    /**
     * Returns -1 when no orientation has been stored, because Snapshot uses -1 for unset integers.
     */
    public int getJpegOrientation()
    {
        return values.getJpegOrientation();
    }

    public int getJpegQuality()
    {
        return values.getJpegQuality();
    }

    /**
     * Collections.max throws NoSuchElementException if queryJpegSizes returns an empty list. The
     * result is cached, so later query changes are not seen.
     */
    public final SizeSupport getMaxPictureSize()
    {
        if (maxSize == null)
        {
            maxSize = Collections.max(queryJpegSizes(), SizeSupport.COMPARE_SIZES_BY_AREA);
        }

        return maxSize;
    }

    /**
     * The first call queries the subclass, sorts the result and caches it under the key; later
     * calls return the same unmodifiable list without querying again.
     */
    public final List<FlashMode> getSupportedFlashModes()
    {
        Key localKey = FLASH_MODE_KEY;
        List localList = valueLists.get(localKey);
        if (localList == null)
        {
            localList = sortedUnmodifiable(queryFlashModes());
            valueLists.put(localKey, localList);
            return localList;
        }
        else
        {
            return localList;
        }
    }

    public final List<FocusMode> getSupportedFocusModes()
    {
        Key localKey = FOCUS_MODE_KEY;
        List localList = valueLists.get(localKey);
        if (localList == null)
        {
            localList = sortedUnmodifiable(queryFocusModes());
            valueLists.put(localKey, localList);
            return localList;
        }
        else
        {
            return localList;
        }
    }

    public final List<RangeSupportInteger> getSupportedFpsRanges()
    {
        Key localKey = FPS_RANGE_KEY;
        List localList = valueLists.get(localKey);
        if (localList == null)
        {
            localList = sortedUnmodifiable(queryFpsRanges());
            valueLists.put(localKey, localList);
            return localList;
        }
        else
        {
            return localList;
        }
    }

    /**
     * The sizes are filtered by a SizeFilter built from the largest JPEG size before sorting. The
     * first call can query JPEG sizes twice: once here and once inside getMaxPictureSize.
     */
    public final List<SizeSupport> getSupportedJpegSizes()
    {
        Key localKey = JPEG_SIZE_KEY;
        List localList = valueLists.get(localKey);
        if (localList == null)
        {
            SizeFilter localSizeFilter = new SizeFilter(getMaxPictureSize());
            List<SizeSupport> sizeSupports = localSizeFilter.filterSizes(queryJpegSizes());
            localList = sortedUnmodifiable(sizeSupports);
            valueLists.put(localKey, localList);
            return localList;
        }
        else
        {
            return localList;
        }
    }

    /**
     * Preview sizes are filtered against the largest JPEG size, not against a preview maximum.
     */
    public final List<SizeSupport> getSupportedPreviewSizes()
    {
        Key sizeKey = PREVIEW_SIZE_KEY;
        List previewSizeList = valueLists.get(sizeKey);
        if (previewSizeList == null)
        {
            List sizeSupportList = queryPreviewSizes();
            previewSizeList = sortedUnmodifiable(new SizeFilter(getMaxPictureSize()).filterSizes(sizeSupportList));
            valueLists.put(sizeKey, previewSizeList);
            return previewSizeList;
        }
        else
        {
            return previewSizeList;
        }
    }

    /**
     * Uses the same lazy, cached pattern as the other lists; supportsSceneMode and
     * getDefaultSceneMode callers depend on it.
     */
    public final List<SceneMode> getSupportedSceneModes()
    {
        Key localKey = SCENE_MODE_KEY;
        List localList = valueLists.get(localKey);
        if (localList == null)
        {
            localList = sortedUnmodifiable(querySceneModes());
            valueLists.put(localKey, localList);
            return localList;
        }
        else
        {
            return localList;
        }
    }

    public float getZoomDigital()
    {
        return values.getZoomDigital();
    }

    /**
     * Logs the capabilities, and these calls also fill every list cache. It then applies default
     * focus, flash, JPEG quality 100, JPEG orientation and zoom 1.0 synchronously through an
     * Editor.
     */
    protected final void applyDefaultSettings()
            throws Exception
    {

        Logger2.debug(new StringBuilder("Hardware level ").append(androidx.appcompat.view.a_2.hardwareLevelName(getHardwareLevel()))
                .toString());
        Logger2.debug("Supported sizes preview all " + Arrays.toString(queryPreviewSizes().toArray()));
        Logger2.debug("Supported sizes preview filtered " + Arrays.toString(getSupportedPreviewSizes().toArray
                ()));
        Logger2.debug("Supported sizes jpeg all " + Arrays.toString(queryJpegSizes().toArray()));
        Logger2.debug("Supported sizes jpeg filtered " + Arrays.toString(getSupportedJpegSizes().toArray
                ()));
        Logger2.debug("Supported focus modes " + Arrays.toString(getSupportedFocusModes().toArray()));
        Logger2.debug("Supported flash modes " + Arrays.toString(getSupportedFlashModes().toArray()));
        Logger2.debug("Supported scene modes " + Arrays.toString(getSupportedSceneModes().toArray()));
        Logger2
                .debug("Supported preview formats %s", Arrays.toString(CameraUtils.getImageFormatNames
                        (getSupportedPreviewFormats())));
        Logger2.debug("Supported picture formats %s", Arrays.toString(CameraUtils
                .getImageFormatNames(getSupportedPictureFormats())));
        Editor localEditor = Editor.obtain(this);

        FocusMode localFocusMode = getDefaultFocusMode();
        if (localFocusMode != null)
        {
            localEditor.setFocusMode(localFocusMode);
        }

        FlashMode localFlashMode = getDefaultFlashMode();
        if (localFlashMode != null)
        {
            localEditor.setFlashMode(localFlashMode);
        }

        // The default scene mode is read here but stored only after the editor runs, directly into
        // values and without calling applySceneMode.
        SceneMode localSceneMode = getDefaultSceneMode();

        localEditor.setJpegQuality(100);
        CameraUtils.setSensorOrientation(getDisplayRotation());
        localEditor.setJpegOrientation(CameraUtils.getPictureRotation());
        // Zoom is set only when supported; setZoomDigital additionally drops 1.0 if the maximum
        // zoom is below it.
        if (isZoomSupported())
        {
            localEditor.setZoomDigital(1.0f);
        }
        // Runs prepare and the hooks on the calling thread, unlike Editor.execute, which hands the
        // editor to CameraController.
        localEditor.apply();

        // The area and scene defaults bypass the apply hooks. A later edit that requests CENTER or
        // the same scene mode therefore compares equal and skips the hook.
        if (isFocusAreaSupported())
        {
            values.map.put(FOCUS_AREA_KEY, ViewPosition.CENTER);
        }

        if (isExposureAreaSupported())
        {
            values.map.put(EXPOSURE_AREA_KEY, ViewPosition.CENTER);
        }

        if (localSceneMode != null)
        {
            values.map.put(SCENE_MODE_KEY, localSceneMode);
        }
    }

    public abstract boolean isZoomSupported();

    public abstract boolean isExposureAreaSupported();

    public abstract boolean isFocusAreaSupported();

    protected abstract List<FlashMode> queryFlashModes();

    protected abstract List<FocusMode> queryFocusModes();

    protected abstract List<RangeSupportInteger> queryFpsRanges();

    protected abstract List<SizeSupport> queryJpegSizes();

    protected abstract List<SizeSupport> queryPreviewSizes();

    protected abstract List<SceneMode> querySceneModes();

    /**
     * Called at the start of every Editor.apply, before any apply hook runs.
     */
    protected abstract void prepare()
            throws Exception;

    /**
     * Receives true when at least one hook ran during that apply, and false when every requested
     * value matched the current one.
     */
    protected abstract void onSettingsApplied(boolean paramBoolean)
            throws Exception;

    public final boolean supportsFlashMode(FlashMode paramFlashMode)
    {
        return getSupportedFlashModes().contains(paramFlashMode);
    }

    /**
     * Reports only whether AUTO is among the supported focus modes; continuous modes do not count.
     */
    public boolean supportsAutoFocus()
    {
        return supportsFocusMode(FocusMode.AUTO);
    }

    public final boolean supportsFocusMode(FocusMode focusMode)
    {
        return getSupportedFocusModes().contains(focusMode);
    }

    public final boolean supportsSceneMode(SceneMode sceneMode)
    {
        return getSupportedSceneModes().contains(sceneMode);
    }

    /**
     * Captures a copy of the current values, so later edits do not change the helper.
     */
    public final ParcelableHelper toParcelableHelper()
    {
        return new ParcelableHelper(this);
    }

    public String toString()
    {
        return toDebugString(values.map, "CameraSettings");
    }

    /**
     * Changes take effect only after the returned Editor is passed through execute or apply.
     */
    public final Editor edit()
    {
        return Editor.obtain(this);
    }

    /**
     * Result of one Editor.apply. It holds the editor and the snapshots from before and after, and
     * recycle returns all three to their pools, so none may be used after that.
     */
    public static final class AppliedSettings
    {

        private Snapshot newSnapshot;
        private Snapshot oldSnapshot;
        private Editor editor;

        private AppliedSettings()
        {

        }

        /**
         * Reuses a pooled instance when one is available; all three fields are overwritten, so no
         * earlier state leaks through.
         */
        static AppliedSettings obtain(Editor ed, Snapshot oldS, Snapshot newS)
        {
            AppliedSettings appliedSettings = APPLIED_SETTINGS_POOL.acquire();
            if (appliedSettings == null)
            {
                appliedSettings = new AppliedSettings();
            }
            appliedSettings.editor = ed;
            appliedSettings.oldSnapshot = oldS;
            appliedSettings.newSnapshot = newS;

            return appliedSettings;

        }

        public Snapshot getNewSnapshot()
        {
            return newSnapshot;
        }

        public Snapshot getOldSnapshot()
        {
            return oldSnapshot;
        }

        /**
         * Checks what the editor requested, not what was applied. It is true for a key whose value
         * matched and whose hook was skipped.
         */
        public boolean hasSetting(Key<?> key)
        {
            return editor.settings.containsKey(key);
        }

        /**
         * Recycles the editor and both snapshots before releasing itself, and nulls each reference
         * so the pooled instance holds nothing.
         */
        void recycle()
        {
            editor.recycle();
            editor = null;
            oldSnapshot.recycle();
            oldSnapshot = null;
            newSnapshot.recycle();
            newSnapshot = null;
            APPLIED_SETTINGS_POOL.release(this);
        }
    }

    /**
     * Collects requested values by Key; setting a key again overwrites it. A null value is kept,
     * and apply treats it as a request for a default for focus, flash, JPEG quality, orientation,
     * zoom and scene mode.
     */
    public static final class Editor
    {

        private final Map<Key<?>, Object> applied;
        private final Map<Key<?>, Object> settings;
        private CameraSettings owner;
        /**
         * Holds the CameraController runtime id taken in obtain. mergeMissing merges only editors
         * with an equal value, and recycle resets it to -1.
         */
        private int rotation;

        private Editor()
        {
            settings = new HashMap();
            applied = new HashMap();
        }

        static Editor obtain(CameraSettings owner)
        {
            Editor editor = EDITOR_POOL.acquire();
            if (editor == null)
            {
                editor = new Editor();
            }
            editor.owner = owner;
            editor.rotation = CameraController.getInstance().getRuntimeId();
            return editor;
        }

        /**
         * Returns the Future from CameraController.applySettings; the editor is not applied by
         * this call itself.
         */
        public Future<?> execute()
        {
            return CameraController.getInstance().applySettings(this);

        }

        /**
         * For each requested key, it compares the value with the current one and calls the
         * matching hook only when they differ. It then merges all requested values, snapshots
         * before and after, and notifies the owner.
         */
        AppliedSettings apply()
                throws Exception
        {
            owner.prepare();
            Logger2.debug(toDebugString(settings, "Settings set "));

            Iterator iterator = settings.keySet().iterator();
            while (iterator.hasNext())
            {
                Key key = (Key) iterator.next();
                Object value = settings.get(key);
                // Null and non-null always differ, and two nulls are equal; otherwise equals
                // decides. For example, a current zoom of 2.0f and a requested 2.0f compare equal,
                // so the hook is skipped and the key stays out of applied.
                Object actual = owner.values.getValue(key);

                /**
                 * compare if something has changed, null is allowed
                 */
                boolean isDifferent = ((actual == null && value != null) || (actual != null && value == null));
                if (!isDifferent && actual != null)
                {
                    isDifferent = !actual.equals(value);
                }
                if (isDifferent)
                {
                    if (FOCUS_MODE_KEY.equals(key))
                    {
                        if (value == null)
                        {
                            // For focus, a null request is replaced by the default mode for the
                            // hook. values later receives the null from settings, not this
                            // default.
                            value = owner.getDefaultFocusMode();
                        }

                        if (value != null)
                        {
                            owner.applyFocusMode(((FocusMode) value));
                            applied.put(key, value);
                        }
                        else
                        {
                            Logger2.warn("New focus mode is null");
                        }
                    }
                    else if (JPEG_QUALITY_KEY.equals(key))
                    {
                        // A null quality is applied as 100, but applied records the requested null
                        // rather than 100.
                        owner.applyJpegQuality(value == null ? 100 : ((Integer) value));
                        applied.put(key, value);
                    }
                    else if (JPEG_ORIENTATION_KEY.equals(key))
                    {
                        // A null orientation is applied as the current picture rotation from
                        // CameraUtils.
                        owner.applyJpegOrientation(value == null ? CameraUtils
                                .getPictureRotation() : ((Integer) value));
                        applied.put(key, value);
                    }
                    else if (FPS_RANGE_KEY.equals(key))
                    {
                        // FPS range, GPS location and both areas are passed to their hooks as
                        // given, including null.
                        owner.applyFpsRange(((RangeSupportInteger) value));
                        applied.put(key, value);
                    }
                    else if (GPS_LOCATION_KEY.equals(key))
                    {
                        owner.applyGpsLocation(((Location) value));
                        applied.put(key, value);
                    }
                    else if (FLASH_MODE_KEY.equals(key))
                    {
                        if (value == null)
                        {
                            value = owner.getDefaultFlashMode();
                        }

                        if (value != null)
                        {
                            owner.applyFlashMode(((FlashMode) value));
                            applied.put(key, value);
                        }
                        else
                        {
                            Logger2.warn("New flash mode is null");
                        }
                    }
                    else if (ZOOM_DIGITAL_KEY.equals(key))
                    {
                        owner.applyZoomDigital(value == null ? 1.0f : ((Float) value));
                        applied.put(key, value);
                    }
                    else if (FOCUS_AREA_KEY.equals(key))
                    {
                        owner.applyFocusArea(((ViewPosition) value));
                        applied.put(key, value);
                    }
                    else if (EXPOSURE_AREA_KEY.equals(key))
                    {
                        owner.applyExposureArea(((ViewPosition) value));
                        applied.put(key, value);
                    }
                    else if (SCENE_MODE_KEY.equals(key))
                    {
                        if (value == null)
                        {
                            value = owner.getDefaultSceneMode();
                        }

                        if (value != null)
                        {
                            owner.applySceneMode(((SceneMode) value));
                            applied.put(key, value);
                        }
                        else
                        {
                            Logger2.warn("New scene mode is null");
                        }
                    }
                    else
                    {
                        // An unknown key throws here, and an exception from any hook also
                        // propagates. Hooks that already ran stay applied, but values is not
                        // updated, because the merge comes after the loop.
                        throw new IllegalStateException("not implemented");
                    }
                }
            }

            // The old snapshot is copied before the merge and the new one after. Both are
            // independent pooled copies, while values itself stays owned by the settings.
            Snapshot oldSnapshot = Snapshot.obtain(owner.values);
            // Merges every requested entry, including values equal to the current ones and
            // requested nulls.
            owner.values.map.putAll(settings);
            Snapshot newSnapshot = Snapshot.obtain(owner.values);

            Logger2.debug(toDebugString(applied, "Settings applied "));
            owner.onSettingsApplied(!applied.isEmpty());

            return AppliedSettings.obtain(this, oldSnapshot, newSnapshot);
        }

        /**
         * Clears both maps before release so the next acquire starts empty; owner is nulled, so
         * setZoomDigital needs a fresh obtain first.
         */
        void recycle()
        {
            settings.clear();
            applied.clear();
            rotation = -1;
            owner = null;
            EDITOR_POOL.release(this);

        }

        public Editor setExposureArea(ViewPosition viewPosition)
        {
            settings.put(EXPOSURE_AREA_KEY, viewPosition);
            return this;
        }

        public Editor setFlashMode(FlashMode flashMode)
        {
            settings.put(FLASH_MODE_KEY, flashMode);
            return this;
        }

        public Editor setFocusArea(ViewPosition viewPosition)
        {
            settings.put(FOCUS_AREA_KEY, viewPosition);
            return this;
        }

        public Editor setFocusMode(FocusMode focusMode)
        {
            settings.put(FOCUS_MODE_KEY, focusMode);
            return this;
        }

        public Editor setGpsLocation(Location location)
        {
            settings.put(GPS_LOCATION_KEY, location);
            return this;
        }

        public Editor setJpegOrientation(int orientation)
        {
            settings.put(JPEG_ORIENTATION_KEY, Integer.valueOf(orientation));
            return this;
        }

        public Editor setJpegQuality(int paramInt)
        {
            settings.put(JPEG_QUALITY_KEY, paramInt);
            return this;
        }

        /**
         * Copies from the other editor only keys this one has not set, and only when both share a
         * runtime id. For example, this editor sets FLASH=OFF and the other sets FLASH=AUTO and
         * ZOOM=2.0, giving FLASH=OFF and ZOOM=2.0; a null or different-id editor adds nothing.
         */
        public Editor mergeMissing(Editor editor)
        {
            if (editor != null && editor.rotation == rotation)
            {
                Iterator iterator = editor.settings.keySet().iterator();

                while (iterator.hasNext())
                {
                    Key key = (Key) iterator.next();
                    if (!settings.containsKey(key))
                    {
                        Object value = editor.settings.get(key);
                        Logger2.debug("set missing %s with %s", new Object[]{key.name, value});
                        settings.put(key, value);
                    }
                }
            }

            return this;
        }

        /**
         * Unlike mergeMissing, this overwrites keys already set here and puts values straight into
         * the map, so the zoom range check is not applied.
         */
        public Editor merge(ParcelableHelper helper)
        {
            Iterator iterator = helper.mMap.keySet().iterator();

            while (iterator.hasNext())
            {
                Key key = (Key) iterator.next();
                Object value = helper.mMap.get(key);
                Logger2.debug("set parcelable helper %s with %s", new Object[]{key.name, value});
                settings.put(key, value);
            }

            return this;
        }

        /**
         * An out-of-range zoom is dropped, not clamped. For example, with a maximum of 4.0 a
         * request of 5.0 only logs a warning, and any zoom set earlier in this editor stays.
         */
        public Editor setZoomDigital(float zoomDigital)
        {
            if (zoomDigital >= 1.0F && zoomDigital <= owner.getMaxZoomDigital())
            {
                settings.put(ZOOM_DIGITAL_KEY, zoomDigital);
            }
            else
            {
                Logger2.warn("zoom value not allowed %f, maxZoomDigital %f", new Object[]{Float.valueOf(zoomDigital), Float.valueOf(owner.getMaxZoomDigital())});
            }

            return this;
        }

        public String toString()
        {
            return toDebugString(settings, "Editor");
        }
    }

    /**
     * Immutable copy of a settings map for parceling. The layout is the entry count, then for each
     * entry the key name, the key class as Serializable, a storage marker and the value.
     */
    public static final class ParcelableHelper
            implements Parcelable
    {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ParcelableHelper>()
        {
            public ParcelableHelper createFromParcel(Parcel parcel)
            {
                return new ParcelableHelper(parcel);
            }

            public ParcelableHelper[] newArray(int size)
            {
                return new ParcelableHelper[size];
            }
        };
        // markers written before each value telling how it is stored
        private static final int NULL = -1;
        private static final int PARCELABLE = 1;
        private static final int SERIALIZABLE = 2;
        private final Map<Key<?>, Object> mMap;

        /**
         * Copies the map before wrapping it, so later merges into the settings' values do not show
         * through.
         */
        ParcelableHelper(CameraSettings cameraSettings)
        {
            HashMap settings = new HashMap(cameraSettings.values.map);
            mMap = Collections.unmodifiableMap(settings);
        }

        public int describeContents()
        {
            return 0;
        }

        public String toString()
        {
            return toDebugString(mMap, "ParcelableHelper");

        }

        /**
         * Parcelable is tested before Serializable, so a value that is both, such as a Location,
         * is written as Parcelable. Any other non-null type throws. The literal markers -1, 1 and
         * 2 must match the constants that the reading constructor switches on.
         */
        public void writeToParcel(Parcel parcel, int flags)
        {
            Set<Key<?>> keys = mMap.keySet();
            parcel.writeInt(keys.size());

            for (Key<?> key : keys)
            {
                Object valueToWrite = mMap.get(key);
                parcel.writeString(key.name);
                parcel.writeSerializable(key.type);

                if (valueToWrite == null)
                {
                    parcel.writeInt(-1);
                    continue;
                }
                if (valueToWrite instanceof Parcelable)
                {
                    parcel.writeInt(1);
                    parcel.writeParcelable((Parcelable) valueToWrite, flags);
                    continue;
                }
                if (!(valueToWrite instanceof Serializable))
                {
                    throw new IllegalStateException("Not implemented");
                }
                parcel.writeInt(2);
                parcel.writeSerializable((Serializable) valueToWrite);
            }
        }

        /**
         * Reads the entries in the order writeToParcel wrote them. Parcelable values load with the
         * key type's class loader, and the rebuilt keys equal the static constants by type and
         * name.
         */
        ParcelableHelper(Parcel p)
        {
            HashMap localMap = new HashMap();
            int i = p.readInt();
            for (int j = 0; j < i; j++)
            {
                String name = p.readString();
                Class type = ((Class) p.readSerializable());
                Key key = new Key(type, name);
                switch (p.readInt())
                {
                    case NULL:
                        localMap.put(key, null);
                        break;
                    case PARCELABLE:
                        localMap.put(key, p.readParcelable(key.getType().getClassLoader
                                ()));

                        break;
                    case SERIALIZABLE:
                        localMap.put(key, p.readSerializable());
                        break;
                    default:
                        throw new IllegalStateException("Not implemented");
                }
            }
            mMap = Collections.unmodifiableMap(localMap);
        }


    }

    /**
     * Typed identifier for one setting. The type is used for parcel loading and equality, not for
     * checking stored values.
     */
    public static final class Key<T>
    {

        private final Class<T> type;
        private final String name;

        Key(Class<T> type, String name)
        {
            this.type = type;
            this.name = name;
        }

        public Class<T> getType()
        {
            return type;
        }

        /**
         * Requires the exact Key class, then equal type, then equal name; a key with a matching
         * name but a different class is unequal.
         */
        public boolean equals(Object another)
        {

            if (this == another)
            {
                return true;
            }
            else if (another != null)
            {
                if (Key.class == another.getClass())
                {
                    Key key = (Key) another;
                    return type.equals(key.type) ? name.equals(key.name) : false;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }

        }

        /**
         * Combines type and name in the same way equals compares them, so equal keys hash alike in
         * the HashMaps.
         */
        public int hashCode()
        {
            int result = type.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }

        public String toString()
        {
            return name;
        }


    }

    /**
     * A point within a width-by-height area. CENTER is 50,50 in 100 by 100 and is marked as not
     * transformable, while the public constructor always marks positions as transformable.
     */
    public static class ViewPosition implements Parcelable
    {

        public static final ViewPosition CENTER = new ViewPosition(100, 100, 50.0f, 50.0f, false);
        public static final Creator CREATOR = new Creator<ViewPosition>()
        {
            public ViewPosition createFromParcel(Parcel parcel)
            {
                return new ViewPosition(parcel.readInt(), parcel.readInt(), parcel.readFloat(), parcel
                        .readFloat(), parcel.readByte() == 1);
            }

            public ViewPosition[] newArray(int size)
            {
                return new ViewPosition[size];
            }
        };

        private final int mWidth;
        private final int mHeight;
        private final float mX;
        private final float mY;
        private final boolean mCanTransformToSensor;

        public ViewPosition(int paramInt1, int paramInt2, float paramFloat1, float paramFloat2)
        {
            this.mWidth = paramInt1;
            this.mHeight = paramInt2;
            this.mX = paramFloat1;
            this.mY = paramFloat2;
            this.mCanTransformToSensor = true;

        }

        public int describeContents()
        {
            return 0;
        }

        public int getHeight()
        {
            return mHeight;
        }

        public int getWidth()
        {
            return mWidth;
        }

        public float getX()
        {
            return mX;
        }

        public float getY()
        {
            return mY;
        }

        /**
         * CENTER and other non-transformable positions come back unchanged. Otherwise width and
         * height are mapped as radii through the sensor matrix and truncated to int, and the point
         * is mapped through the same matrix.
         */
        public ViewPosition toSensorCoordinates()
        {
            if (!mCanTransformToSensor)
            {
                return this;
            }
            else
            {
                Matrix matrix = new Matrix();
                CoordinateMapper.getInstance().configureForSensor(matrix);
                int radius1 = (int) matrix.mapRadius(mWidth);
                int radius2 = (int) matrix.mapRadius(mHeight);

                int rotation = CameraUtils.getBackCameraOrientation();

                // At 90 or 270 degrees the mapped sizes trade places; for example, mapped width 40
                // and height 20 become width 20 and height 40.
                if (rotation == 90 || rotation == 270)
                {
                    int swap = radius1;
                    radius1 = radius2;
                    radius2 = swap;

                }

                float[] values = new float[]{mX, mY};
                matrix.mapPoints(values);

                // Built with the public constructor, so the result is marked as transformable.
                return new ViewPosition(radius1, radius2, values[0], values[1]);
            }
        }

        public String toString()
        {
            return "ViewPosition{" + "mWidth=" + mWidth + ", mHeight=" + mHeight + ", mX=" + mX + ", mY=" + mY + '}';
        }

        /**
         * The field order must match createFromParcel, and the flag is written as byte 1 or 0.
         */
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(mWidth);
            dest.writeInt(mHeight);
            dest.writeFloat(mX);
            dest.writeFloat(mY);
            dest.writeByte(mCanTransformToSensor ? (byte) 1 : (byte) 0);
        }

        private ViewPosition(int paramInt1, int paramInt2, float paramFloat1, float paramFloat2, boolean paramBoolean)
        {
            this.mWidth = paramInt1;
            this.mHeight = paramInt2;
            this.mX = paramFloat1;
            this.mY = paramFloat2;
            this.mCanTransformToSensor = paramBoolean;

        }
    }

    public enum SceneMode
    {
        ACTION, BARCODE, BEACH, CANDLELIGHT, DISABLED, FACE_PRIORITY, FIREWORKS,
        HDR, HIGH_SPEED_VIDEO, LANDSCAPE, NIGHT, NIGHT_PORTRAIT, PARTY,
        PORTRAIT, SNOW, SPORTS, STEADY_PHOTO, SUNSET, THEATRE
    }

    public enum FlashMode
    {
        OFF, ALWAYS_FLASH, AUTO, RED_EYE, TORCH
    }

    public enum FocusMode
    {
        AUTO, INFINITY, MACRO, FIXED, EDOF, CONTINUOUS_VIDEO, CONTINUOUS_PICTURE
    }

    /**
     * Pooled holder of a settings map. It serves both as the live values of a CameraSettings and
     * as before and after copies in AppliedSettings.
     */
    public static final class Snapshot
    {

        private final Map<Key<?>, Object> map = new HashMap();

        private Snapshot()
        {

        }

        /**
         * obtain(null) gives an empty snapshot. Otherwise the entries are copied by reference, so
         * the map is new but the value objects are shared.
         */
        static Snapshot obtain(Snapshot snapshot)
        {
            Snapshot snapshotRet = SNAPSHOT_POOL.acquire();
            if (snapshotRet == null)
            {
                snapshotRet = new Snapshot();
            }

            if (snapshot != null)
            {
                snapshotRet.map.putAll(snapshot.map);
            }

            return snapshotRet;
        }

        /**
         * The unchecked cast relies on each stored value matching its key's type; a mismatch
         * surfaces only where the caller uses the result.
         */
        protected final <T> T getValue(Key<T> paramKey)
        {
            return (T) map.get(paramKey);
        }

        public CameraSettings.FlashMode getFlashMode()
        {
            return ((CameraSettings.FlashMode) map.get(FLASH_MODE_KEY));
        }

        public CameraSettings.FocusMode getFocusMode()
        {
            return ((CameraSettings.FocusMode) map.get(FOCUS_MODE_KEY));
        }

        public Location getGpsLocation()
        {
            return ((Location) map.get(GPS_LOCATION_KEY));
        }

        /**
         * Unset integers read as -1, and an unset zoom reads as -1.0f, values the setters never
         * accept as valid.
         */
        public int getJpegOrientation()
        {
            Integer integer = (Integer) map.get(JPEG_ORIENTATION_KEY);
            return integer == null ? -1 : integer.intValue();
        }

        public int getJpegQuality()
        {
            Integer integer = (Integer) map.get(JPEG_QUALITY_KEY);
            return integer == null ? -1 : integer.intValue();
        }

        public float getZoomDigital()
        {
            Float zoomDigital = (Float) map.get(ZOOM_DIGITAL_KEY);
            return zoomDigital == null ? -1.0f : zoomDigital.floatValue();
        }

        /**
         * Clears before release so a reused snapshot starts empty for obtain.
         */
        void recycle()
        {
            map.clear();
            SNAPSHOT_POOL.release(this);
        }


    }
}
