package ocrsingle;

import com.obnevio.ocr.bean.OcrImage;

import java.util.ArrayList;
import java.util.Collections;

import ocr2.OcrCallback;
import ocr2.OcrPresenter;

/**
 * Recognises one image for the OCR manager. A recognised image is submitted (saved as a note or
 * returned to the caller); any other outcome goes to the manager's result-code handling, where
 * code 200 without text offers to keep the image without OCR text.
 */
public class SingleImageOcr implements OcrCallback {

    private final ocrservice.OcrCallback manager;
    private OcrPresenter presenter;

    public SingleImageOcr(ocrservice.OcrCallback manager) {
        this.manager = manager;
    }

    public void recognize(String imagePath) {
        presenter = new OcrPresenter(this);
        presenter.recognizePath(imagePath);
    }

    @Override
    public void onImageReady(OcrImage ocrImage) {
    }

    @Override
    public void onImageFailed(int code, String imagePath, OcrImage ocrImage) {
        manager.dismissProgress();
        if (code == 200 && ocrImage != null && ocrImage.getType() == 1) {
            ArrayList<OcrImage> images = new ArrayList<>();
            images.add(ocrImage);
            manager.submitImages(images);
        } else {
            manager.handleOcrResultCode(code, new ArrayList<>(Collections.singletonList(imagePath)), true);
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }
}
