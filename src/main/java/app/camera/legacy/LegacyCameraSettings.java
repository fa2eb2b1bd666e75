/*
 * Adapts the legacy android.hardware.Camera API to the CameraSettings model by translating
 * Camera.Parameters strings, sizes and integer lists into the library's enums, SizeSupport and
 * RangeSupportInteger types. Read-only queries use the parameters snapshot. Changes are staged:
 * prepare() fetches a Parameters object into pendingParameters, the apply methods write into it,
 * and onSettingsApplied() pushes it to the camera and adopts it as the new snapshot only when
 * something changed. pendingParameters is null outside that window, so apply methods need a
 * prepare() call first. getHardwareLevel() rates the camera once from the snapshot and caches the
 * result.
 */
package app.camera.legacy;

import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;

import com.evernote.android.camera.CameraDevice2;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that represents the settings of a legacy camera API.
 * <p>
 * {@link com.evernote.android.camera.CameraSettings} is implemented with help of the old Camera API.
 */
@SuppressWarnings("deprecation")
public class LegacyCameraSettings extends CameraSettings {

    /**
     * Handle that receives staged parameters in onSettingsApplied() and supplies fresh ones in
     * prepare().
     */
    private final Camera camera;
    /**
     * Only read for the sensor orientation reported by getDisplayRotation().
     */
    private final Camera.CameraInfo cameraInfo;
    /**
     * Snapshot backing every query and the zoom ratio table. It is replaced by the staged object
     * after an applied change, so queries reflect the last committed settings.
     */
    private Camera.Parameters parameters;
    /**
     * Zero means not yet computed; getHardwareLevel() only ever stores 1, 2 or 3, so the rating
     * runs once per instance.
     */
    private int cachedLevel;
    /**
     * Staging object set by prepare() and reset to null by onSettingsApplied(); the apply methods
     * dereference it directly.
     */
    private Camera.Parameters pendingParameters;

    public LegacyCameraSettings(Camera camera, Camera.CameraInfo cameraInfo) throws Exception {
        this.camera = camera;
        this.cameraInfo = cameraInfo;

        // The snapshot is read before applyDefaultSettings() so it already exists when that call
        // runs.
        parameters = camera.getParameters();
        applyDefaultSettings();
    }

    /**
     * Copies only width and height into a new list in the camera's order; a null input list fails
     * in the for-each loop.
     */
    protected static List<SizeSupport> toSizeSupportList(List<Camera.Size> cameraSizes) {
        List<SizeSupport> sizes = new ArrayList<>();
        for (Camera.Size size : cameraSizes) {
            sizes.add(new SizeSupport(size.width, size.height));
        }
        return sizes;
    }

    /**
     * Unboxes element by element; a null list or null element throws NullPointerException.
     */
    protected static int[] toIntArray(List<Integer> list) {
        int[] res = new int[list.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = list.get(i);
        }
        return res;
    }

    /**
     * Maps a view position into the legacy area space of -1000..1000 on both axes. After
     * conversion to sensor coordinates, a width of 1000 gives scaleX 2.0, so x = 750 becomes 750 *
     * 2 - 1000 = 500. The rectangle around that point comes from CameraUtils.getFocusArea.
     */
    protected static Camera.Area toCameraArea(ViewPosition viewPosition, int weight) {
        viewPosition = viewPosition.toSensorCoordinates();

        float scaleX = 2000.0f / viewPosition.getWidth();
        float scaleY = 2000.0f / viewPosition.getHeight();
        int x = (int) (viewPosition.getX() * scaleX - 1000.0f);
        int y = (int) (viewPosition.getY() * scaleY - 1000.0f);

        Rect focusRect = CameraUtils.getFocusArea(x, y, -1000, 1000, 1000);
        return new Camera.Area(focusRect, weight);
    }

    @Override
    public int getDisplayRotation() {
        // Camera.CameraInfo.orientation is the sensor's mounting angle in degrees, one of 0, 90,
        // 180 or 270.
        return cameraInfo.orientation;
    }

