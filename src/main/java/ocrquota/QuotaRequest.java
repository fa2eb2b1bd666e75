package ocrquota;

import com.obnevio.ocr.bean.OcrLimitResultBean;

import ocr2.OcrLimitCallback;
import ocr2.OcrService;

/** Asks the OCR service how much of the account's OCR quota is left. */
public class QuotaRequest {

    public void fetchQuota(final QuotaCallback callback) {
        new OcrService().queryLimit(new OcrLimitCallback() {
            @Override
            public void onLimitResult(OcrLimitResultBean limitResultBean) {
                callback.onQuotaSuccess(limitResultBean);
            }

            @Override
            public void onLimitFailure(int code) {
                callback.onQuotaFail(code);
            }
        });
    }
}
