package ocrquota;

import com.obnevio.ocr.bean.OcrLimitResultBean;

/** Result of an OCR quota query. */
public interface QuotaCallback {

    void onQuotaSuccess(OcrLimitResultBean ocrLimitResultBean);

    void onQuotaFail(int errorCode);
}
