/*
 * Picks a preview size by choosing scale bounds from the hardware level in the camera settings and
 * handing the work to PreviewSizeSelector, which takes its target aspect ratio from the maximum
 * picture size.
 */
package preview;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.SizeSelector;
import com.evernote.android.camera.util.SizeSupport;

import activation.ActivationResult;

import java.util.List;

public class AnySizeFilter implements SizeSelector {
    // case number for each hardware level, indexed by the level's ordinal
    private static final int[] LEVEL_CASES = new int[androidx.appcompat.view.a_2.sizeFilterLevels().length];

    static {
        LEVEL_CASES[ActivationResult.ordinal(1)] = 1;
        LEVEL_CASES[ActivationResult.ordinal(2)] = 2;
        LEVEL_CASES[ActivationResult.ordinal(3)] = 3;
    }

    public SizeSupport select(List<SizeSupport> sizes, int width, int height) {
        CameraSettings settings = CameraController.getInstance().getSettings();
        SizeSupport pictureSize;
        int level;
        // Without settings, or with a hardware level of 0, a fixed 2592x1944 picture size and
        // level 2 are used instead.
        if ((settings != null) && (settings.getHardwareLevel() != 0)) {
            level = settings.getHardwareLevel();
            pictureSize = settings.getMaxPictureSize();
        } else {
            pictureSize = new SizeSupport(2592, 1944);
            level = 2;
        }
        PreviewSizeSelector selector;
        // Each case sets the allowed preview size as a multiple of the requested width and height;
        // in case 1 a 1080-wide request allows widths from 594 to 1296. A level whose slot was not
        // set in the static block holds 0 and reaches the exception.
        switch (LEVEL_CASES[ActivationResult.ordinal(level)]) {
            case 1:
                selector = new PreviewSizeSelector(0.55D, 1.2D, pictureSize);
                break;
            case 2:
                selector = new PreviewSizeSelector(0.275D, 0.84D, pictureSize);
                break;
            case 3:
                selector = new PreviewSizeSelector(0.18333333333333335D, 0.72D, pictureSize);
                break;
            default:
                throw new IllegalStateException("not implemented");
        }
        return selector.select(sizes, width, height);
    }
}
