/*
 * Adapts one Camera2 device's characteristics and capture-request builders to the generic
 * CameraSettings model. The query methods read CameraCharacteristics and turn Camera2 integer
 * constants into the library's FlashMode, FocusMode, SceneMode, size and FPS-range types, logging
 * any value they cannot map. The apply methods write into whichever builder requestBuilder
 * currently points at. prepare() aims it at the base builder, and applySettings aims it at a
 * caller's builder and then pushes focus, JPEG, GPS, flash and zoom values. onSettingsApplied may
 * start the session's repeating request from that builder and then clears requestBuilder, so a
 * builder must be targeted again before any later apply call.
 */
package app.camera.camera2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import logging.Logger2;
import filter.SizeRangeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Camera2Settings extends CameraSettings {

    /**
     * Receives the built request in onSettingsApplied when the repeating request is (re)started.
     */
    private final Camera2Proxy session;
    private final CameraCharacteristics characteristics;
    /**
     * Singleton whose open and preview-started state decides, in the non-forced case, whether
     * onSettingsApplied restarts the repeating request.
     */
    private final CameraController controller;
    /**
     * Target of every apply method. prepare or applySettings sets it, and onSettingsApplied resets
     * it to null, so an apply call between that reset and the next retarget would dereference
     * null.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Builder stored by setBaseBuilder; prepare() points requestBuilder back at it, and it stays
     * null until setBaseBuilder runs.
     */
    private CaptureRequest.Builder baseBuilder;

    /**
     * Only stores the arguments and fetches the controller singleton. No builder exists yet, so no
     * apply method can run until setBaseBuilder or applySettings supplies one.
     */
    public Camera2Settings(Camera2Proxy session, CameraCharacteristics characteristics) throws Exception {
        this.session = session;
        this.characteristics = characteristics;

        controller = CameraController.getInstance();
    }

    /**
     * Maps a view position onto the sensor's active pixel array and wraps the resulting area with
     * the given weight. It returns null when the device reports no active array size, and both
     * callers then leave their existing regions untouched.
     */
    private static MeteringRectangle buildMeteringRectangle(CameraCharacteristics characteristics, ViewPosition viewPos, int weight) {
        // The position is converted before scaling, and its width and height become the divisors
        // for the per-axis scale factors below.
        viewPos = viewPos.toSensorCoordinates();

        Rect canvasRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (canvasRect == null) {
            return null;
        }

        // The array size is widened to float first, so the quotient keeps its fraction: a
        // 4000-wide array over a 1080-wide view gives 3.7, not 3.
        float scaleX = (float) canvasRect.width() / viewPos.getWidth();
        float scaleY = (float) canvasRect.height() / viewPos.getHeight();
        // The point is scaled per axis and truncated to int, so with scaleX 3.7 a tap at x 540
        // becomes 1998. The array width and height are passed along as the bounds for the area.
        Rect focusArea = CameraUtils.getFocusArea(
                (int) (viewPos.getX() * scaleX),
                (int) (viewPos.getY() * scaleY),
                0,
                canvasRect.width(),
                canvasRect.height());

        return new MeteringRectangle(focusArea, weight);
    }

    /**
     * Copies each platform Size into a SizeSupport, keeping the order. A null array yields a
     * single 1920x1080 entry instead of an empty list, so callers of getSupportedSizes get at
     * least one size whenever a stream map exists.
     */
    private static List<SizeSupport> convertSizes(Size[] sizes) {
        List<SizeSupport> convertedSizes = new ArrayList<>();

        if (sizes == null) {
            convertedSizes.add(new SizeSupport(1920, 1080));
        } else {
            for (Size size : sizes) {
                convertedSizes.add(new SizeSupport(size.getWidth(), size.getHeight()));
            }
        }
        return convertedSizes;
    }

    /**
     * Unboxes a possibly absent characteristic and treats absence as 0; the region checks and
     * getDisplayRotation depend on this.
     */
    static int intOrZero(Integer i) {
        return intOrDefault(i, 0);
    }

    /**
     * Returns defaultValue only for null and otherwise the unboxed value, so an explicit 0 from
     * the device is kept.
     */
    static int intOrDefault(Integer i, int defaultValue) {
        return i != null ? i : defaultValue;
    }

    /**
     * Picks the AE mode constant for a flash mode. AUTO and RED_EYE map directly without checking
     * the device's list. ALWAYS_FLASH returns its AE constant only when CONTROL_AE_AVAILABLE_MODES
     * contains it. An unlisted ALWAYS_FLASH, OFF and TORCH all end at -1, which applyFlashMode
     * tests in its ALWAYS_FLASH branch to fall back to FLASH_MODE_SINGLE. Any other enum constant
     * throws.
     */
    protected static int selectAeMode(CameraCharacteristics c, FlashMode mode) {
        int[] modes;

        switch (mode) {
            case AUTO:
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
            case ALWAYS_FLASH:
                modes = c.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);

                if (indexOfValue(modes, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) >= 0) {
                    return CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
                }
                break;
            case OFF:
            case TORCH:
                break;
            case RED_EYE:
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
            default:
                throw new IllegalArgumentException("Not implemented");
        }
        return -1;
    }

    /**
     * Linear search that returns the first matching index or -1. Every caller only compares the
     * result with 0, so duplicates in the array change nothing.
     */
    private static int indexOfValue(int[] modes, int valueToSearch) {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == valueToSearch) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the output sizes of the first entry in potentialFormats that the stream
     * configuration map lists, so the argument order is the order of preference. A missing map
     * gives an empty list.
     */
    static List<SizeSupport> getSupportedSizes(CameraCharacteristics characteristics, int... potentialFormats) {
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            return Collections.emptyList();
        }
        int[] supportedFormats = streamConfigurationMap.getOutputFormats();

        for (int potentialFormat : potentialFormats) {
            if (indexOfValue(supportedFormats, potentialFormat) >= 0) {
                return convertSizes(streamConfigurationMap.getOutputSizes(potentialFormat));
            }
        }
        // Fallback when no requested format is listed: asking for JPEG when the map's first format
        // is YUV_420_888 returns the YUV sizes instead.
        return convertSizes(streamConfigurationMap.getOutputSizes(supportedFormats[0]));
    }

    /**
     * Translates Camera2 hardware levels to this library's numbers: FULL and LEVEL_3 become 1,
     * LIMITED 2 and LEGACY 3. A null value is treated as LEGACY and so gives 3. Any other level is
     * logged and mapped to 1, the same as FULL.
     */
    static int mapHardwareLevel(Integer value) {
        final int level = intOrDefault(value, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        final int hwLevel;
        switch (level) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                hwLevel = 2;
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                hwLevel = 3;
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                hwLevel = 1;
                break;
            default:
                Logger2.warn("UNSUPPORTED hardware level = " + level);
                hwLevel = 1;
        }
        return hwLevel;
    }

    @Override
    public int getDisplayRotation() {
        // Reports the sensor's mounting orientation in degrees, or 0 when the characteristic is
        // absent.
        return intOrZero(characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
    }

    /**
     * Prefers FACE_PRIORITY, then DISABLED, then the first supported mode, and returns null when
     * no scene mode is supported. applySceneMode compares against this result to choose between
     * CONTROL_MODE_AUTO and USE_SCENE_MODE.
     */
    @Override
    protected SceneMode getDefaultSceneMode() {
        if (supportsSceneMode(SceneMode.FACE_PRIORITY)) {
            return SceneMode.FACE_PRIORITY;
        } else if (supportsSceneMode(SceneMode.DISABLED)) {
            return SceneMode.DISABLED;
        } else {
            List<SceneMode> modes = getSupportedSceneModes();
            return !modes.isEmpty() ? modes.get(0) : null;
        }
    }

    @Override
    public int getHardwareLevel() {
        return mapHardwareLevel(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
    }

    @Override
    public float getMaxZoomDigital() {
        // An absent maximum is treated as 1.0, which makes isZoomSupported return false and stops
        // applySettings from writing a crop region.
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        return maxZoom == null ? 1.0f : maxZoom;
    }

    @Override
    public int[] getSupportedPictureFormats() {
        // Picture formats are reported as the same list as preview formats, both read from the
        // stream configuration map.
        return getSupportedPreviewFormats();
    }

    @Override
    public int[] getSupportedPreviewFormats() {
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            // Without a map only YUV_420_888 is reported, which sends queryPreviewSizes into its
            // YUV branch, where getSupportedSizes then finds no map and returns an empty list.
            Logger2.warn("getSupportedPreviewFormats() - streamConfigurationMap is null");
            return new int[]{ImageFormat.YUV_420_888};
        }
        return streamConfigurationMap.getOutputFormats();
    }

    @Override
    public boolean isExposureAreaSupported() {
        // A missing region count is treated as zero, so metering areas count as unsupported unless
        // the device allows at least one AE region.
        final Integer regions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        return intOrZero(regions) > 0;
    }

    @Override
    public boolean isFocusAreaSupported() {
        // Same rule for autofocus: at least one AF region must be reported.
        final Integer regions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        return intOrZero(regions) > 0;
    }

    @Override
    public boolean isZoomSupported() {
        // Only a maximum strictly above 1.0 counts, so a device reporting exactly 1.0, or nothing,
        // has no zoom.
        return getMaxZoomDigital() > 1.0f;
    }

    @Override
    protected void prepare() throws Exception {
        setRequestBuilder(baseBuilder);
    }

    /**
     * Retargets the apply methods to the given builder and writes the current focus mode, JPEG
     * quality and orientation, GPS location and flash mode, plus zoom when supported. Exposure
     * area, focus area, FPS range and scene mode are not written here, so the builder keeps
     * whatever it already held for those keys.
     */
    void applySettings(CaptureRequest.Builder builder) throws Exception {
        setRequestBuilder(builder);

        applyFocusMode(getFocusMode());
        applyJpegQuality(getJpegQuality());
        applyJpegOrientation(getJpegOrientation());
        applyGpsLocation(getGpsLocation());

        applyFlashMode(getFlashMode());

        // Skipping this leaves the builder's existing crop region as it was.
        if (isZoomSupported()) {
            applyZoomDigital(getZoomDigital());
        }

        // Passing false lets the controller state decide on a restart. This call also clears
        // requestBuilder, so the builder passed in is no longer the apply target afterwards.
        onSettingsApplied(false);
    }

    @Override
    protected void applyExposureArea(ViewPosition position) {
        if (position == null) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
        } else {
            final MeteringRectangle model = buildMeteringRectangle(characteristics, position, MeteringRectangle.METERING_WEIGHT_MAX);
            if (model != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{model});
            }
        }
    }

    @Override
    protected void applyFlashMode(FlashMode mode) throws Exception {
        switch (mode) {
            case ALWAYS_FLASH:
                if (selectAeMode(characteristics, mode) == -1) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                } else {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                }
                break;
            case OFF:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case TORCH:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            default:
                // Reached by AUTO and RED_EYE, which selectAeMode maps directly; for any other
                // value selectAeMode throws before the builder is touched.
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, selectAeMode(characteristics, mode));
        }
    }

    @Override
    protected void applyFocusArea(ViewPosition position) {
        if (position == null) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
        } else {
            final MeteringRectangle model = buildMeteringRectangle(characteristics, position, MeteringRectangle.METERING_WEIGHT_MAX);
            if (model != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{model});
            }
        }
    }

    @Override
    protected void applyFocusMode(FocusMode mode) throws Exception {
        int focusMode;
        switch (mode) {
            case AUTO:
                focusMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
                break;
            case CONTINUOUS_PICTURE:
                focusMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                break;
            case CONTINUOUS_VIDEO:
                focusMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
                break;
            case EDOF:
                focusMode = CaptureRequest.CONTROL_AF_MODE_EDOF;
                break;
            case MACRO:
                focusMode = CaptureRequest.CONTROL_AF_MODE_MACRO;
                break;
            // Both map to AF mode OFF; no lens focus distance is set here, so the two modes
            // produce the same request.
            case INFINITY:
            case FIXED:
                focusMode = CaptureRequest.CONTROL_AF_MODE_OFF;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode);
    }

    @Override
    protected void applyFpsRange(RangeSupportInteger frameRateRange) {
        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>((Integer) frameRateRange.getLower(), (Integer) frameRateRange.getUpper()));
    }

    @Override
    protected void applyGpsLocation(Location location) {
        // The location is stored as given, and a null value is passed straight to the builder.
        requestBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, location);
    }

    @Override
    protected void applyJpegOrientation(int degree) throws Exception {
        // The degree value is stored without rounding or normalising to a multiple of 90.
        requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, degree);
    }

    @Override
    protected void applyJpegQuality(int quality) throws Exception {
        // JPEG_QUALITY is a byte key, so the int is narrowed. Values from 1 to 100 fit unchanged,
        // while the cast keeps only the low 8 bits, so 200 would become -56.
        requestBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) quality);
    }

    /**
     * Returns the builder stored by setBaseBuilder, or null before that call.
     */
    CaptureRequest.Builder getBaseBuilder() {
        return baseBuilder;
    }

    @Override
    protected void applySceneMode(SceneMode mode) throws Exception {
        int sceneMode;
        switch (mode) {
            case ACTION:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_ACTION;
                break;
            case BARCODE:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_BARCODE;
                break;
            case BEACH:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_BEACH;
                break;
            case CANDLELIGHT:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT;
                break;
            case DISABLED:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_DISABLED;
                break;
            case FACE_PRIORITY:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY;
                break;
            case FIREWORKS:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS;
                break;
            case HDR:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_HDR;
                break;
            case HIGH_SPEED_VIDEO:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO;
                break;
            case LANDSCAPE:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE;
                break;
            case NIGHT:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_NIGHT;
                break;
            case NIGHT_PORTRAIT:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT;
                break;
            case PARTY:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_PARTY;
                break;
            case PORTRAIT:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT;
                break;
            case SNOW:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_SNOW;
                break;
            case SPORTS:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_SPORTS;
                break;
            case STEADY_PHOTO:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO;
                break;
            case SUNSET:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_SUNSET;
                break;
            case THEATRE:
                sceneMode = CaptureRequest.CONTROL_SCENE_MODE_THEATRE;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        if (sceneMode != -1) {
            requestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, sceneMode);

            // The default scene leaves the control mode in AUTO and any other scene switches to
            // USE_SCENE_MODE. On a device listing FACE_PRIORITY, choosing FACE_PRIORITY therefore
            // stays in AUTO. When getDefaultSceneMode returns null, equals yields false.
            if (mode.equals(getDefaultSceneMode())) {
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
            }
        } else {
            Logger2.d("SceneMode %s not supported by SDK version %d", mode, Build.VERSION.SDK_INT);
        }
    }

    @Override
    protected void applyZoomDigital(float zoom) {
        final Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (rect == null) {
            return;
        }

        final int cropW = (int) (rect.width() / zoom);
        final int cropH = (int) (rect.height() / zoom);

        final Rect crop = new Rect(0, 0, cropW, cropH);
        crop.offset((rect.width() - cropW) / 2, (rect.height() - cropH) / 2);

        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, crop);
    }

    /**
     * Stores the builder that prepare() later targets, then runs the superclass's default-settings
     * pass with the new builder already in place.
     */
    void setBaseBuilder(CaptureRequest.Builder builder) throws Exception {
        this.baseBuilder = builder;

        // send default settings
        applyDefaultSettings();
    }

    /**
     * Only changes the apply target; nothing is copied from the previous builder.
     */
    protected void setRequestBuilder(CaptureRequest.Builder builder) {
        this.requestBuilder = builder;
    }

    @Override
    public List<FlashMode> queryFlashModes() {
        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        List<FlashMode> flashModes = new ArrayList<>();
        flashModes.add(FlashMode.OFF);

        Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A null availability flag is treated as no flash unit.
        if (flashAvailable == null ? false : flashAvailable) {
            flashModes.add(FlashMode.TORCH);
            flashModes.add(FlashMode.ALWAYS_FLASH);
        }
        // Without an AE mode list, only the flash-based entries are returned.
        if (modes == null) {
            return flashModes;
        }
        for (int mode : modes) {
            switch (mode) {
                case CaptureRequest.CONTROL_AE_MODE_OFF:
                case CaptureRequest.CONTROL_AE_MODE_ON:
                    break;
                case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH:
                    flashModes.add(FlashMode.AUTO);
                    break;
                case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                    break;
                case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                    flashModes.add(FlashMode.RED_EYE);
                    break;
                default:
                    Logger2.warn("UNSUPPORTED flash mode = " + mode);
            }
        }
        return flashModes;
    }

    @Override
    public List<FocusMode> queryFocusModes() {
        final int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        final List<FocusMode> focusModes = new ArrayList<>();
        if (modes == null) {
            return focusModes;
        }

        for (int mode : modes) {
            switch (mode) {
                case CaptureRequest.CONTROL_AF_MODE_AUTO:
                    focusModes.add(FocusMode.AUTO);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    focusModes.add(FocusMode.CONTINUOUS_PICTURE);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                    focusModes.add(FocusMode.CONTINUOUS_VIDEO);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_EDOF:
                    focusModes.add(FocusMode.EDOF);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_MACRO:
                    focusModes.add(FocusMode.MACRO);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_OFF:
                    focusModes.add(FocusMode.FIXED);
                    break;
                default:
                    Logger2.warn("UNSUPPORTED focus mode = " + mode);
            }
        }
        return focusModes;
    }

    @Override
    public List<RangeSupportInteger> queryFpsRanges() {
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        ArrayList<RangeSupportInteger> sizes = new ArrayList<>();

        for (Range<Integer> range : ranges) {
            sizes.add(new RangeSupportInteger(range.getLower(), range.getUpper()));
        }

        return sizes;
    }

    @Override
    public List<SizeSupport> queryJpegSizes() {
        if (indexOfValue(getSupportedPreviewFormats(), ImageFormat.JPEG) < 0) {
            Logger2.d("Jpeg not supported");
        }

        return getSupportedSizes(characteristics, ImageFormat.JPEG);
    }

    @Override
    protected List<SizeSupport> queryPreviewSizes() {
        if (indexOfValue(getSupportedPreviewFormats(), ImageFormat.YUV_420_888) >= 0) {
            List<SizeSupport> sizes = getSupportedSizes(characteristics, ImageFormat.YUV_420_888);
            return new SizeRangeFilter(
                    0, 1920,
                    0, 1080
            ).filter(sizes);
        } else {
            return queryJpegSizes();
        }
    }

    @Override
    public List<SceneMode> querySceneModes() {
        final List<SceneMode> sceneModes = new ArrayList<>();

        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        if (modes == null) {
            return sceneModes;
        }

        for (int i = 0; i < modes.length; i++) {
            switch (modes[i]) {
                case CaptureRequest.CONTROL_SCENE_MODE_ACTION:
                    sceneModes.add(SceneMode.ACTION);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_BARCODE:
                    sceneModes.add(SceneMode.BARCODE);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_BEACH:
                    sceneModes.add(SceneMode.BEACH);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT:
                    sceneModes.add(SceneMode.CANDLELIGHT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_DISABLED:
                    sceneModes.add(SceneMode.DISABLED);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY:
                    sceneModes.add(SceneMode.FACE_PRIORITY);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS:
                    sceneModes.add(SceneMode.FIREWORKS);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_HDR:
                    sceneModes.add(SceneMode.HDR);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO:
                    sceneModes.add(SceneMode.HIGH_SPEED_VIDEO);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE:
                    sceneModes.add(SceneMode.LANDSCAPE);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_NIGHT:
                    sceneModes.add(SceneMode.NIGHT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT:
                    sceneModes.add(SceneMode.NIGHT_PORTRAIT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_PARTY:
                    sceneModes.add(SceneMode.PARTY);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT:
                    sceneModes.add(SceneMode.PORTRAIT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SNOW:
                    sceneModes.add(SceneMode.SNOW);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SPORTS:
                    sceneModes.add(SceneMode.SPORTS);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO:
                    sceneModes.add(SceneMode.STEADY_PHOTO);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SUNSET:
                    sceneModes.add(SceneMode.SUNSET);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_THEATRE:
                    sceneModes.add(SceneMode.THEATRE);
                    break;
                default:
                    Logger2.warn("UNSUPPORTED scene mode = " + modes[i]);
                    break;

            }
        }

        return sceneModes;
    }

    @Override
    protected void onSettingsApplied(boolean force) throws Exception {
        // With force set, the repeating request always restarts. Otherwise it restarts only while
        // the controller reports open and preview not started.
        if (force || (controller.isOpened() && !controller.isPreviewStarted())) {
            session.startRepeating(requestBuilder.build());
        }
        requestBuilder = null;
    }
}
