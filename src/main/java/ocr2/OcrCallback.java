/*
 * Receives OCR images from the presenter, both newly created ones and finished or failed ones.
 */
package ocr2;

import com.obnevio.ocr.bean.OcrImage;

public interface OcrCallback {

    void onImageReady(OcrImage ocrImage);

    void onImageFailed(int code, String imagePath, OcrImage ocrImage);
}
