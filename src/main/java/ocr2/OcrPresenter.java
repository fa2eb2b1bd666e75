/*
 * Sits between a screen-side OcrCallback and an OcrService that it creates for itself. Recognition
 * requests go down to the service, and results come back up through notifyResult.
 */
package ocr2;

import android.text.TextUtils;

import httpclient.HttpClient;
import com.obnevio.ocr.bean.OcrImage;

import java.util.List;
import java.util.Objects;

public class OcrPresenter {

    private OcrCallback callback;

    private OcrService service;

    public OcrPresenter(final OcrCallback callback) {
        this.callback = callback;
        // The service keeps this presenter and reports its recognition outcomes through
        // notifyResult.
        service = new OcrService(this);
    }

    public void submitPath(String imagePath) {
        OcrImage ocrImage = createImage(imagePath);
        if (ocrImage == null) {
            return;
        }
        callback.onImageReady(ocrImage);
    }

    /**
     * A second call fails at requireNonNull because the service has already been cleared. The
     * recognize methods need the service, so they must not be called after this.
     */
    public void release() {
        Objects.requireNonNull(service);
        HttpClient.getInstance().cancel(OcrService.class);
        service = null;
    }

    /**
     * 本地图片生成OCR图片信息
     */
    public OcrImage createImage(final String imagePath) {
        // A null or empty path returns null, so submitPath skips the callback. Any other path gets
        // a type-0 image with no text.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        OcrImage image = new OcrImage();
        image.setSelected(false);
        image.setImagePath(imagePath);
        image.setText(null);
        image.setType(0);
        return image;
    }

    public void notifyResult(int code, String imagePath, OcrImage ocrImage) {
        // Outcomes from the service, successful or not, all arrive here and are forwarded to
        // onImageFailed with the HTTP status or the fixed error code.
        callback.onImageFailed(code, imagePath, ocrImage);
    }

    public void recognizeList(List<String> cacheDirs) {
        service.recognizeList(cacheDirs);
    }

    public void recognizePath(String path) {
        service.recognizePath(path);
    }

    public void recognizeImage(OcrImage image) {
        service.recognizeImage(image);
    }
}