    @Override
    protected SceneMode getDefaultSceneMode() {
        // try SceneMode.DISABLED
        if (supportsSceneMode(SceneMode.DISABLED)) {
            // DISABLED corresponds to SCENE_MODE_AUTO in querySceneModes() and applySceneMode(),
            // so it is the neutral choice.
            return SceneMode.DISABLED;
        }

        // fall back to the first supported scene mode
        List<SceneMode> sceneModes = getSupportedSceneModes();
        if (!sceneModes.isEmpty()) {
            // Takes the first entry in the order the supported-mode list provides; null is
            // returned only when no scene mode is supported at all.
            return sceneModes.iterator().next();
        }

        return null;
    }

    @Override
    public int getHardwareLevel() {
        // Seven checks each add one point. A score of 6–7 gives level 1, 3–5 level 2, and 0–2
        // level 3. For example, a camera with focus and metering areas, an 8 MP JPEG size and
        // continuous-picture focus scores 4, which is level 2.
        if (cachedLevel == 0) {
            // rate the camera by counting the capabilities it supports
            int score = 0;
            if (parameters.getMaxNumDetectedFaces() > 0) {
                score++;
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                score++;
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                score++;
            }

            // Collections.max throws NoSuchElementException if the picture size list is empty.
            SizeSupport maxPictureSize = Collections.max(queryJpegSizes(), SizeSupport.COMPARE_SIZES_BY_AREA);
            // The area threshold is in pixels: 4000x3000 (12,000,000) and 3264x2448 (7,990,272)
            // pass, while 2592x1944 (5,038,848) does not.
            if (maxPictureSize.getWidth() * maxPictureSize.getHeight() > 7_500_000) {
                score++;
            }

            SizeSupport maxPreviewSize = Collections.max(queryPreviewSizes(), SizeSupport.COMPARE_SIZES_BY_AREA);
            // Both dimensions must reach the limits, so 1920x1080 passes but 1920x720 does not.
            if (maxPreviewSize.getWidth() >= 1920 && maxPreviewSize.getHeight() >= 1080) {
                score++;
            }

            if (getSupportedFocusModes().contains(FocusMode.CONTINUOUS_PICTURE)) {
                score++;
            }

            List<RangeSupportInteger> fpsRanges = getSupportedFpsRanges();
            RangeSupportInteger bestRange = null;
            if (fpsRanges != null && !fpsRanges.isEmpty()) {
                // Keeps the range with the highest lower bound, with ties broken by the higher
                // upper bound. From [15000,30000], [30000,30000] and [24000,30000] it keeps
                // [30000,30000].
                bestRange = fpsRanges.get(0);
                for (int i = 1; i < fpsRanges.size(); i++) {
                    RangeSupportInteger range = fpsRanges.get(i);
                    // The < comparisons auto-unbox, but equality goes through intValue() because
                    // == on two Integer objects compares references.
                    if (bestRange.getLower() < range.getLower() || (bestRange.getLower().intValue() == range.getLower().intValue() && bestRange.getUpper() < range.getUpper())) {
                        bestRange = range;
                    }
                }
            }

            // Legacy fps values are scaled by 1000, so 30000 means 30 fps; the point needs a fixed
            // 30 fps floor, not just a 30 fps peak.
            if (bestRange != null && bestRange.getLower() >= 30000 && bestRange.getUpper() >= 30000) {
                score++;
            }

            if (score >= 6) {
                cachedLevel = 1;
            } else if (score >= 3) {
                cachedLevel = 2;
            } else {
                cachedLevel = 3;
            }
        }

        return cachedLevel;
    }

    @Override
    public float getMaxZoomDigital() {
        // Without zoom support the maximum is 1x.
        if (!isZoomSupported()) {
            return 1.0f;
        }

        // Legacy zoom ratios are in hundredths and ascend, so the last entry is the maximum; a
        // final value of 400 yields 4.0.
        List<Integer> ratios = parameters.getZoomRatios();

        //noinspection ConstantConditions
        return ratios.get(ratios.size() - 1) / 100.0f;
    }

    @Override
    public int[] getSupportedPictureFormats() {
        // Values are the platform's image format constants, passed through unchanged in the
        // camera's order.
        List<Integer> formats = parameters.getSupportedPictureFormats();
        return toIntArray(formats);
    }

