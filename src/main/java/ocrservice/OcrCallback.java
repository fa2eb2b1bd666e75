package ocrservice;

import com.obnevio.ocr.bean.OcrImage;

import java.util.ArrayList;
import java.util.List;

/** What an OCR run reports back to the OCR manager. */
public interface OcrCallback {

    /** Closes the progress dialog of the run. */
    void dismissProgress();

    /** Shows the outcome for a server or quota result code. */
    void handleOcrResultCode(int errorCode, List<String> list, boolean singleImage);

    /** Hands on the recognised images (saved as a note or returned to the caller). */
    void submitImages(ArrayList<OcrImage> images);
}