    @Override
    public int[] getSupportedPreviewFormats() {
        List<Integer> formats = parameters.getSupportedPreviewFormats();
        return toIntArray(formats);
    }

    @Override
    public boolean isExposureAreaSupported() {
        // Any positive count of metering areas counts as support; applyExposureArea() itself only
        // sends one area.
        return parameters.getMaxNumMeteringAreas() > 0;
    }

    @Override
    public boolean isFocusAreaSupported() {
        // Same rule for focus areas; applyFocusArea() sets one area at most.
        return parameters.getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean isZoomSupported() {
        return parameters.isZoomSupported();
    }

    @Override
    protected void prepare() throws Exception {
        // Staging happens on a Parameters object fetched from the camera now, not on the snapshot,
        // so queries keep seeing committed values until onSettingsApplied() adopts it.
        pendingParameters = camera.getParameters();
    }

    @Override
    protected void applyExposureArea(ViewPosition viewPosition) {
        // null clears any metering area so the camera chooses its own; otherwise one area with
        // weight 1000, the top of the legacy 1–1000 weight range.
        if (viewPosition == null) {
            pendingParameters.setMeteringAreas(null);
        } else {
            Camera.Area meteringArea = toCameraArea(viewPosition, 1000);
            pendingParameters.setMeteringAreas(Collections.singletonList(meteringArea));
        }
    }

    @Override
    protected void applyFlashMode(FlashMode flashMode) throws Exception {
        final String mode;
        // Each supported enum value maps to one legacy flash string; any other value throws before
        // pendingParameters is touched.
        switch (flashMode) {
            case OFF:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case AUTO:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case ALWAYS_FLASH:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case RED_EYE:
                mode = Camera.Parameters.FLASH_MODE_RED_EYE;
                break;
            case TORCH:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        pendingParameters.setFlashMode(mode);
    }

    @Override
    protected void applyFocusArea(ViewPosition viewPosition) {
        if (viewPosition == null) {
            // Mirrors applyExposureArea(): null clears the focus areas, and otherwise one area is
            // set with the full weight of 1000.
            pendingParameters.setFocusAreas(null);
        } else {
            Camera.Area focusArea = toCameraArea(viewPosition, 1000);
            pendingParameters.setFocusAreas(Collections.singletonList(focusArea));
        }
    }

    @Override
    protected void applyFocusMode(FocusMode focusMode) throws Exception {
        // FocusState.INACTIVE is passed to CameraDevice2.CameraParamsHolder before the mode is
        // chosen, so this happens even when the switch below throws.
        CameraDevice2.CameraParamsHolder.setParameters(FocusState.INACTIVE);

        final String mode;
        switch (focusMode) {
            case CONTINUOUS_PICTURE:
                mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                break;
            case CONTINUOUS_VIDEO:
                mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                break;
            case EDOF:
                mode = Camera.Parameters.FOCUS_MODE_EDOF;
                break;
            case FIXED:
                mode = Camera.Parameters.FOCUS_MODE_FIXED;
                break;
            case INFINITY:
                mode = Camera.Parameters.FOCUS_MODE_INFINITY;
                break;
            case MACRO:
                mode = Camera.Parameters.FOCUS_MODE_MACRO;
                break;
            case AUTO:
                mode = Camera.Parameters.FOCUS_MODE_AUTO;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        pendingParameters.setFocusMode(mode);
    }

    @Override
    protected void applyFpsRange(RangeSupportInteger apiRange) {
        // Bounds are passed through in the same thousandths units that queryFpsRanges() reports.
        pendingParameters.setPreviewFpsRange(apiRange.getLower(), apiRange.getUpper());
    }

    @Override
    protected void applyGpsLocation(Location location) {
        // A null location removes all GPS tags; otherwise latitude, longitude and the provider
        // name as processing method are written.
        if (location != null) {
            pendingParameters.setGpsLatitude(location.getLatitude());
            pendingParameters.setGpsLongitude(location.getLongitude());
            pendingParameters.setGpsProcessingMethod(location.getProvider());

            if (location.hasAltitude()) {
                pendingParameters.setGpsAltitude(location.getAltitude());
            } else {
                // Altitude is always written: 0 when the fix has none.
                pendingParameters.setGpsAltitude(0);
            }

            if (location.getTime() != 0) {
                // Location.getTime() is UTC in milliseconds.
                // gps-timestamp is UTC in seconds.
                long utcTimeSeconds = location.getTime() / 1000;
                pendingParameters.setGpsTimestamp(utcTimeSeconds);
            } else {
                // A fix with time 0 is stamped with the current wall-clock time, also in seconds.
                pendingParameters.setGpsTimestamp(System.currentTimeMillis() / 1000L);
            }
        } else {
            pendingParameters.removeGpsData();
        }
    }

    @Override
    protected void applyJpegOrientation(int rotation) throws Exception {
        // Rotation in degrees is written as the JPEG orientation for captured pictures.
        pendingParameters.setRotation(rotation);
    }

    @Override
    protected void applyJpegQuality(int quality) throws Exception {
        // The legacy API takes JPEG quality on a 1–100 scale.
        pendingParameters.setJpegQuality(quality);
    }

    @Override
    protected void applySceneMode(SceneMode sceneMode) throws Exception {
        final String mode;
        switch (sceneMode) {
            case ACTION:
                mode = Camera.Parameters.SCENE_MODE_ACTION;
                break;
            case BARCODE:
                mode = Camera.Parameters.SCENE_MODE_BARCODE;
                break;
            case BEACH:
                mode = Camera.Parameters.SCENE_MODE_BEACH;
                break;
            case CANDLELIGHT:
                mode = Camera.Parameters.SCENE_MODE_CANDLELIGHT;
                break;
            case DISABLED:
                // DISABLED is written as SCENE_MODE_AUTO, the inverse of the mapping in
                // querySceneModes().
                mode = Camera.Parameters.SCENE_MODE_AUTO;
                break;
            case FACE_PRIORITY:
                // FACE_PRIORITY and HIGH_SPEED_VIDEO have no legacy scene string, so mode stays
                // null and is handled after the switch.
                mode = null;
                break;
            case FIREWORKS:
                mode = Camera.Parameters.SCENE_MODE_FIREWORKS;
                break;
            case HDR:
                mode = Camera.Parameters.SCENE_MODE_HDR;
                break;
            case HIGH_SPEED_VIDEO:
                mode = null;
                break;
            case LANDSCAPE:
                mode = Camera.Parameters.SCENE_MODE_LANDSCAPE;
                break;
            case NIGHT:
                mode = Camera.Parameters.SCENE_MODE_NIGHT;
                break;
            case NIGHT_PORTRAIT:
                mode = Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT;
                break;
            case PARTY:
                mode = Camera.Parameters.SCENE_MODE_PARTY;
                break;
            case PORTRAIT:
                mode = Camera.Parameters.SCENE_MODE_PORTRAIT;
                break;
            case SNOW:
                mode = Camera.Parameters.SCENE_MODE_SNOW;
                break;
            case SPORTS:
                mode = Camera.Parameters.SCENE_MODE_SPORTS;
                break;
            case STEADY_PHOTO:
                mode = Camera.Parameters.SCENE_MODE_STEADYPHOTO;
                break;
            case SUNSET:
                mode = Camera.Parameters.SCENE_MODE_SUNSET;
                break;
            case THEATRE:
                mode = Camera.Parameters.SCENE_MODE_THEATRE;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        if (mode != null) {
            pendingParameters.setSceneMode(mode);
        } else {
            // An unmapped mode is only logged, and the staged scene mode keeps whatever value
            // pendingParameters already had.
            Logger2.d("SceneMode %s not supported by SDK version %d", sceneMode, Build.VERSION.SDK_INT);
        }
    }

    @Override
    protected void applyZoomDigital(float zoom) {
        // Ratios are in hundredths, so a zoom of 1.5 becomes 150; the cast truncates, so 1.499
        // becomes 149. If awZoom exceeds every ratio the loop ends without a match and bestIndex
        // stays at the last index, which is the largest zoom.
        int awZoom = (int) (zoom * 100);

        // Ratios come from the committed snapshot, and setZoom() takes an index into this list
        // rather than a ratio. With ratios 100,150,200, zoom 1.4 (140) gives a lower difference of
        // 40 and an upper of 10, so index 1; zoom 1.1 (110) gives 10 vs 40, so index 0; zoom 2.0
        // matches index 2 exactly.
        List<Integer> ratios = parameters.getZoomRatios();

        int bestIndex = ratios.size() - 1;
        int ratioIndex = 0;
        while (ratioIndex < ratios.size()) {
            int currentRatio = ratios.get(ratioIndex);
            if (currentRatio == awZoom) {
                bestIndex = ratioIndex;
                break;
            } else if (currentRatio > awZoom) {
                // Reached only when awZoom is below the current ratio; for ratioIndex 0 there is
                // no lower ratio, so index 0 is picked. Ties go to the higher ratio, e.g. ratios
                // 100,150,200 with zoom 1.25 (125) gives 25 vs 25 and picks index 1 (150).
                int lowerDifference = ratioIndex == 0 ? Integer.MAX_VALUE : awZoom - ratios.get(ratioIndex - 1);
                int upperDifference = currentRatio - awZoom;
                // A negative result means the lower ratio is strictly closer. With
                // Integer.MAX_VALUE as the lower difference at index 0 it is never negative, and
                // no overflow occurs because the upper difference is positive.
                if (lowerDifference - upperDifference < 0) {
                    bestIndex = ratioIndex - 1;
                } else {
                    bestIndex = ratioIndex;
                }
                break;
            } else {
                ratioIndex++;
            }
        }

        pendingParameters.setZoom(bestIndex);
    }

    @Override
    public List<FlashMode> queryFlashModes() {
        // A null list yields an empty modifiable list. Strings with no enum counterpart are logged
        // and dropped, and the rest keep the camera's order.
        List<String> flashModes = parameters.getSupportedFlashModes();

        List<FlashMode> modes = new ArrayList<>();

        if (flashModes == null) {
            return modes;
        }

        for (String flashMode : flashModes) {
            switch (flashMode) {
                case Camera.Parameters.FLASH_MODE_AUTO:
                    modes.add(FlashMode.AUTO);
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    modes.add(FlashMode.OFF);
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    modes.add(FlashMode.ALWAYS_FLASH);
                    break;
                case Camera.Parameters.FLASH_MODE_RED_EYE:
                    modes.add(FlashMode.RED_EYE);
                    break;
                case Camera.Parameters.FLASH_MODE_TORCH:
                    modes.add(FlashMode.TORCH);
                    break;
                default:
                    Logger2.q("UNSUPPORTED flash mode = " + flashMode);
                    break;
            }
        }

        return modes;
    }

    @Override
    public List<FocusMode> queryFocusModes() {
        // Same translation for focus modes; unknown strings are logged and skipped, and AUTO is
        // the only mode without a continuous or fixed meaning.
        List<String> focusModes = parameters.getSupportedFocusModes();

        List<FocusMode> modes = new ArrayList<>();

        for (String focusMode : focusModes) {
            switch (focusMode) {
                case Camera.Parameters.FOCUS_MODE_AUTO:
                    modes.add(FocusMode.AUTO);
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                    modes.add(FocusMode.CONTINUOUS_PICTURE);
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                    modes.add(FocusMode.CONTINUOUS_VIDEO);
                    break;
                case Camera.Parameters.FOCUS_MODE_EDOF:
                    modes.add(FocusMode.EDOF);
                    break;
                case Camera.Parameters.FOCUS_MODE_FIXED:
                    modes.add(FocusMode.FIXED);
                    break;
                case Camera.Parameters.FOCUS_MODE_INFINITY:
                    modes.add(FocusMode.INFINITY);
                    break;
                case Camera.Parameters.FOCUS_MODE_MACRO:
                    modes.add(FocusMode.MACRO);
                    break;
                default:
                    Logger2.q("UNSUPPORTED focus mode = " + focusMode);
                    break;
            }
        }
        return modes;
    }

    @Override
    public List<RangeSupportInteger> queryFpsRanges() {
        // Each int[] holds the minimum and maximum fps scaled by 1000. A null list yields the
        // immutable Collections.emptyList(), unlike the modifiable empty lists of the mode
        // queries.
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return Collections.emptyList();
        }

        List<RangeSupportInteger> apiRanges = new ArrayList<>();
        for (int[] range : ranges) {
            apiRanges.add(new RangeSupportInteger(range[0], range[1]));
        }

        return apiRanges;
    }

    @Override
    public List<SizeSupport> queryJpegSizes() {
        // Picture sizes as reported by the committed snapshot; getHardwareLevel() takes the
        // largest by area from this list.
        return toSizeSupportList(parameters.getSupportedPictureSizes());
    }

    @Override
    protected List<SizeSupport> queryPreviewSizes() {
        // Preview sizes from the same snapshot, used by getHardwareLevel() for its 1920x1080
        // check.
        return toSizeSupportList(parameters.getSupportedPreviewSizes());
    }

    @Override
    public List<SceneMode> querySceneModes() {
        // SCENE_MODE_AUTO is reported as DISABLED. A null list gives an empty list, and unknown
        // strings are logged and left out.
        List<String> sceneModes = parameters.getSupportedSceneModes();

        List<SceneMode> modes = new ArrayList<>();

        if (sceneModes == null) {
            return modes;
        }

        for (String sceneMode : sceneModes) {
            switch (sceneMode) {
                case Camera.Parameters.SCENE_MODE_ACTION:
                    modes.add(SceneMode.ACTION);
                    break;
                case Camera.Parameters.SCENE_MODE_BARCODE:
                    modes.add(SceneMode.BARCODE);
                    break;
                case Camera.Parameters.SCENE_MODE_BEACH:
                    modes.add(SceneMode.BEACH);
                    break;
                case Camera.Parameters.SCENE_MODE_CANDLELIGHT:
                    modes.add(SceneMode.CANDLELIGHT);
                    break;
                case Camera.Parameters.SCENE_MODE_AUTO:
                    modes.add(SceneMode.DISABLED);
                    break;
                case Camera.Parameters.SCENE_MODE_FIREWORKS:
                    modes.add(SceneMode.FIREWORKS);
                    break;
                case Camera.Parameters.SCENE_MODE_LANDSCAPE:
                    modes.add(SceneMode.LANDSCAPE);
                    break;
                case Camera.Parameters.SCENE_MODE_NIGHT:
                    modes.add(SceneMode.NIGHT);
                    break;
                case Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT:
                    modes.add(SceneMode.NIGHT_PORTRAIT);
                    break;
                case Camera.Parameters.SCENE_MODE_PARTY:
                    modes.add(SceneMode.PARTY);
                    break;
                case Camera.Parameters.SCENE_MODE_PORTRAIT:
                    modes.add(SceneMode.PORTRAIT);
                    break;
                case Camera.Parameters.SCENE_MODE_SNOW:
                    modes.add(SceneMode.SNOW);
                    break;
                case Camera.Parameters.SCENE_MODE_SPORTS:
                    modes.add(SceneMode.SPORTS);
                    break;
                case Camera.Parameters.SCENE_MODE_STEADYPHOTO:
                    modes.add(SceneMode.STEADY_PHOTO);
                    break;
                case Camera.Parameters.SCENE_MODE_SUNSET:
                    modes.add(SceneMode.SUNSET);
                    break;
                case Camera.Parameters.SCENE_MODE_THEATRE:
                    modes.add(SceneMode.THEATRE);
                    break;
                case Camera.Parameters.SCENE_MODE_HDR:
                    modes.add(SceneMode.HDR);
                    break;
                default:
                    Logger2.q("UNSUPPORTED scene mode = " + sceneMode);
                    break;
            }
        }
        return modes;
    }

    @Override
    protected void onSettingsApplied(boolean changed) throws Exception {
        // Staged parameters reach the camera and become the new snapshot only when changed is
        // true. If setParameters throws, neither the snapshot nor pendingParameters is updated.
        if (changed) {
            camera.setParameters(pendingParameters);
            parameters = pendingParameters;
        }

        // Cleared in both cases, so the next round of apply calls needs a new prepare().
        pendingParameters = null;
    }
}
